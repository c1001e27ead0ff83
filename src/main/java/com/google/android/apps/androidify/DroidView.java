package com.google.android.apps.androidify;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Picture;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.Util;

import java.util.ArrayList;

/**
 * Draws the droid: its body parts, the items and accessories it wears, all in the drawing space of
 * Constants, fitted to the view. A drag on the head, body, arms or legs resizes that part, keeping
 * the droid joined; a tap is handed to the activity.
 */
public class DroidView extends View {
    // The pieces of the items worn, each drawn with the part it belongs to.
    static final int HAIR_BACK = 0;
    static final int HAIR_FRONT = 1;
    static final int SHIRT_BODY = 2;
    static final int SHIRT_TOP = 3;
    static final int PANTS_LEG = 4;
    static final int PANTS_TOP = 5;
    static final int SHOES_ITEM = 6;
    static final int GLASSES_ITEM = 7;
    static final int BEARD_ITEM = 8;
    static final int PIECES = 9;

    public static enum BounceType {
        HAIR(HAIR_BACK, HAIR_FRONT), SHIRT(SHIRT_BODY, SHIRT_TOP), PANTS(PANTS_LEG, PANTS_TOP),
        SHOES(SHOES_ITEM), GLASSES(GLASSES_ITEM), BEARD(BEARD_ITEM);

        final int[] pieces;

        BounceType(int... pieces) {
            this.pieces = pieces;
        }
    }

    private static final int BOUNCE_DURATION = 400;
    private static final float HEAD_ZOOM = 1.3f;
    private static final float MIN_SCALE = 0.5f;
    private static final float MAX_SCALE = 2f;
    private static final float BODY_HALF_WIDTH =
            Constants.POINT_TOP_OF_BODY.x - Constants.POINT_TOP_LEFT_OF_BODY.x;
    private static final float BODY_HEIGHT =
            Constants.POINT_BOTTOM_OF_BODY.y - Constants.POINT_TOP_OF_BODY.y;
    private static final float LEG_HEIGHT =
            Constants.POINT_BOTTOM_OF_LEFT_LEG.y - Constants.POINT_BOTTOM_OF_BODY.y;

    // Where each resizable part (head, body, left arm, legs) is scaled about, and where it lies.
    private static final PointF[] PIVOTS = {
        new PointF(Constants.POINT_TOP_OF_HEAD.x, Constants.POINT_LEFT_BOTTOM_OF_HEAD.y),
        Constants.POINT_TOP_OF_BODY,
        new PointF(Constants.POINT_TOP_LEFT_OF_BODY.x - 30, Constants.POINT_TOP_OF_BODY.y + 10),
        Constants.POINT_BOTTOM_OF_BODY
    };
    private static final RectF[] AREAS = {
        new RectF(Constants.POINT_LEFT_BOTTOM_OF_HEAD.x, Constants.POINT_TOP_OF_HEAD.y,
                Constants.POINT_RIGHT_BOTTOM_OF_HEAD.x, Constants.POINT_LEFT_BOTTOM_OF_HEAD.y),
        new RectF(Constants.POINT_TOP_LEFT_OF_BODY.x, Constants.POINT_TOP_OF_BODY.y,
                Constants.POINT_TOP_RIGHT_OF_BODY.x, Constants.POINT_BOTTOM_OF_BODY.y),
        new RectF(150, 190, 190, 340),
        new RectF(Constants.POINT_TOP_OF_LEFT_LEG_LEFT_SIDE.x, Constants.POINT_BOTTOM_OF_BODY.y,
                Constants.WIDTH - Constants.POINT_TOP_OF_LEFT_LEG_LEFT_SIDE.x,
                Constants.POINT_BOTTOM_OF_LEFT_LEG.y)
    };

    protected final Androidify app;
    final Part head;
    final Part body;
    final Part arm;
    final Part legs;
    final Part feet;
    final Part antenna;
    private final Part[] resizable;

    private DroidConfig config = new DroidConfig();
    private Picture[] pieces = new Picture[PIECES];
    private ArrayList<Picture> headAccessories = new ArrayList<Picture>();
    private ArrayList<Picture> bodyAccessories = new ArrayList<Picture>();
    private boolean loading;
    private boolean headMode;

    // Maps the drawing space onto the view, and back.
    private final Matrix matrix = new Matrix();
    private final Matrix inverse = new Matrix();

