/*
 * Builds a translucent bevelled panel image once and caches it, so later calls return the same
 * bitmap whatever sizes they pass. The drawing layers a soft shadow band near the bottom, a
 * gradient-filled body and a stroked edge, in that order, so each later layer paints over the
 * earlier ones.
 */
package com.google.android.apps.androidify;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

/*
 * Draw a translucent bevel shape for the chooser background
 *
 */
public class ChooserBackground {
  private Bitmap bitmap;

  private static final int SIZE = 20;  // size of bevel in pixels

  public Bitmap getBackground(int w, int h, int paddingRight, int paddingBottom) {
    if (bitmap == null) {
      generateBitmap(w, h, paddingRight, paddingBottom);
    }
    return bitmap;
  }
  private void generateBitmap(int w, int h, int paddingRight, int paddingBottom) {
    // Bitmap.createBitmap rejects zero or negative sizes, so an unmeasured view gets a 1x1 bitmap
    // instead.
    if (w <= 0) {
      w = 1;
    }
    if (h <= 0) {
      h = 1;
    }
    bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
    Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint colorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    colorPaint.setColor(Color.WHITE);
   // Bevel rectangle
    RectF r = new RectF(-SIZE, -SIZE, w - paddingRight, h);
    Canvas c = new Canvas(bitmap);

    // Bounds
    float h1 = h - .9f * paddingBottom;
    // The shadow band covers 90% of the bottom padding. For example, h=100 and paddingBottom=20
    // give h1=82 and h2=98.
    float h2 = h - .1f * paddingBottom;
    // Draw the "drop-shadow" ellipse
    p.setShader(new LinearGradient(0, h1, 0, h2, new int[] {
            Color.argb(112, 127, 127, 127), Color.argb(172, 127, 127, 127),
        }, new float[] { 0, 1 }, Shader.TileMode.CLAMP));
    p.setStyle(Paint.Style.FILL);
    // A corner radius of half the band's height rounds both ends fully.
    c.drawRoundRect(new RectF(0, h1, w, h2), (h2 - h1) * .5f, (h2 - h1) * .5f, p);

    // Draw the rectangle for the body
    p.setShader(new LinearGradient(0, 0, 0, h + SIZE, new int[] {
            Color.WHITE, Color.WHITE, Color.argb(0xFF,127, 127, 127),
        }, new float[] { 0, 1 - (float)(paddingBottom + SIZE) / h, 1 }, Shader.TileMode.CLAMP));
    // The body rectangle starts at -SIZE, so its top and left edges fall outside the bitmap and
    // only the bottom-right corner shows rounded.
    c.drawRoundRect(r, 10, 10, p);
    // Set up the paint for the reflective edge
    p.setShader(new LinearGradient(0, 0, 0, h + SIZE, new int[] {
        Color.argb(127, 127, 127, 127), Color.argb(192, 224, 224, 224)
    }, new float[] { 0, 1 }, Shader.TileMode.CLAMP));
    p.setStyle(Paint.Style.STROKE);
    // The edge reuses the body's rectangle and radius, so the outline lines up with the fill it is
    // drawn over.
    c.drawRoundRect(r, 10, 10, p);
  }
}
