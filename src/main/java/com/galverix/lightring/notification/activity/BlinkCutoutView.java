/*
 * Animated cutout overlay that fades its bitmap in and out, switching between the first two
 * configured colors each time the fade changes direction. A one-second 0-to-1 animator in REVERSE
 * mode feeds onAnimationUpdate, which recolors the paint through updateAnim and redraws. The
 * repeat count comes from the configured duration, and the view hides itself when the animation
 * ends or is cancelled.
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

public class BlinkCutoutView extends CutoutView implements 
	ValueAnimator.AnimatorUpdateListener, Animator.AnimatorListener{
	
	
	private int repeatCount ;
	/**
	 * Phase of the blink, 0 or 1; 1 selects the first color and 0 the second.
	 */
	private int blinkFormat ;
	
	public BlinkCutoutView(Context context, CutoutParams builder) {
		super(context, builder);
	}	

	@Override
	protected void initAnimator() {
		animator = ValueAnimator.ofFloat(0.0f, 1.0f);
		animator.setDuration(1000);
		
		// For a duration of 4000 this gives 4, raised to 5 below, so six one-second passes run in
		// all.
		this.repeatCount = builder.getDuration() / 1000;
		
		// an odd repeat count makes the reversing animation end faded out
		this.repeatCount = this.repeatCount % 2 == 1 ? this.repeatCount
				: this.repeatCount + 1;
		// A persistent cutout repeats forever and so never reaches onAnimationEnd.
		animator.setRepeatCount((builder.getIsPersist()) ? ValueAnimator.INFINITE : this.repeatCount);
		animator.setRepeatMode(ValueAnimator.REVERSE);
		animator.setInterpolator(new LinearInterpolator());
		
		animator.addUpdateListener(this);
		animator.addListener(this);
	}

	@Override
	protected void updateAnim(float inWidth, float inHeight, float inFactor)

	{
		// With one color the blink phase is ignored.
		if (builder.getInitColors().length > 1) {
			if ((blinkFormat % 2) == 1) {
				cutoutPaint.setColor(builder.getInitColors()[0]);
			} else {
				cutoutPaint.setColor(builder.getInitColors()[1]);
			}
		} else {
			cutoutPaint.setColor(builder.getInitColors()[0]);
		}

		// Alpha follows the animated value, so a factor of 0.5 gives 127.
		cutoutPaint.setAlpha((int) (255 * inFactor));
	}

	/**
	 * Acts only when o is null: clamps a negative lastestFactor to 0, resets the phase to the
	 * second color and recolors the given view.
	 */
	protected void updateScreenSize(EdgeView view, float inWidth, float inHeight, float factor, int flags, Object o) 
	{
		if(o == null)
		{
			if(lastestFactor<0.0f){
				lastestFactor = 0.0f;
			}
			blinkFormat = 0;
			view.updateAnim(inWidth, inHeight, factor);
		}
	}
	

	@Override
	public void onAnimationStart(Animator inAnimation) {
	}

	@Override
	public void onAnimationEnd(Animator inAnimation) {	
		setVisibility(View.GONE);		
	}

	@Override
	public void onAnimationCancel(Animator inAnimation) {	
		setVisibility(View.GONE);		
	}

	@Override
	public void onAnimationRepeat(Animator inAnimation) {
		// The phase flips on every repeat, that is, at each turn of the reversing fade.
		blinkFormat++;
		blinkFormat = blinkFormat % 2;
	}

	@Override
	public void onAnimationUpdate(ValueAnimator inAnimation) {
		try {
			if (null == cutoutBitmap) {
				return;
			}
			Object val = animator.getAnimatedValue();

			if (val != null) {
				float factor = (Float) val;
				// Skips recoloring and redrawing when the value equals the last frame's.
				if (lastestFactor != factor) {
					lastestFactor = factor;
					updateAnim(width, height, factor);
					invalidate();
				}
			}

		} catch (Exception ex) {
			LogUtils.e(ex.getMessage(), ex);
		}
	}

	/**
	 * Draws the bitmap at the origin with the paint colored by updateAnim; nothing is drawn before
	 * the bitmap exists.
	 */
	@Override
	protected void drawCutout(Canvas inCanvas, Paint inPaint) 
	{
		try {
			if (null == cutoutBitmap) {
				return;
			}
			inCanvas.drawBitmap(cutoutBitmap, 0, 0, inPaint);

		} catch (Exception ex) {
			LogUtils.e(ex.getMessage(), ex);
		}
	}

	@Override
	public void updateAnimatorRepeateCount(boolean isCancel)
	{	
		this.repeatCount = builder.getDuration() / 1000;
		this.repeatCount = this.repeatCount % 2 == 1 ? this.repeatCount
				: this.repeatCount + 1;
		animator.setRepeatCount((builder.getIsPersist()) ? ValueAnimator.INFINITE : this.repeatCount);		
		if(isCancel){
			try{
				this.hideView();
			}
			catch(Exception ex){}
		}			
	}
}
