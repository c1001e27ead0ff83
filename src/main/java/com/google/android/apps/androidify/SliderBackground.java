/*
 * Draws a strip of fixed height whose top edge has a small triangular pointer centered over the
 * first tabWidth pixels, filled with a vertical light gradient and casting a soft shadow upward.
 * The constructor builds the outline once from the scale and widths, and onDraw paints that
 * outline twice: a plain white pass that carries the shadow, then the gradient pass over it.
 */
package com.google.android.apps.androidify;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class SliderBackground extends View {
	private static final int SHADOW_COLOR = 0x38000000;
	private static final int GRADIENT_TOP_COLOR = 0xffe5e5e5;
	private static final int GRADIENT_MID_COLOR = 0xfff7f7f7;
	private static final int GRADIENT_BOTTOM_COLOR = 0xffffffff;

	/**
	 * Listed bottom color first because the gradient starts at y = height (position 0) and ends at
	 * y = 0 (position 1).
	 */
	private static final int[] COLORS = new int[] {
		GRADIENT_BOTTOM_COLOR, GRADIENT_MID_COLOR, GRADIENT_TOP_COLOR
	};
	private static final float[] POSITIONS = new float[] {
		0, 0.5f, 1
	};

	private float pointerHeight;
	private float shadowSize;

	private LinearGradient shader;
	private Paint paint;

	private Path drawPath;
	private Path shadowPath;

	public SliderBackground(Context context, int tabWidth, int totalWidth) {
		super(context);

		// At a global scale of 1 this gives height 74, pointerHeight 6 and shadowSize 4.
		int height = (int) (74 * Androidify.getGlobalScale());
		pointerHeight = 6 * Androidify.getGlobalScale();
		shadowSize = 4 * Androidify.getGlobalScale();

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, height);
		shader = new LinearGradient(0, height, 0, 0, COLORS, POSITIONS,
				Shader.TileMode.CLAMP);
		setLayoutParams(lp);

		paint = new Paint();
		paint.setAntiAlias(true);

		// Equals sqrt(3) times pointerHeight, so at scale 1 the pointer base is about 10.4 pixels
		// wide and spans y = 10 to the tip at y = 4.
		float angleWidth = (float) (3 * pointerHeight / Math.sqrt(3));
		drawPath = new Path();
		drawPath.moveTo(0, height);
		// Lowering the top edge by pointerHeight plus shadowSize leaves room inside the view for
		// the pointer and the upward shadow.
		drawPath.lineTo(0, pointerHeight + shadowSize);
		drawPath.lineTo((tabWidth - angleWidth) / 2f, pointerHeight + shadowSize);
		drawPath.lineTo(tabWidth / 2f, shadowSize);
		drawPath.lineTo((tabWidth + angleWidth) / 2f, pointerHeight + shadowSize);
		drawPath.lineTo(totalWidth, pointerHeight + shadowSize);
		drawPath.lineTo(totalWidth, height);
		drawPath.close();

		shadowPath = new Path();
		shadowPath.moveTo(0, height);
		shadowPath.lineTo(0, pointerHeight + shadowSize);
		shadowPath.lineTo((tabWidth - angleWidth) / 2f, pointerHeight + shadowSize);
		shadowPath.lineTo(tabWidth / 2f, shadowSize / 2);
		shadowPath.lineTo((tabWidth + angleWidth) / 2f, pointerHeight + shadowSize);
		shadowPath.lineTo(totalWidth, pointerHeight + shadowSize);
		shadowPath.lineTo(totalWidth, height);
		shadowPath.close();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint.setShader(null);
		paint.setColor(0xffffffff);
		// The negative y offset casts the shadow above the shape.
		paint.setShadowLayer(shadowSize / 3, 0, -shadowSize / 2, SHADOW_COLOR);
		canvas.drawPath(drawPath, paint);
		// Cleared so the gradient pass covers the white fill without drawing the shadow a second
		// time.
		paint.clearShadowLayer();
		paint.setShader(shader);
		canvas.drawPath(drawPath, paint);

	}
}
