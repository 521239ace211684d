/*
 * Holds the settings for an edge view and builds one from them. The constructor loads defaults,
 * and each chained setter overwrites a setting and returns the same object. build hands this
 * object to the chosen view, which reads it through the getters for its bitmaps, paints and
 * animator. Because animDuration also picks the end value, the order of setter calls matters.
 */
package com.galverix.lightring.notification.activity;

import android.content.Context;
import android.graphics.Color;

public class LightingEdgeParams {
    private int[] colors;
    private int[] initColors;
    private float[] positions;
    private boolean bottomLeft;
    private boolean topLeft;
    private boolean topRight;
    private boolean bottomRight;
    private float edgeWidth;
    private float cornerRadius;
    private int duration;
    private float animStart;
    private float animEnd;
    private int repeatCount;
    private boolean overNavigation;
    private int cornerColor;
    private boolean showCorner;

    private Context ctx;

    public LightingEdgeParams(Context ctx) {
        this.ctx = ctx;
        init();
    }

    private void init() {
        colors = new int[]{Color.RED, Color.MAGENTA, Color.YELLOW};
        initColors = new int[]{Color.RED, Color.MAGENTA};
        positions = new float[]{0.0f, 0.5f, 1.0f};

        edgeWidth = 3f;
        cornerRadius = 10f;

        // With this 7-second default the end value stays 5.0, while animDuration(7000) would
        // choose 4.0.
        duration = 7 * 1000;
        // The gradient moves one screen diagonal per unit of factor, so the default range of -2.5
        // to 5.0 covers 7.5 diagonals over the duration.
        animStart = -2.5f;
        animEnd = 5.0f;
        // Passed to ValueAnimator.setRepeatCount, so 0 plays a single run.
        repeatCount = 0;
        overNavigation = true;

        cornerColor = Color.BLACK;

        bottomLeft = true;
        bottomRight = true;
        topLeft = true;
        topRight = true;
        // Corners are off by default, so no corner bitmap is built unless showCorner(true) is
        // called.
        showCorner = false;
    }

    /**
     * Needs at least one color: an empty call falls to the last branch and throws
     * ArrayIndexOutOfBoundsException, and beyond four colors only the first four are kept. One or
     * two colors are mirrored so the list starts and ends on the same color and the repeating
     * gradient tiles without a seam; colors(RED) gives RED, TRANSPARENT, RED at 0, 0.5 and 1.
     */
    public LightingEdgeParams colors(int... colors) {
        if (colors.length == 1) {
            this.colors = new int[]{colors[0], Color.TRANSPARENT, colors[0]};
            positions = new float[]{0.0f, 0.5f, 1.0f};
        } else if (colors.length == 2) {
            this.colors = new int[]{colors[0], colors[1], colors[0]};
            positions = new float[]{0.0f, 0.5f, 1.0f};
        } else if (colors.length == 3) {
            this.colors = new int[]{colors[0], colors[1], colors[2]};
            positions = new float[]{0.0f, 0.5f, 1.0f};
        } else {
            this.colors = new int[]{colors[0], colors[1], colors[2], colors[3]};
            positions = new float[]{0.0f, 0.33f, 0.66f, 1.0f};
        }

        if (colors.length == 1) {
            initColors = new int[]{colors[0]};
        } else {
            initColors = new int[]{colors[0], colors[1]};
        }

        return this;
    }

    public LightingEdgeParams edgeWidth(float edgeWidth) {
        this.edgeWidth = edgeWidth;
        return this;
    }

    public LightingEdgeParams cornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
        return this;
    }

    /**
     * 5000 ms or less gives an end value of 3.0, up to 7000 gives 4.0, and anything longer gives
     * 5.0. A later animEnd call overrides this choice, and a later animDuration call replaces a
     * custom end value.
     */
    public LightingEdgeParams animDuration(int duration) {
        this.duration = duration;
        if (duration<= 5000) {
            this.animEnd = 3.0f;
        } else if (duration<= 7000) {
            this.animEnd = 4.0f;
        } else {
            this.animEnd = 5.0f;
        }
        return this;
    }

    public LightingEdgeParams animStart(float animStart) {
        this.animStart = animStart;
        return this;
    }

    public LightingEdgeParams animEnd(float animEnd) {
        this.animEnd = animEnd;
        return this;
    }

    public LightingEdgeParams overNavigation(boolean overNavigation) {
        this.overNavigation = overNavigation;
        return this;
    }

    public LightingEdgeParams cornerColor(int cornerColor) {
        this.cornerColor = cornerColor;
        return this;
    }

    public LightingEdgeParams topLeft(boolean topLeft) {
        this.topLeft = topLeft;
        return this;
    }

    public LightingEdgeParams topRight(boolean topRight) {
        this.topRight = topRight;
        return this;
    }

    public LightingEdgeParams bottomLeft(boolean bottomLeft) {
        this.bottomLeft = bottomLeft;
        return this;
    }

    public LightingEdgeParams bottomRight(boolean bottomRight) {
        this.bottomRight = bottomRight;
        return this;
    }

    public LightingEdgeParams showCorner(boolean showCorner) {
        this.showCorner = showCorner;
        return this;
    }

    /**
     * Matches the class exactly; null or any other class falls back to LightingEdgeView.
     */
    public EdgeView build(Class style) {
        if (style == LightingEdgeView.class) {
            return new LightingEdgeView(ctx, this);
        } else if (style == BlinkEdgeView.class) {
            return new BlinkEdgeView(ctx, this);
        }
        // default style.
        return new LightingEdgeView(ctx, this);
    }

    public int[] getColors() {
        return colors;
    }

    public int[] getInitColors() {
        return initColors;
    }

    public float[] getPositions() {
        return positions;
    }

    public boolean isBottomLeft() {
        return bottomLeft;
    }

    public boolean isTopLeft() {
        return topLeft;
    }

    public boolean isTopRight() {
        return topRight;
    }

    public boolean isBottomRight() {
        return bottomRight;
    }

    public float getEdgeWidth() {
        return edgeWidth;
    }

    public float getCornerRadius() {
        return cornerRadius;
    }

    public int getDuration() {
        return duration;
    }

    public float getAnimStart() {
        return animStart;
    }

    public float getAnimEnd() {
        return animEnd;
    }

    public int getRepeatCount() {
        return repeatCount;
    }

    public boolean isOverNavigation() {
        return overNavigation;
    }

    public int getCornerColor() {
        return cornerColor;
    }

    public boolean isShowCorner() {
        return showCorner;
    }
}