    private BounceType bouncing;
    private long bounceTime;
    private final KeyFrameInterpolator bouncer = Util.getBounceInterpolator();

    // The touch: where it went down, the part under it and that part's scale then.
    private float downX;
    private float downY;
    private int movePart;
    private float startScaleX;
    private float startScaleY;
    private boolean moved;

    public DroidView(Androidify app, Picture body, Picture head, Picture arm, Picture legs,
            Picture feet, Picture antenna) {
        super(app);
        this.app = app;
        this.body = new Part(body);
        this.head = new Part(head);
        this.arm = new Part(arm);
        this.legs = new Part(legs);
        this.feet = new Part(feet);
        this.antenna = new Part(antenna);
        resizable = new Part[] { this.head, this.body, this.arm, this.legs };
    }

    /**
     * Shows the droid of the config with the pictures of its pieces (null for none) and of its
     * accessories; a resize is written back into the config.
     */
    void setPieces(DroidConfig config, Picture[] pieces, ArrayList<Picture> headAccessories,
            ArrayList<Picture> bodyAccessories) {
        this.config = config;
        this.pieces = pieces;
        this.headAccessories = headAccessories;
        this.bodyAccessories = bodyAccessories;
        for (int i = 0; i < resizable.length; i++) {
            resizable[i].scaleX = config.scales[2 * i];
            resizable[i].scaleY = config.scales[2 * i + 1];
        }
        postInvalidate();
    }

    public DroidConfig.Accessories getAccessories() {
        return config.accessories;
    }

    /**
     * The head item part that the droid wears first (hair, glasses, beard), else hair.
     */
    public int getHeadItem() {
        if (config.items[Chooser.CHOOSABLE_HAIR] == 0) {
            if (config.items[Chooser.CHOOSABLE_GLASSES] > 0) {
                return Chooser.CHOOSABLE_GLASSES;
            }
            if (config.items[Chooser.CHOOSABLE_BEARD] > 0) {
                return Chooser.CHOOSABLE_BEARD;
            }
        }
        return Chooser.CHOOSABLE_HAIR;
    }

    /**
     * While loading, the droid is drawn plain, without what it wears.
     */
    public void setLoadingMode(boolean loading) {
        this.loading = loading;
        postInvalidate();
    }

    /**
     * Zooms on the head, for choosing head items.
     */
    public void setHeadMode(boolean headMode) {
        this.headMode = headMode;
        computeSizeMetrics(getWidth(), getHeight());
        invalidate();
    }

    public void bounceElement(BounceType type) {
        bouncing = type;
        bounceTime = System.currentTimeMillis();
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        computeSizeMetrics(w, h);
    }

    /**
     * Fits the drawing space, centred, into a view of the given size.
     */
    public void computeSizeMetrics(int w, int h) {
        float scale = Math.min(w / Constants.WIDTH, h / Constants.HEIGHT);
        matrix.setScale(scale, scale);
        matrix.postTranslate((w - Constants.WIDTH * scale) / 2, (h - Constants.HEIGHT * scale) / 2);
        if (headMode) {
            matrix.preScale(HEAD_ZOOM, HEAD_ZOOM, Constants.POINT_TOP_OF_HEAD.x,
                    Constants.POINT_TOP_OF_HEAD.y);
        }
        matrix.invert(inverse);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float bounce = 1;
        long time = System.currentTimeMillis() - bounceTime;
        if (bouncing != null && time < BOUNCE_DURATION) {
            bounce = bouncer.getInterpolation(time / (float) BOUNCE_DURATION);
            invalidate();
        }
        // The arms sit at the sides of the body, the legs under it and the feet under the legs.
        arm.offsetX = -(body.scaleX - 1) * BODY_HALF_WIDTH;
        legs.offsetY = (body.scaleY - 1) * BODY_HEIGHT;
        feet.offsetY = legs.offsetY + (legs.scaleY - 1) * LEG_HEIGHT;
        feet.scaleX = legs.scaleX;

        canvas.save();
        canvas.concat(matrix);
        drawPart(canvas, head, PIVOTS[0], bounce, null, HAIR_BACK);
        drawPart(canvas, legs, PIVOTS[3], bounce, null, legs.picture, PANTS_LEG);
        drawPart(canvas, feet, Constants.POINT_BOTTOM_OF_LEFT_LEG, bounce, null, feet.picture,
                SHOES_ITEM);
        drawPart(canvas, arm, PIVOTS[2], bounce, null, arm.picture);
        canvas.save();
        canvas.scale(-1, 1, Constants.WIDTH / 2, 0);
        drawPart(canvas, arm, PIVOTS[2], bounce, null, arm.picture);
        canvas.restore();
        drawPart(canvas, body, PIVOTS[1], bounce, bodyAccessories, body.picture, PANTS_TOP,
                SHIRT_BODY, SHIRT_TOP);
        drawPart(canvas, head, PIVOTS[0], bounce, headAccessories, antenna.picture,
                head.picture, HAIR_FRONT, BEARD_ITEM, GLASSES_ITEM);
        canvas.restore();
    }

