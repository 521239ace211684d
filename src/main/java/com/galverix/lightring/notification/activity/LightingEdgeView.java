/*
 * Sweeps a diagonal gradient along the screen border that EdgeView draws. The animator moves a
 * factor from the params' start value to their end value. Each update rebuilds the edgePaint
 * shader for that factor, fades the view over the last tenth of the duration and invalidates it.
 * drawEdge then paints the alpha-only edge bitmap through that shader, and the view goes GONE when
 * the animator ends or is cancelled.
 */
package com.galverix.lightring.notification.activity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.animation.LinearInterpolator;

import com.galverix.lightring.notification.utils.LogUtils;

public class LightingEdgeView extends EdgeView implements ValueAnimator.AnimatorUpdateListener, Animator.AnimatorListener {

    public LightingEdgeView(Context context, LightingEdgeParams builder) {
        super(context, builder);
    }

    @Override
    protected void initAnimator() {
        animator = ValueAnimator.ofFloat(builder.getAnimStart(), builder.getAnimEnd());
        animator.setDuration(builder.getDuration());
        animator.setRepeatCount(builder.getRepeatCount());
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(this);
        animator.addListener(this);
    }

    @Override
    protected void updateAnim(float width, float height, float factor) {
        float x1 = factor * width;
        float y1 = factor * height;
        float x2 = x1 + width;
        float y2 = y1 + height;
        LinearGradient linearGradient = new LinearGradient(
                x1, y1, x2, y2, builder.getColors(), builder.getPositions(), Shader.TileMode.REPEAT);
        edgePaint.setShader(linearGradient);
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        try {
            // Frames are skipped when there is no edge bitmap or the view is already fully
            // transparent.
            if (edgeBitmap == null || getAlpha() <= 0) {
                return;
            }
            Object value = animator.getAnimatedValue();
            if (value != null) {
                float factor = (Float) value;
                if (lastestFactor != factor) {
                    lastestFactor = factor;
                    // Alpha stays 1 until 90% of the duration, then falls in whole-percent steps,
                    // so at 95% it is 0.5 and at or past the duration it is 0.
                    float alpha = getAlpha(animation.getCurrentPlayTime(), animation.getDuration());
                    setAlpha(alpha);
                    // Once the alpha read back from the view reaches 0, the view is hidden and the
                    // animator cancelled.
                    if (getAlpha() == 0) {
                        hideView();
                    } else {
                        updateAnim(width, height, factor);
                        // Invalidates the display-sized area stored by createBitmap.
                        invalidate(0, 0, width, height);
                    }
                }
            }
        } catch (Exception ex) {
            LogUtils.e(ex.getMessage(), ex);
        }
    }

    private float getAlpha(long currentTime, long duration) {
        float alpha = 1f;

        if (currentTime >= duration) {
            alpha = 0f;
        } else {
            int progress = (int) ((100L * currentTime) / duration);
            if (progress >= 90) {
                alpha = 1.0f - (progress - 90) / 10.0f;
            }
        }

        return alpha;
    }

    @Override
    protected void drawEdge(Canvas canvas, Paint paint) {
        try {
            if (edgeBitmap != null) {
                canvas.drawBitmap(edgeBitmap, 0, 0, paint);
            }
        } catch (Exception ex) {
            LogUtils.e(ex.getMessage(), ex);
        }
    }

    @Override
    public void onAnimationStart(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {
        setVisibility(GONE);
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        setVisibility(GONE);
    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }
}
