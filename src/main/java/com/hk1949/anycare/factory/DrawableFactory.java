/*
 * Makes filled GradientDrawables with four corner radii, optionally with a border; the
 * single-radius overload passes one radius to all four corners, and the stroke variant builds on
 * the no-stroke one.
 */
package com.hk1949.anycare.factory;

import android.graphics.drawable.GradientDrawable;

/**
 * Filled rectangles; corner radii run top-left, top-right, bottom-right, bottom-left.
 */
public class DrawableFactory {

    public static GradientDrawable makeStrokeGradientDrawable(int color, float radius, int strokeWidth, int strokeColor) {
        return makeStrokeGradientDrawable(color, radius, radius, radius, radius, strokeWidth, strokeColor);
    }

    public static GradientDrawable makeStrokeGradientDrawable(int color, float topLeft, float topRight, float bottomRight,
                                                              float bottomLeft, int strokeWidth, int strokeColor) {
        GradientDrawable drawable = makeNoStrokeGradientDrawable(color, topLeft, topRight, bottomRight, bottomLeft);
        drawable.setStroke(strokeWidth, strokeColor);
        return drawable;
    }

    public static GradientDrawable makeNoStrokeGradientDrawable(int color, float topLeft, float topRight, float bottomRight,
                                                                float bottomLeft) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        // setCornerRadii takes eight values, an x and a y radius per corner, so each radius is
        // doubled for round corners; radius 8 gives {8, 8, 8, 8, 8, 8, 8, 8}.
        drawable.setCornerRadii(new float[]{topLeft, topLeft, topRight, topRight, bottomRight, bottomRight, bottomLeft, bottomLeft});
        return drawable;
    }
}
