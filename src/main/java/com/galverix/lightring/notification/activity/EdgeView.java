/*
 * Draws a glowing border around the whole screen, with optional rounded-corner masks, and leaves
 * the animator and the per-frame shader to subclasses. When the view gets a size, createBitmap
 * reads the display metrics and paints the border strips into an alpha-only edge bitmap and the
 * corner shapes into a corner bitmap. onDraw draws the edge bitmap through edgePaint, whose shader
 * the subclass's updateAnim keeps moving, then lays the corner bitmap on top. Window visibility,
 * detach, orientation changes and hideView start or cancel the shared animator, and detach drops
 * it, so startAnimation must rebuild it.
 */
package com.galverix.lightring.notification.activity;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.galverix.lightring.notification.utils.CommonUtils;
import com.galverix.lightring.notification.utils.LogUtils;

public abstract class EdgeView extends View {

    /**
     * Alpha-only mask of the border strips; the shader on edgePaint supplies its color. It is null
     * when the view has no size, after detach, or when building fails.
     */
    protected Bitmap edgeBitmap;
    /**
     * Alpha-only mask of the corner shapes, drawn last so it covers the border at the screen
     * corners; null unless the params ask for corners.
     */
    protected Bitmap cornerBitmap;
    protected Paint edgePaint;
    protected Paint cornerPaint;
    /**
     * Display size in pixels set by createBitmap, not the view's own measured size.
     */
    protected int width;
    protected int height;
    protected ValueAnimator animator;
    /**
     * Last animator value applied. The starting -999 lies outside the default range of -2.5 to
     * 5.0, so the first frame is never skipped as a repeat.
     */
    protected float lastestFactor;
    protected boolean needCreateEdge;
    protected LightingEdgeParams builder;

    public EdgeView(Context context, LightingEdgeParams builder) {
        super(context);
        this.builder = builder;
        this.needCreateEdge = true;
        // Runs before the subclass constructor body, so initAnimator may use only builder, which
        // is already assigned above, and not fields the subclass sets itself.
        initAnimator();
        edgePaint = new Paint();
        edgePaint.setAntiAlias(true);
        cornerPaint = new Paint();
        cornerPaint.setAntiAlias(true);
        cornerPaint.setColor(builder.getCornerColor());
        lastestFactor = -999;
    }

    protected abstract void initAnimator();

    protected abstract void updateAnim(float width, float height, float factor);

    protected abstract void drawEdge(Canvas canvas, Paint paint);

