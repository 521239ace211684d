/*
 * Abstract view that draws an animated ring around a rectangle given by CutoutParams; subclasses
 * provide the animator, the per-frame drawing and the size updates. When the size changes, it
 * renders an alpha-only bitmap holding a rounded stroke of the ring width, sized from the params'
 * corners and with width and height swapped at 90 and 270 degree rotation. buildBound maps the
 * same corners into the rotated screen frame and pads them by the ring width. The animator starts
 * and stops with window visibility and with startAnimation and endAnimation. It is dropped on
 * detach or when the bitmap fails, and startAnimation rebuilds it.
 */
package com.galverix.lightring.notification.activity;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.Surface;
import android.view.View;

import com.galverix.lightring.notification.utils.LogUtils;

public abstract class CutoutView extends View {
    //default builder
    protected CutoutParams builder;
    //animator
    protected ValueAnimator animator;
    //cutout view
    protected Paint cutoutPaint;
    /**
     * Alpha-only ring mask; null while the view has no area, after bitmap creation fails, or after
     * detach.
     */
    protected Bitmap cutoutBitmap;

    /**
     * Bitmap size in pixels, taken from the params rather than from the view's own size; both are
     * 0 until createBitmap runs.
     */
    protected int width, height;
    protected RectF bound = null;

    protected float lastestFactor;

    public CutoutView(Context context, CutoutParams builder) {
        super(context);
        this.builder = builder;
        //init animator
        initAnimator();
        //create paint
        cutoutPaint = new Paint();
        cutoutPaint.setAntiAlias(true);
        width = 0;
        height = 0;
        bound = new RectF(0, 0, 0, 0);
        lastestFactor = -999;
    }

    /**
     * Cancels the animator and releases the bitmap when the view is detached.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        hideView();
        // After detach, animator is null until startAnimation makes it again.
        animator = null;
        cutoutBitmap = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A drawing failure is logged and that frame is skipped instead of crashing the view.
        try {
            drawCutout(canvas, cutoutPaint);
        } catch (Exception ex) {
            LogUtils.e(ex.getMessage(), ex);
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Showing the window again starts the animator; hiding it cancels a running animator so it
        // does not animate off screen.
        switch (visibility) {
            case View.VISIBLE:
                if (animator != null) {
                    animator.start();
                }
                break;
            case View.INVISIBLE:
            case View.GONE:
                if (animator != null && animator.isRunning() && animator.isStarted()) {
                    animator.cancel();
                }
                break;
            default:
                break;
        }
    }

    /**
     * The view is passed in explicitly, and its updateAnim receives the new size in pixels.
     */
    protected void updateScreenSize(CutoutView view, float width, float height, float factor, int flags, Object o) {
        if (o == null) {
            // If bit 4 is set in flags, t is forced to 0. onSizeChanged passes 1 << 2, so its calls
            // always send t = 0. Nothing is updated unless o is null.
            float temp = (flags & 4) != 0 ? 0 : factor;
            view.updateAnim(width, height, temp);
        }
    }

    /**
     * When the size of the view is changed.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        try {
            super.onSizeChanged(w, h, oldw, oldh);
            updateScreenSize(CutoutView.this, w, h, 0f, 1 << 2, null);
            // cutoutBitmap stays null while the view has no area.
            if (h > 0 && w > 0) {
                createBitmap();
            } else {
                cutoutBitmap = null;
            }
        } catch (Exception ex) {
            LogUtils.e(ex.getMessage(), ex);
        }
    }

    /**
     * When the size of the view is changed, call this method to update animation info.
     */
    protected abstract void updateAnim(float w, float h, float t);

    /**
     * init the animator.
     */
    protected abstract void initAnimator();

    /**
     * draw Cutout
     */
    protected abstract void drawCutout(Canvas canvas, Paint paint);

    /**
     * Updates the repeat count of the animator.
     */
    public abstract void updateAnimatorRepeateCount(boolean isCancel);

