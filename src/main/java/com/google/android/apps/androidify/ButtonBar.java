package com.google.android.apps.androidify;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Picture;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.Util;

import java.util.ArrayList;

/**
 * Displays a set of buttons across the top or the bottom of the screen.
 */
public class ButtonBar extends View implements GestureDetector.OnGestureListener {
  public interface ButtonBarListener {
    // Respond to a button click
    public boolean buttonSelected(int id);

    // Respond to a button long press
    public void buttonLongPressed(int id);
  }

  private int height;
  private int width;
  private ArrayList<PictureIcon> buttons = new ArrayList<PictureIcon>();
  private ButtonBarListener listener;
  private float scaleFactor;
  private int selected = 0;
  private long bounceTime = 0;
  private KeyFrameInterpolator bouncer;
  private static final int BOUNCE_DURATION = 300;
  private static final int GROW_DURATION = 600;
  private static final int SHRINK_DURATION = 200;

  /**
   * Determines which direction the button bar shrinks.
   */
  public static enum ShrinkMode {
    NO, LEFT, RIGHT
  }

  private ShrinkMode shrinkMode = ShrinkMode.NO;
  private float shrinkScale = 1.0f;
  private float shrinkAnchor = 0f;
  private long shrinkTime = 0;
  private float shrinkSize = 0; // The amount to shrink by on the next measurement
  private Matrix reverseTransform = new Matrix();
  private float point[] = new float[2];

  private GestureDetector gestureDetector = new GestureDetector(this);
  private KeyFrameInterpolator shrinker;

  public ButtonBar(Androidify app, int height, ButtonBarListener listener) {
    super(app);
    gestureDetector.setIsLongpressEnabled(false);
    this.height = height;
    this.listener = listener;
    bouncer = Util.getBounceInterpolator();
  }

  public void setShrinkSize(ShrinkMode mode, float size) {
    shrinkMode = mode;
    shrinkSize = size;
  }

  private void createTransform() {
    if (shrinkMode == ShrinkMode.NO) {
      reverseTransform.reset();
    } else {
      Matrix transform = new Matrix();
      // Scaling x about the anchor keeps that edge fixed; the inverse maps a touch on the shrunk
      // bar back into full-width button slots.
      transform.preScale(shrinkScale, 1, shrinkAnchor, 0);
      transform.invert(reverseTransform);
    }
  }

  public void changeShrinkMode(ShrinkMode mode, float size) {
    int width = getWidth();
    switch (mode) {
      case NO:
        // Scale is the fraction of the width left after removing size, e.g. width 400 and size 100
        // give 0.75. A width of 0 before layout would divide by zero.
        shrinkScale = (width - size) / width;
        shrinkTime = System.currentTimeMillis();
        // Growing back runs from the current shrunk scale up to 1, while the LEFT and RIGHT cases
        // run from 1 down to the shrunk scale.
        shrinker = new KeyFrameInterpolator(shrinkScale, 1);
        invalidate();
        break;
      case LEFT:
        shrinkAnchor = 0;
        shrinkScale = (width - size) / width;
        shrinkTime = System.currentTimeMillis();
        shrinker = new KeyFrameInterpolator(1, shrinkScale);
        invalidate();
        break;
      case RIGHT:
        shrinkAnchor = width;
        shrinkScale = (width - size) / width;
        shrinkTime = System.currentTimeMillis();
        shrinker = new KeyFrameInterpolator(1, shrinkScale);
        invalidate();
        break;
    }
    // The mode is stored only after the animation is set up, and createTransform reads it, so the
    // hit-test inverse matches the new mode.
    shrinkMode = mode;
    createTransform();
  }

  public void addButton(Picture on, Picture off, int id) {
    PictureIcon icon = new PictureIcon(off, on, id);
    if (buttons.isEmpty()) {
      icon.setSelected(true);
    }
    buttons.add(icon);
  }

  /*
   * Select the button at the given index, optionally notifying the listener.
   */
  public boolean buttonPressed(int index, boolean sendEvent) {
    int previous = selected;
    selected = index;
    for (int j = 0; j < buttons.size(); j++) {
      PictureIcon icon = buttons.get(j);
      if (j != selected) {
        icon.setSelected(false);
        continue;
      }
      icon.setSelected(true);
      // There's an event, so let the listener decide what to do.
      if (sendEvent && !listener.buttonSelected(icon.getId())) {
        // abort the change: the previous button stays the selected one
        icon.setSelected(false);
        buttons.get(previous).setSelected(true);
        selected = previous;
        return false;
      }
    }
    bounceTime = System.currentTimeMillis();
    return true;
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    width = MeasureSpec.getSize(widthMeasureSpec);
    // A size set through setShrinkSize is applied once, when the width is first known, and then
    // cleared so later layouts keep the scale already computed.
    if (shrinkSize > 0) {
      shrinkScale = (width - shrinkSize) / width;
      shrinkSize = 0;
      if (shrinkMode == ShrinkMode.LEFT) {
        shrinkAnchor = 0;
      } else {
        shrinkAnchor = width;
      }
    }
    createTransform();
    setMeasuredDimension(width, height);
  }

