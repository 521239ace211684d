/*
 * Fades an edge bitmap in and out on a repeating 0-to-1 animator, with this view as both its
 * update and lifecycle listener. Each animator tick stores the value, recolors edgePaint through
 * updateAnim and invalidates the view. Each repeat bumps blinkCount so that two-color setups swap
 * colors between passes, and the view hides itself when the animator ends or is cancelled.
 */
package com.galverix.lightring.notification.activity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.galverix.lightring.notification.utils.LogUtils;

public class BlinkEdgeView extends EdgeView implements ValueAnimator.AnimatorUpdateListener, Animator.AnimatorListener {

    /**
     * Counts animator repeats (half-cycles); updateScreenSize resets it and updateAnim reads it to
     * pick the color.
     */
    private int blinkCount = 0;

    public BlinkEdgeView(Context context, LightingEdgeParams builder) {
        super(context, builder);
    }

    @Override
    protected void initAnimator() {
        this.animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(500);
        int repeatCount = builder.getDuration() / 500;
        // The repeat count is forced odd so the run has an even number of 500 ms passes, and the
        // last pass, played in REVERSE mode, ends at 0. Example: a 3000 ms duration gives 6,
        // bumped to 7, so 8 passes end fully faded out.
        repeatCount = repeatCount % 2 == 1 ? repeatCount : repeatCount + 1;
        animator.setRepeatCount(repeatCount);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.setInterpolator(new LinearInterpolator());

        animator.addUpdateListener(this);
        animator.addListener(this);
    }

    @Override
    protected void updateAnim(float width, float height, float value) {
        if (builder.getInitColors().length > 1) {
            // An odd blinkCount takes the first color and an even one the second, so a pulse fades
            // in with one color and fades out with the other.
            if (blinkCount % 2 == 1) {
                edgePaint.setColor(builder.getInitColors()[0]);
            } else {
                edgePaint.setColor(builder.getInitColors()[1]);
            }
        } else {
            edgePaint.setColor(builder.getInitColors()[0]);
        }
        // Maps the 0..1 animated value to paint alpha; 0.5 gives 127.
        int alpha = (int) (255 * value);
        edgePaint.setAlpha(alpha);
    }

    @Override
    protected void updateScreenSize(EdgeView view, float width, float height, float factor, int flags, Object o) {
        if (o == null) {
            if (lastestFactor < 0) {
                lastestFactor = 0;
            }
            blinkCount = 0;
            view.updateAnim(width, height, factor);
        }
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        try {
            if (edgeBitmap != null) {
                Object obj = this.animator.getAnimatedValue();
                if (obj != null) {
                    float value = (float) obj;
                    // Skips recoloring and invalidating when the value has not moved since the
                    // last tick.
                    if (lastestFactor != value) {
                        lastestFactor = value;
                        updateAnim(width, height, value);
                        this.invalidate(0, 0, width, height);
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.e(e.getMessage(), e);
        }
    }

    @Override
    protected void drawEdge(Canvas canvas, Paint paint) {
        try {
            if (edgeBitmap != null) {
                canvas.drawBitmap(edgeBitmap, 0, 0, paint);
            }
        } catch (Exception e) {
            LogUtils.e(e.getMessage(), e);
        }
    }

    @Override
    public void onAnimationStart(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {
        setVisibility(View.GONE);
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
        blinkCount++;
    }
}
