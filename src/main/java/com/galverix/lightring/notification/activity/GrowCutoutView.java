/*
 * Draws the cutout bitmap from CutoutView unchanged with the paint it is given. It builds no
 * animator and ignores shader and repeat updates, so the cutout stays fixed.
 */
package com.galverix.lightring.notification.activity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.galverix.lightring.notification.utils.LogUtils;

public class GrowCutoutView extends CutoutView {
    public GrowCutoutView(Context context, CutoutParams builder) {
        super(context, builder);
    }

    /**
     * No animator is created, and updateAnim has no shader to move.
     */
    @Override
    protected void initAnimator() {
    }

    @Override
    protected void updateAnim(float width, float height, float factor) {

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
	public void updateAnimatorRepeateCount(boolean isCancel)
	{
		//donothing
	}
}
