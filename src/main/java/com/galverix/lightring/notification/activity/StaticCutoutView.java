/*
 * A cutout view with no animation: the animator hooks and the repeat-count update do nothing.
 * Drawing only paints the cutout bitmap at the view's origin.
 */
package com.galverix.lightring.notification.activity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.galverix.lightring.notification.utils.LogUtils;

public class StaticCutoutView extends CutoutView {

	public StaticCutoutView(Context context, CutoutParams builder) {
		super(context, builder);
	}

	@Override
	protected void initAnimator() {

	}

	@Override
	protected void updateAnim(float w, float h, float factor) {

	}

	@Override
	protected void drawCutout(Canvas canvas, Paint paint) {
		try {
			// Nothing is drawn while the bitmap is null, and any drawing exception is logged
			// instead of thrown.
			if (cutoutBitmap != null) {
				cutoutPaint.setColor(builder.getInitColors()[0]);
				canvas.drawBitmap(cutoutBitmap, 0, 0, paint);
			}
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
	}

	@Override
	public void updateAnimatorRepeateCount(boolean isCancel) {
	}
}
