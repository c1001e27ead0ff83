package com.google.android.apps.androidify;

import android.graphics.PointF;

/**
 * Landmarks of the droid in the 640 x 530 drawing space that every part and asset SVG shares,
 * and the colours that parts can take. The first colour of each list is the one the art is
 * filled with, so a colour is chosen by replacing it.
 */
public class Constants {
    public static final float WIDTH = 640;
    public static final float HEIGHT = 530;

    public static final PointF POINT_TOP_OF_HEAD = new PointF(320, 50);
    public static final PointF POINT_LEFT_BOTTOM_OF_HEAD = new PointF(200, 170);
    public static final PointF POINT_RIGHT_BOTTOM_OF_HEAD = new PointF(440, 170);
    public static final PointF POINT_TOP_OF_BODY = new PointF(320, 180);
    public static final PointF POINT_TOP_LEFT_OF_BODY = new PointF(200, 180);
    public static final PointF POINT_TOP_RIGHT_OF_BODY = new PointF(440, 180);
    public static final PointF POINT_CENTER_OF_BODY = new PointF(320, 290);
    public static final PointF POINT_BOTTOM_OF_BODY = new PointF(320, 400);
    public static final PointF POINT_TOP_OF_LEFT_LEG_LEFT_SIDE = new PointF(230, 400);
    public static final PointF POINT_BOTTOM_OF_LEFT_LEG = new PointF(260, 480);
    public static final PointF POINT_CENTER_OF_RIGHT_FOOT = new PointF(380, 492);

    public static final int[] SKIN_COLORS = {
        0xFFA4C639, 0xFFFFDBAC, 0xFFE0AC69, 0xFF8D5524, 0xFF64B5F6, 0xFFBDBDBD
    };
    public static final int[] HAIR_COLORS = {
        0xFF4B3621, 0xFF111111, 0xFFE5C100, 0xFFB55239, 0xFF9E9E9E, 0xFF8E24AA
    };
    public static final int[] PANTS_COLORS = {
        0xFF2B4C7E, 0xFF333333, 0xFF7A5C3A, 0xFF556B2F
    };
}