    /**
     * Rotates the portrait corners into the current screen frame, then pads by the ring width.
     * Example: corners (10,10) and (60,60) with ring width 3 give (7,7,63,63) at rotation 0. At
     * ROTATION_90 on a 1080 px wide phone they give (7,1017,63,1073).
     */
    public RectF buildBound() {
        float left = builder.getTopX();
        float top = builder.getTopY();
        float right = builder.getBottomX();
        float bottom = builder.getBottomY();

        // At 270 degrees the portrait y becomes x measured from the far side. Example: with height
        // 2400, the left edge is 2400 - 60 = 2340.
        if (builder.getOrientation() == Surface.ROTATION_270) {
            left = builder.getPhoneHeight() - builder.getBottomY();
            top = builder.getTopX();
            right = builder.getPhoneHeight() - builder.getTopY();
            bottom = builder.getBottomX();
        } else if (builder.getOrientation() == Surface.ROTATION_180) {
            left = builder.getPhoneWidth() - builder.getBottomX();
            top = builder.getPhoneHeight() - builder.getBottomY();
            right = builder.getPhoneWidth() - builder.getTopX();
            bottom = builder.getPhoneHeight() - builder.getTopY();
        } else if (builder.getOrientation() == Surface.ROTATION_90) {
            left = builder.getTopY();
            top = builder.getPhoneWidth() - builder.getBottomX();
            right = builder.getBottomY();
            bottom = builder.getPhoneWidth() - builder.getTopX();
        }

        bound = new RectF(left - builder.getRingWidth(), top - builder.getRingWidth(),
                right + builder.getRingWidth(), bottom + builder.getRingWidth());
        return bound;
    }

    /**
     * init the bitmap before drawing
     */
    private void createBitmap() {
        try {
            // Example: corners at x 10 and 60 with ring width 3 give a width of 56.
            width = (int) (builder.getBottomX() - builder.getTopX() + builder.getRingWidth() * 2);
            height = (int) (builder.getBottomY() - builder.getTopY() + builder.getRingWidth() * 2);
            // A landscape rotation turns the box, so width and height trade places to match
            // buildBound.
            if (builder.getOrientation() == Surface.ROTATION_90 || builder.getOrientation() == Surface.ROTATION_270) {
                int temp = width;
                width = height;
                height = temp;
            }

            cutoutBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8);
            Canvas canvas = new Canvas(cutoutBitmap);

            Paint paint = new Paint();

            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(builder.getRingWidth());

            // The stroke is centred on this rectangle, and the inset of one ring width leaves half
            // a ring of margin inside the bitmap. Example: width 56 and ring 3 give an x range of
            // 3 to 53.
            RectF f = new RectF(builder.getRingWidth(), builder.getRingWidth(),
                    width - builder.getRingWidth(), height - builder.getRingWidth());
            // The corner radius is half the bitmap height, so the short sides are fully rounded
            // and a square box gives a ring close to a circle.
            canvas.drawRoundRect(f, height / 2f, height / 2f, paint);
        } catch (Exception ex) {
            // Bitmap.createBitmap throws when the width or height is 0 or less, for example when
            // bottomX is less than topX; the view then hides itself and drops the animator.
            hideView();
            animator = null;
            cutoutBitmap = null;
        }
    }

    public final void hideView() {
        setVisibility(View.GONE);
        if (animator != null) {
            animator.cancel();
        }
    }

    public void startAnimation() {
        // The animator is dropped on detach and when the bitmap fails, so it is made again here.
        if (animator == null) {
            initAnimator();
        }
        // A running animator is left alone, so repeated calls do not restart it.
        if (!animator.isRunning()) {
            setVisibility(View.VISIBLE);
            animator.start();
        }
    }

    public void endAnimation() {
        // When the animator is missing or stopped, the call does nothing and leaves visibility as
        // it was.
        if (animator != null && animator.isRunning()) {
            setVisibility(View.GONE);
            animator.cancel();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Turning to landscape or to portrait hides the view and cancels its animator; any other
        // orientation value leaves it unchanged.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            hideView();
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            hideView();
        }
    }
}