    /**
     * Draws pictures and pieces (given by index) with the part's move and scale, then the
     * accessories. A bouncing piece is scaled about the part's pivot too. Pieces and accessories
     * are left out while loading.
     */
    private void drawPart(Canvas canvas, Part part, PointF pivot, float bounce,
            ArrayList<Picture> accessories, Object... drawn) {
        canvas.save();
        canvas.translate(part.offsetX, part.offsetY);
        canvas.scale(part.scaleX, part.scaleY, pivot.x, pivot.y);
        for (Object d : drawn) {
            if (d instanceof Picture) {
                ((Picture) d).draw(canvas);
            } else if (!loading && pieces[(Integer) d] != null) {
                canvas.save();
                if (bouncing != null && isBouncing((Integer) d)) {
                    canvas.scale(bounce, bounce, pivot.x, pivot.y);
                }
                pieces[(Integer) d].draw(canvas);
                canvas.restore();
            }
        }
        if (accessories != null && !loading) {
            for (Picture accessory : accessories) {
                accessory.draw(canvas);
            }
        }
        canvas.restore();
    }

    private boolean isBouncing(int piece) {
        for (int p : bouncing.pieces) {
            if (p == piece) {
                return true;
            }
        }
        return false;
    }

    /**
     * The resizable part under a point of the view (its index in resizable), or -1.
     */
    private int partAt(float x, float y) {
        float[] point = { x, y };
        inverse.mapPoints(point);
        for (int i = 0; i < resizable.length; i++) {
            Part p = resizable[i];
            // The right arm is the left one mirrored.
            float px = (i == 2 && point[0] > Constants.WIDTH / 2) ? Constants.WIDTH - point[0]
                    : point[0];
            float partX = PIVOTS[i].x + (px - p.offsetX - PIVOTS[i].x) / p.scaleX;
            float partY = PIVOTS[i].y + (point[1] - p.offsetY - PIVOTS[i].y) / p.scaleY;
            if (AREAS[i].contains(partX, partY)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * A drag right or down grows the part under the finger, by its own width or height for that
     * distance; moves shorter than the move tone's threshold are a tap.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        SoundManager sounds = app.getSoundManager();
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                moved = false;
                movePart = partAt(x, y);
                if (movePart >= 0) {
                    startScaleX = resizable[movePart].scaleX;
                    startScaleY = resizable[movePart].scaleY;
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                float[] distance = { x - downX, y - downY };
                if (!moved && distance[0] * distance[0] + distance[1] * distance[1]
                        > SoundManager.THRESHOLD_PIXELS_SQUARED) {
                    moved = true;
                    if (movePart >= 0) {
                        sounds.startMove(moveRate());
                    }
                }
                if (moved && movePart >= 0) {
                    inverse.mapVectors(distance);
                    Part p = resizable[movePart];
                    p.scaleX = clamp(startScaleX + distance[0] / AREAS[movePart].width());
                    p.scaleY = clamp(startScaleY + distance[1] / AREAS[movePart].height());
                    config.scales[2 * movePart] = p.scaleX;
                    config.scales[2 * movePart + 1] = p.scaleY;
                    sounds.updateMove(moveRate(), x, y);
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!moved) {
                    app.droidTapped();
                } else if (movePart >= 0) {
                    sounds.endMove();
                }
                return true;
        }
        return false;
    }

    private static float clamp(float scale) {
        return Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale));
    }

    // The move tone is lower the larger the part: rate 2 at half size down to 0.5 at double.
    private float moveRate() {
        Part p = resizable[movePart];
        return 2 / (p.scaleX + p.scaleY);
    }
}
