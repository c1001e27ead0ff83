/*
 * Draws a square swatch: one of two built-in vector paths filled with a caller-set color,
 * optionally over a rounded, gradient-shaded highlight. The constructor parses the path picked by
 * Type once and builds the paints, highlight rectangle and gradient from size. Callers then set
 * color and chosen state, which onDraw reads on every draw. setColor and setChosen only store
 * fields and do not call invalidate, so a redraw has to be triggered elsewhere. Until setColor is
 * called, color is 0, which is fully transparent.
 */
package com.google.android.apps.androidify;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.View;

import com.google.android.apps.svg.SVGParser;

public class ChooserColorView extends View {
	
	/**
	 * Only BODY selects the first path; any other value, including null, falls to the else branch
	 * and gets HAIR_CURL.
	 */
	public static enum Type {BODY, HAIR};
	
	/**
	 * SVG path-data strings, parsed once per instance by SVGParser.parsePath in the constructor.
	 */
	private static final String ANDROID_BODY = 
		"M37.294,13.219l2.331-3.385c0.138-0.202,0.104-0.465-0.077-0.59c-0.181-0.125-0.44-0.063-0.577,0.139\n" +
		"l-2.423,3.517c-1.598-0.629-3.371-0.979-5.24-0.979c-1.869,0-3.643,0.35-5.24,0.979l-2.423-3.518\n" +
		"c-0.139-0.201-0.398-0.263-0.579-0.138s-0.215,0.388-0.077,0.59l2.333,3.386c-3.709,1.726-6.309,5.003-6.641,8.83h25.251\n" +
		"C43.603,18.223,41.001,14.945,37.294,13.219 M17.061,38.006c0,1.556-1.261,2.817-2.817,2.817l0,0c-1.556,0-2.817-1.262-2.817-2.817\n" +
		"V26.612c0-1.556,1.261-2.817,2.817-2.817l0,0c1.556,0,2.817,1.261,2.817,2.817V38.006z M18.681,23.882v20.579\n" +
		"c0,1.222,0.991,2.212,2.213,2.212h2.618v6.333c0,1.556,1.261,2.816,2.817,2.816s2.817-1.261,2.817-2.816v-6.333h4.322v6.333\n" +
		"c0,1.556,1.262,2.816,2.817,2.816s2.816-1.261,2.816-2.816v-6.333h2.618c1.223,0,2.213-0.99,2.213-2.212V23.882H18.681z\n" +
		" M45.554,38.006c0,1.556,1.262,2.817,2.817,2.817l0,0c1.556,0,2.816-1.262,2.816-2.817V26.612c0-1.556-1.261-2.817-2.816-2.817l0,0\n" +
		"c-1.556,0-2.817,1.261-2.817,2.817V38.006z";
	
	private static final String HAIR_CURL =
		"M52.321,38.253c0,0-3.712-1.299-8.633,1.535s-22.218,7.754-30.345-4.174\n" + 
		"c-4.772-7.309,0.745-14.615,5.07-16.032c-1.342,5.145,2.386,9.171,10.885,8.127C37.798,26.667,49.994,27.768,52.321,38.253z";
	
	private Path androidPath;
	/**
	 * Side length in pixels. It sets the minimum measured size and the geometry of the highlight
	 * and its gradient.
	 */
	private int size;
	private int color;
	private Paint colorPaint, colorPaintChosen;
	
	private boolean isChosen = false;
	RectF selectionRect;
	LinearGradient selectionGrad;
	Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);


	public ChooserColorView(Context context, int size, Type type) {
		super(context);
		
		this.size = size;
		
		initPaintsAndSuch(size);

		
		if (type == Type.BODY) {
			androidPath = SVGParser.parsePath(ANDROID_BODY);
		}
		else {
			androidPath = SVGParser.parsePath(HAIR_CURL);
		}
	}

	private void initPaintsAndSuch(int size) {
		colorPaint = new Paint();
		colorPaint.setAntiAlias(true);
		colorPaintChosen = new Paint();
		colorPaintChosen.setAntiAlias(true);
		colorPaintChosen.setShadowLayer(10.0f, 0.0f, 0.0f, Color.argb(127, 255, 255, 255));
		
		// Inset highlight box: for size 100 it spans (7.5, 10) to (90, 90).
		selectionRect = new RectF(size*0.075f, size*0.1f, size*0.9f, size*0.9f);
		
		int gradColors[] = new int[] { 0xFFEAEAEA, 0xFFAAAAAA };
		float gradPositions[] = new float[] { 0.0f, 1.0f };
		// The gradient runs vertically from y=0 to y=size, light at the top and darker at the
		// bottom. CLAMP repeats the end colors beyond that range.
		selectionGrad = new LinearGradient(0.0f, 0.0f, 0.0f, size, gradColors, gradPositions, Shader.TileMode.CLAMP);
	}
	
	public void setChosen(boolean chosen) {
		isChosen = chosen;
	}

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored. Each side is size unless the suggested minimum, such as
        // one from a background, is larger.
        int w = Math.max(getSuggestedMinimumWidth(), size);
        int h = Math.max(getSuggestedMinimumHeight(), size);
        setMeasuredDimension(w, h);
    }
	
	@Override protected void onDraw(Canvas canvas) {
		
		canvas.save();
		
		if (isChosen) {
			fillPaint.setStyle(Paint.Style.FILL);
			fillPaint.setShader(null);
			fillPaint.setColor(0xFFAAAAAA);
			// The flat gray shape is drawn first and the gradient shape one pixel lower, so a 1px
			// gray edge stays visible along the top.
			canvas.drawRoundRect(selectionRect, size*0.1f, size*0.1f, fillPaint);
			
			canvas.translate(0.0f, 1.0f);
			fillPaint.setShader(selectionGrad);
			canvas.drawRoundRect(selectionRect, size*0.1f, size*0.1f, fillPaint);
		}
		else {
			canvas.drawColor(Color.TRANSPARENT);
		}
		// Undoes the 1px translate before the path is scaled, so the path is not shifted.
		canvas.restore();
		
		// path coordinates are laid out in a 64-unit box
		float scale = getWidth()/64.0f;
		
		canvas.save();
			// Scaling about the origin maps path coordinates 0..64 onto 0..getWidth(). For
			// example, a width of 128 gives a scale of 2.
			canvas.scale(scale, scale, 0, 0);
			
			// The color is applied on each draw, so a new setColor value shows on the next redraw.
			colorPaint.setColor(color);
			canvas.drawPath(androidPath, colorPaint);
		canvas.restore();
	}

	public void setColor(int c) {
		color = c;
	}
}