    /**
     * Fills the area between each screen corner and a curve so the corner looks rounded. A corner
     * whose flag is off gets radius 0, its path collapses to a point and nothing is drawn. With
     * edgeWidth 3 and radius 10, the top-left shape runs from (3,3) to (13,3), curves to (3,13)
     * and closes at (3,3).
     */
    protected void drawCorners(Canvas canvas, Paint paint, int width, int height, float edgeWidth, float cornerRadius) {
        // top left corner
        float radius = this.builder.isTopLeft() ? cornerRadius : 0;
        Path p1 = new Path();
        p1.moveTo(edgeWidth, edgeWidth);
        p1.lineTo(edgeWidth + radius, edgeWidth);
        // The first control point equals the start and the second equals the corner, so the curve
        // bows toward the corner point.
        p1.cubicTo(edgeWidth + radius, edgeWidth, edgeWidth, edgeWidth, edgeWidth, edgeWidth + radius);
        p1.lineTo(edgeWidth, edgeWidth);
        canvas.drawPath(p1, paint);
        // top right corner
        radius = this.builder.isTopRight() ? cornerRadius : 0;
        Path p2 = new Path();
        p2.moveTo(width - edgeWidth, edgeWidth);
        p2.lineTo(width - edgeWidth, edgeWidth + radius );
        p2.cubicTo(width - edgeWidth, edgeWidth + radius, width - edgeWidth, edgeWidth, width - edgeWidth - radius, edgeWidth);
        p2.lineTo(width - edgeWidth - radius, edgeWidth);
        canvas.drawPath(p2, paint);
        // bottom left corner
        radius = this.builder.isBottomLeft() ? cornerRadius : 0;
        Path p3 = new Path();
        p3.moveTo(edgeWidth, height - edgeWidth);
        p3.lineTo(edgeWidth, height - radius - edgeWidth);
        p3.cubicTo(edgeWidth, height - radius - edgeWidth, edgeWidth, height - edgeWidth, edgeWidth + radius, height - edgeWidth);
        p3.lineTo(edgeWidth + radius, height - edgeWidth);
        canvas.drawPath(p3, paint);
        // bottom right corner
        radius = this.builder.isBottomRight() ? cornerRadius : 0;
        Path p4 = new Path();
        p4.moveTo(width - edgeWidth, height - edgeWidth);
        p4.lineTo(width - edgeWidth, height - radius - edgeWidth);
        p4.cubicTo(width - edgeWidth, height - radius - edgeWidth, width - edgeWidth, height - edgeWidth, width - edgeWidth - radius, height - edgeWidth);
        p4.lineTo(width - edgeWidth - radius, height - edgeWidth);
        canvas.drawPath(p4, paint);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // clear resource
        hideView();
        animator = null;
        edgeBitmap = null;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        try {
            // draw edge
            drawEdge(canvas, edgePaint);
            // draw corner
            if (cornerBitmap != null) {
                canvas.drawBitmap(cornerBitmap, 0, 0, cornerPaint);
            }
        } catch (Exception ex) {
            LogUtils.e(ex.getMessage(), ex);
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        switch (visibility) {
            case VISIBLE:
                // restart animator
                if (animator != null) {
                    animator.start();
                }
                break;
            case GONE:
            case INVISIBLE:
                if (animator != null && animator.isRunning() && animator.isStarted()) {
                    animator.cancel();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Acts only when o is null; the bit of value 4 in flags forces factor to 0 before the subclass
     * rebuilds its shader, and other flags pass factor through.
     */
    protected void updateScreenSize(EdgeView view, float width, float height, float factor, int flags, Object o) {
        if (o == null) {
            // bit 4 resets the factor
            if ((flags & 4) != 0) {
                factor = 0f;
            }
            view.updateAnim(width, height, factor);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        try {
            super.onSizeChanged(w, h, oldw, oldh);
            // Resets the gradient to factor 0 for the new size before any frame is drawn.
            updateScreenSize(this, w, h, 0f, 4, null);
            if (h > 0 && w > 0) {
                createBitmap();
            } else {
                edgeBitmap = null;
            }
        } catch (Exception ex) {
            LogUtils.e(ex.getMessage(), ex);
        }
    }

    private void createBitmap() {
        try {
            WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            // With on-screen navigation keys and overNavigation set, the real metrics include the
            // navigation bar, so the border reaches the physical screen bottom.
            if (CommonUtils.hasSoftKeys(getContext()) && this.builder.isOverNavigation()) {
                DisplayMetrics realDisplayMetrics = new DisplayMetrics();
                display.getRealMetrics(realDisplayMetrics);
                this.height = realDisplayMetrics.heightPixels;
                this.width = realDisplayMetrics.widthPixels;
            } else {
                DisplayMetrics displayMetrics = new DisplayMetrics();
                display.getMetrics(displayMetrics);

                this.height = displayMetrics.heightPixels;
                this.width = displayMetrics.widthPixels;
            }
			// create bg
            if (needCreateEdge) {
                this.edgeBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8);
                Canvas bmpCanvas = new Canvas(edgeBitmap);
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                float edgeWidth = this.builder.getEdgeWidth();
                // top edge
                bmpCanvas.drawRect(0, 0, width, edgeWidth, paint);
                // bottom edge
                bmpCanvas.drawRect(0, height - edgeWidth, width, height, paint);
                // left edge
                bmpCanvas.drawRect(0, edgeWidth, edgeWidth, height - edgeWidth, paint);
                // right edge
                bmpCanvas.drawRect((width - edgeWidth), edgeWidth, width, height - edgeWidth, paint);
                // corners
                if (this.builder.isShowCorner()) {
                    // Offset by edgeWidth, these shapes round the inner side of the border.
                    drawCorners(bmpCanvas, paint, width, height, edgeWidth, this.builder.getCornerRadius());
                }
            } else {
                this.edgeBitmap = null;
            }

            // create corner
            if (this.builder.isShowCorner()) {
                this.cornerBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8);
                Canvas cornerBmpCanvas = new Canvas(this.cornerBitmap);
                // Offset 0 puts these shapes at the very screen corners.
                drawCorners(cornerBmpCanvas, cornerPaint, width, height, 0, this.builder.getCornerRadius());
            } else {
                this.cornerBitmap = null;
            }
        } catch (Exception e) {
            // Any failure hides the view and releases the animator and both bitmaps; the bitmaps
            // come back only when createBitmap runs again.
            hideView();
            animator = null;
            edgeBitmap = null;
            cornerBitmap = null;
        }
    }

    public final void hideView() {
        this.setVisibility(View.GONE);
        if (animator != null) {
            animator.cancel();
        }
    }

    public void startAnimation() {
        // The animator is dropped on detach and when the bitmap fails, so it is made again here.
        if (animator == null) {
            initAnimator();
        }
        if (!animator.isRunning()) {
            this.setVisibility(View.VISIBLE);
            animator.start();
        }
    }

    public void endAnimation() {
        if (animator != null && animator.isRunning()) {
            this.setVisibility(View.GONE);
            animator.cancel();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Both orientation switches hide the view, because its bitmaps were sized from the old
        // display metrics; other orientation values leave it showing.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            hideView();
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            hideView();
        }
    }
}