  public boolean onDown(MotionEvent e) {
    return false;
  }

  public void onShowPress(MotionEvent e) {
  }

  /**
   * Reverses the shrink transform on the given x value so that we can find which button was tapped.
   * The y value is ignored since we don't do vertical squishes.
   * 
   * @param x The transformed x value.
   * @param y The transformed y value.
   * @return The value of the x coordinate in the untransformed space.
   */
  float transform(float x, float y) {
    if (reverseTransform != null) {
      point[0] = x;
      point[1] = y;
      reverseTransform.mapPoints(point);
      x = point[0];
    }
    return x;
  }

  public boolean onSingleTapUp(MotionEvent e) {
    boolean result = true;
    float x = transform(e.getX(), e.getY());
    int n = buttons.size();
    // Each button owns an equal slice of the width, e.g. 4 buttons on 400 px put x=250 in slot 2.
    // The modulo folds x equal to the width back to 0. No buttons, or a width of 0, makes this
    // divide by zero. A tap beside the shrunk bar maps outside the width and hits no button.
    if (x < 0 || x > width) {
      return false;
    }
    int index = (int) (n * x / width) % n;
    Util.debug("X: " + x + ", index: " + index);
    if (index != selected) {
      buttonPressed(index, true);
      invalidate();
    } else if (listener != null) {
      PictureIcon icon = buttons.get(selected);
      if (icon != null) {
        // Tapping the already-selected button reports it again, with no bounce or redraw.
        result = listener.buttonSelected(icon.getId());
      }
    }
    return result;
  }

  public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
    return false;
  }

  public void onLongPress(MotionEvent e) {
    Util.debug("Button bar long press!");
    float x = transform(e.getX(), e.getY());
    int n = buttons.size();
    int index = (int) (n * x / width) % n;
    if (listener != null) {
      PictureIcon icon = buttons.get(index);
      if (icon != null) {
        Util.debug("-- Long press id: " + icon.getId());
        listener.buttonLongPressed(icon.getId());
      }
    }
  }

  public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
    return false;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    boolean handled = false;
    if (getVisibility() != View.GONE) {
      int action = event.getAction();
      // we only process new touches
      if (action == MotionEvent.ACTION_DOWN) {
        // The tap is handled on ACTION_DOWN, so buttons react at once and the gesture detector is
        // never fed these events.
        onSingleTapUp(event);
        handled = true;
      }
    }
    return handled;
  }

  public float getScaleFactor() {
    return scaleFactor;
  }

  public void setScaleFactor(float scaleFactor) {
    this.scaleFactor = scaleFactor;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    int n = buttons.size();
    float halfY = height / 2f;
    // Bounce animation: compute the animation fraction 0..1
    // and the corresponding scale for the selected button
    float bounceScale = 1.0f;
    long bTime = System.currentTimeMillis() - bounceTime;
    if (bTime < BOUNCE_DURATION) {
      bounceScale = bouncer.getInterpolation(bTime / (float) BOUNCE_DURATION);
      // Invalidating while the animation runs keeps frames coming until the duration passes.
      invalidate();
    }
    float overallScale = 1.0f;
    int duration;
    if (shrinkMode == ShrinkMode.NO) {
      duration = GROW_DURATION;
    } else {
      duration = SHRINK_DURATION;
    }
    long sTime = System.currentTimeMillis() - shrinkTime;
    if (sTime < duration) {
      overallScale = shrinker.getInterpolation((float) sTime / duration);
      invalidate();
    } else if (shrinkMode != ShrinkMode.NO) {
      overallScale = shrinkScale;
    }
    if (overallScale != 1.0f) {
      // Uniform scaling about the anchor at the top edge shrinks the whole bar toward the fixed
      // side.
      canvas.scale(overallScale, overallScale, shrinkAnchor, 0);
    }
    for (int i = 0; i < n; i++) {
      Picture p = buttons.get(i).getPicture();
      float cx = (i + 0.5f) * width / n;
      float scale = (float) height / p.getHeight();
      scale *= scaleFactor;
      if (i == selected) {
        scale *= bounceScale;
      }
      canvas.save();
      // Each picture is scaled to the bar height times scaleFactor, with the selected one also
      // bounced, around its slot center.
      canvas.scale(scale, scale, cx, halfY);
      canvas.translate(cx - p.getWidth() / 2f, halfY - p.getHeight() / 2f);
      p.draw(canvas);
      canvas.restore();
    }
  }
}
