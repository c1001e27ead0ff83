/*
 * Draws a vector picture scaled into a box derived from a given width, with the same rounded
 * gradient highlight when chosen. The constructor fixes the view's width and height and a default
 * scale and offset from the item dimensions passed in. setPicture or setSvg must be called before
 * the first draw, because onDraw reads svg.picture without a null check on svg. An SVG with bounds
 * switches drawing to a scale fitted to those bounds.
 */
package com.google.android.apps.androidify;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.View;

import com.google.android.Util;
import com.google.android.apps.svg.SVG;

public class ChooserItemView extends View {
	
	private static final String TAG = "ChooserItemView";
	private SVG svg;
	private float itemScale = 1.0f;
	private float itemLeftOffset = 0.0f;
	private float itemTopOffset = 0.0f;

	private int viewHeight;
	private int viewWidth;
	private boolean customBounds = false;
	private float customScale = 1.0f;
	private float customLeft = 1.0f;
	private float customTop = 1.0f;
	private int itemType;
	
	private boolean isChosen = false;
	RectF selectionRect;
	LinearGradient selectionGrad;
	Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	public ChooserItemView(Context context, int type, int fullWidth, float svgHeight, float svgWidth, float svgLeft, float svgTop) {
		super(context);
		
		viewWidth = fullWidth;
		// The picture fills 85% of the width: for fullWidth 100 and svgWidth 50, itemScale is 1.7.
		itemScale = (fullWidth/svgWidth)*0.85f;
			
		// A non-positive height makes the view square.
		if (svgHeight <= 0) {
			viewHeight = fullWidth;
		}
		else {
			// Rounds up so the scaled height is not clipped: for svgHeight 40 and itemScale 1.7,
			// the result is ceil(68) = 68.
			viewHeight = (int)Math.ceil(itemScale*svgHeight);
		}
		
		itemLeftOffset = svgLeft;
		itemTopOffset = svgTop;
		
		itemType = type;
		
		Util.debug("SELECTION: " + viewWidth + ", " + viewHeight);
		selectionRect = new RectF(viewWidth*0.075f, viewHeight*0.05f, viewWidth*0.925f, viewHeight*0.95f);
		
		int gradColors[] = new int[] { 0xFFEAEAEA, 0xFFAAAAAA };
		float gradPositions[] = new float[] { 0.0f, 1.0f };
		selectionGrad = new LinearGradient(0.0f, 0.0f, 0.0f, viewHeight, gradColors, gradPositions, Shader.TileMode.CLAMP);
	}
	
	public void setChosen(boolean chosen) {
		isChosen = chosen;
	}
	
	public int getItemType() {
		return itemType;
	}

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(viewWidth, viewHeight);
    }
	
	@Override protected void onDraw(Canvas canvas) {
		
		canvas.save();
		
		if (isChosen) {
			fillPaint.setStyle(Paint.Style.FILL);
			fillPaint.setShader(null);
			fillPaint.setColor(0xFFAAAAAA);
			canvas.drawRoundRect(selectionRect, viewWidth*0.1f, viewWidth*0.1f, fillPaint);
			
			canvas.translate(0.0f, 1.0f);
			fillPaint.setShader(selectionGrad);
			canvas.drawRoundRect(selectionRect, viewWidth*0.1f, viewWidth*0.1f, fillPaint);
			// The restore and save pair drops the 1px translate, so the picture is not offset. The
			// final restore then balances the second save.
			canvas.restore();
			canvas.save();
		}
		else {
			canvas.drawColor(Color.TRANSPARENT);
		}
		
		if (svg.picture != null) {
			if (customBounds) {
				canvas.scale(customScale, customScale, 0, 0);
				// The translate happens after scaling, so it is in picture units and moves the
				// bounds' top-left corner to the view origin.
				canvas.translate(-customLeft, -customTop);
			}
			else {
				canvas.scale(itemScale, itemScale, 0, 0);
				canvas.translate(-itemLeftOffset, -itemTopOffset);
			}

			svg.picture.draw(canvas);
		}
		canvas.restore();
	}

	public void setPicture(Picture picture) {
		// Null bounds force the constructor's default scale and offsets.
		this.svg = new SVG(picture, null);
		customBounds = false;
	}
	
	public void setSvg(SVG svg) {
		this.svg = svg;
		
		if (svg.bounds == null) {
			customBounds = false;
		}
		else {
			customBounds = true;
			
			customLeft = svg.bounds.left;
			customTop = svg.bounds.top;
			
			float scaleX = viewWidth/svg.bounds.width();
			float scaleY = viewHeight/svg.bounds.height();

			// Taking the smaller scale keeps the aspect ratio and fits both sides. For a 100x80
			// view and 50x20 bounds, the scales are 2 and 4, so 2 is used. Unlike itemScale, this
			// has no 85% margin.
			customScale = Math.min(scaleX, scaleY);
		}
	}
}
