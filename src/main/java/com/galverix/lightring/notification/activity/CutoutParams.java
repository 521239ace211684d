package com.galverix.lightring.notification.activity;

import android.content.Context;
import android.graphics.Color;

/**
 * Builder-style settings for a cutout ring view. Each setter returns this so calls can be chained,
 * and build() creates the view from the values set so far.
 */
public class CutoutParams {
    private Context ctx;

    private int[] colors;
    private int[] initColors;
    private float ringWidth;
    private int duration;
    private float[] positions;
    private float animStart;
    private float animEnd;
    private int repeatCount;
    private float topX;
    private float topY;
    private float bottomX;
    private float bottomY;
    private String shape;
    private boolean isPersist;
    private int phoneWidth;
    private int phoneHeight;
    private int orientation;

    public CutoutParams(Context ctx) {
        this.ctx = ctx;
        init();
    }

    /**
     * These defaults apply until a setter replaces them. shape has no default and stays null until
     * shape() is called.
     */
    private void init() {
        colors = new int[]{
                Color.RED,
                Color.MAGENTA,
                Color.YELLOW};
        initColors = new int[]{Color.RED, Color.MAGENTA};
        positions = new float[]{0, 0.5f, 1};
        ringWidth = 3;
        duration = 7000;
        animStart = -2.5f;
        animEnd = 5f;
        repeatCount = 0;
        topX = 10;
        topY = 10;
        bottomX = 60;
        bottomY = 60;
        isPersist = false;
        phoneWidth = 0;
        phoneHeight = 0;
        orientation = 0;
    }

    /**
     * Set the background colors of Cutout.
     *
     * @return the CutoutView builder
     */
    public CutoutParams colors(int... colors) {
        // Needs at least one color: an empty call throws ArrayIndexOutOfBoundsException. Lists of
        // one to three colors become three gradient stops at 0, 0.5 and 1. With four or more, only
        // the first four are kept, at stops 0, 0.33, 0.66 and 1.
        if (colors.length == 1) {
            // A single color fades through 0 (fully transparent) at the midpoint and back, e.g.
            // RED gives {RED, 0, RED}.
            this.colors = new int[]{colors[0], Color.TRANSPARENT, colors[0]};
            positions = new float[]{0, 0.5f, 1};
        } else if (colors.length == 2) {
            // The first color is repeated at the end so the gradient starts and ends on the same
            // color.
            this.colors = new int[]{colors[0], colors[1], colors[0]};
            positions = new float[]{0, 0.5f, 1};
        } else if (colors.length == 3) {
            this.colors = new int[]{colors[0], colors[1], colors[2]};
            positions = new float[]{0, 0.5f, 1};
        } else {
            this.colors = new int[]{colors[0], colors[1], colors[2], colors[3]};
            positions = new float[]{0, 0.33f, 0.66f, 1};
        }

        // initColors holds only the first one or two colors, whatever the number passed.
        if (colors.length == 1) {
            this.initColors = new int[]{colors[0]};
        } else {
            this.initColors = new int[]{colors[0], colors[1]};
        }

        return this;
    }

    /**
     * Ring's width
     *
     * @param ringWidth the default value is 3
     * @return the CutoutView builder
     */
    public CutoutParams ringWidth(float ringWidth) {
        this.ringWidth = ringWidth;

        return this;
    }

    /**
     * The animating time, the unit is "millisecond"
     *
     * @return the CutoutView builder
     */
    public CutoutParams animDuration(int duration) {
        this.duration = duration;
        // This overwrites animEnd, so call animEnd() after this setter if you want a custom end.
        // For example, 5000 gives 3, 6000 gives 4 and 9000 gives 5. The defaults in init pair 7000
        // with 5, but animDuration(7000) sets 4.
        if (this.duration <= 5000) {
            animEnd = 3f;
        } else if (this.duration <= 7000) {
            animEnd = 4f;
        } else {
            animEnd = 5f;
        }

        return this;
    }

    /**
     * The begin position of animation.
     *
     * @return the CutoutView builder
     */
    public CutoutParams animStart(float animStart) {
        this.animStart = animStart;

        return this;
    }

    /**
     * The end position of animation.
     *
     * @return the CutoutView builder
     */
    public CutoutParams animEnd(float animEnd) {
        this.animEnd = animEnd;

        return this;
    }

    /**
     * The x coordinate of the top left corner of ring
     *
     * @return the CutoutView builder
     */
    public CutoutParams topX(float topX) {
        this.topX = topX;

        return this;
    }

    /**
     * The y coordinate of the top left corner of ring
     *
     * @return the CutoutView builder
     */
    public CutoutParams topY(float topY) {
        this.topY = topY;

        return this;
    }

    /**
     * The x coordinate of the bottom right corner of ring
     *
     * @return the CutoutView builder
     */
    public CutoutParams bottomX(float bottomX) {
        this.bottomX = bottomX;

        return this;
    }

    /**
     * The y coordinate of the bottom right corner of ring
     *
     * @return the CutoutView builder
     */
    public CutoutParams bottomY(float bottomY) {
        this.bottomY = bottomY;

        return this;
    }

    /**
     * The shape of ring
     *
     * @return the CutoutView builder
     */
    public CutoutParams shape(String shape) {
        this.shape = shape;

        return this;
    }

    /**
     * Whether the Cutout is always shown
     *
     * @return the CutoutView builder
     */
    public CutoutParams isPersist(boolean isPersist) {
        this.isPersist = isPersist;

        return this;
    }

    /**
     * Width of Phone
     *
     * @return Cutout View builder
     */
    public CutoutParams phoneWidth(int phoneWidth) {
        this.phoneWidth = phoneWidth;

        return this;
    }

    /**
     * Height of Phone
     *
     * @return Cutout View builder
     */
    public CutoutParams phoneHeight(int phoneHeight) {
        this.phoneHeight = phoneHeight;

        return this;
    }

    /**
     * Orientation of phone
     *
     * @return Cutout View builder
     */
    public CutoutParams orientation(int orientation) {
        this.orientation = orientation;

        return this;
    }

    /**
     * Any class other than BlinkCutoutView, including null, produces a FlashCutoutView.
     */
    public CutoutView build(Class classVal) {
        if (classVal == FlashCutoutView.class) {
            return new FlashCutoutView(ctx, this);
        } else if (classVal == BlinkCutoutView.class) {
            return new BlinkCutoutView(ctx, this);
        }

        return new FlashCutoutView(ctx, this);
    }

    /**
     * Returns the internal array, not a copy, so a caller that changes it changes these params.
     */
    public int[] getColors() {
        return colors;
    }

    public int[] getInitColors() {
        return initColors;
    }

    public float getRingWidth() {
        return ringWidth;
    }

    public int getDuration() {
        return duration;
    }

    public float[] getPositions() {
        return positions;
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

    public float getTopX() {
        return topX;
    }

    public float getTopY() {
        return topY;
    }

    public float getBottomX() {
        return bottomX;
    }

    public float getBottomY() {
        return bottomY;
    }

    public String getShape() {
        return shape;
    }

    public boolean getIsPersist() {
        return isPersist;
    }

    public int getPhoneWidth() {
        return phoneWidth;
    }

    public int getPhoneHeight() {
        return phoneHeight;
    }

    public int getOrientation() {
        return orientation;
    }
}
