/*
 * Sweeps a diagonal gradient across a cutout bitmap held by CutoutView and fades it out near the
 * end of each run. initAnimator builds a linear animator from the params' start value to their end
 * value, repeating forever when persist is set. Each update turns the animated value into a new
 * shader on cutoutPaint and sets the view's alpha from the time within the current run. The end
 * and cancel callbacks make the view GONE.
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

public class FlashCutoutView extends CutoutView implements ValueAnimator.AnimatorUpdateListener, Animator.AnimatorListener {

    public FlashCutoutView(Context context, CutoutParams builder) {
        super(context, builder);
    }

    @Override
    protected void initAnimator() {
        animator = ValueAnimator.ofFloat(builder.getAnimStart(), builder.getAnimEnd());
        animator.setDuration(builder.getDuration());
		animator.setRepeatCount(builder.getIsPersist()?ValueAnimator.INFINITE:builder.getRepeatCount());
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(this);
        animator.addListener(this);
    }

    @Override
    protected void updateAnim(float width, float height, float factor) {
        // With width 1080, height 2340 and factor 0.5, the gradient runs from (540,1170) to
        // (1620,3510); REPEAT tiles it over the rest of the view.
        float x1 = factor * width;
        float y1 = factor * height;
        float x2 = x1 + width;
        float y2 = y1 + height;
        LinearGradient linearGradient = new LinearGradient(
                x1, y1, x2, y2, builder.getColors(), builder.getPositions(), Shader.TileMode.REPEAT);
        cutoutPaint.setShader(linearGradient);
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        try {
            // Frames are skipped while there is no bitmap or the view is fully transparent.
            if (cutoutBitmap == null || getAlpha() <= 0) {
                return;
            }
            Object value = animator.getAnimatedValue();
            if (value != null) {
                float factor = (Float) value;
                if (lastestFactor != factor) {
                    lastestFactor = factor;
                    // The time within the current run, so every repeat fades out again.
                    float alpha = getAlpha((long) (animation.getAnimatedFraction() * animation.getDuration()), animation.getDuration());
                    setAlpha(alpha);
                    // In persistent mode the sweep keeps updating even at alpha 0; otherwise alpha
                    // 0 hides the view and cancels the animator.
                    if (builder.getIsPersist() || alpha != 0)
                    {
                        updateAnim(width, height, factor);
                        invalidate();
                    }
					else
                    {
                        hideView();
                    }
                }
            }
        } catch (Exception ex) {
            LogUtils.e(ex.getMessage(), ex);
        }
    }

    /**
     * Keeps full opacity for the first 90%, then fades linearly in whole-percent steps. At or past
     * the duration it returns 0 before dividing, which also covers a duration of 0. Example:
     * duration 7000 and time 6650 give progress 95 and alpha 0.5.
     */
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
    protected void drawCutout(Canvas canvas, Paint paint) {
        try {
            if (cutoutBitmap != null) {
                canvas.drawBitmap(cutoutBitmap, 0, 0, paint);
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

	@Override
	public void updateAnimatorRepeateCount(boolean isCancel)
	{
		// Reapplies the settings to the existing animator, so its listeners stay attached.
		animator.setDuration(builder.getDuration());
        animator.setRepeatCount(builder.getIsPersist() ? ValueAnimator.INFINITE : builder.getRepeatCount());
        if(isCancel)
		{
			try
            {
			    hideView();
            }
			catch(Exception e)
			{
				//do nothing
			}
		}
	}
	
}
