package com.galverix.lightring.notification.cropper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.galverix.lightring.notification.cropper.cropwindow.edge.Edge;

/**
 * Shows the box the ring will take, drawn as the ring is drawn, and lets the user move it by
 * dragging inside it or resize it by dragging near a side or corner. The box is kept in the four
 * Edge coordinates. Only touch changes are reported to the listener; setCoordinate and
 * initCutoutBound only redraw.
 */
public class CropView extends View {

    // How far from a side, in px, a touch still grabs that side.
    private static final float TOUCH_SLOP = 30f;

    // Same width as the default ring (CutoutParams ringWidth).
    private static final float STROKE_WIDTH = 3f;

    private CropViewChangeListener listener = null;

    private Paint paint;

    // In circle mode a resize keeps the box square.
    private boolean fixedAspectRatio = false;

    // The sides grabbed by the current touch (null for none), or moving when the touch started
    // inside the box away from its sides.
    private Edge dragX = null;
    private Edge dragY = null;
    private boolean moving = false;
    private float lastX, lastY;

    public CropView(Context context) {
        super(context);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(STROKE_WIDTH);
        paint.setColor(Color.RED);
    }

    public void setCropViewChangedListener(CropViewChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Sets all four sides from the rect and redraws. The listener is not called.
     */
    public void initCutoutBound(RectF bound) {
        Edge.LEFT.setCoordinate(bound.left);
        Edge.TOP.setCoordinate(bound.top);
        Edge.RIGHT.setCoordinate(bound.right);
        Edge.BOTTOM.setCoordinate(bound.bottom);
        invalidate();
    }

    /**
     * A new rect from the four Edge coordinates, never null.
     */
    public RectF getCutoutBound() {
        return new RectF(Edge.LEFT.getCoordinate(), Edge.TOP.getCoordinate(),
                Edge.RIGHT.getCoordinate(), Edge.BOTTOM.getCoordinate());
    }

    /**
     * Sets one side as given, without any bound check, and redraws. The listener is not called.
     */
    public void setCoordinate(Edge edge, float coordinate) {
        edge.setCoordinate(coordinate);
        invalidate();
    }

    public void setFixedAspectRatio(boolean fixedAspectRatio) {
        this.fixedAspectRatio = fixedAspectRatio;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        RectF bound = getCutoutBound();
        // The corner radius is half the height, as CutoutView draws the ring: a square is a circle.
        float radius = (bound.bottom - bound.top) / 2f;
        canvas.drawRoundRect(bound, radius, radius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (!startDrag(x, y)) {
                    return false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (moving) {
                    move(x - lastX, y - lastY);
                } else {
                    resize(x, y);
                }
                invalidate();
                if (listener != null) {
                    listener.onCropViewChanged();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragX = null;
                dragY = null;
                moving = false;
                break;
            default:
                break;
        }

        lastX = x;
        lastY = y;
        return true;
    }

    /**
     * Picks the sides within TOUCH_SLOP of the touch, the nearer one when both are (RIGHT or
     * BOTTOM on a tie, so an empty box can grow). Without a side, a touch inside the box moves it.
     * Returns false when the touch is outside the box and its sides.
     */
    private boolean startDrag(float x, float y) {
        float left = Edge.LEFT.getCoordinate();
        float top = Edge.TOP.getCoordinate();
        float right = Edge.RIGHT.getCoordinate();
        float bottom = Edge.BOTTOM.getCoordinate();

        dragX = null;
        dragY = null;
        moving = false;

        if (y >= top - TOUCH_SLOP && y <= bottom + TOUCH_SLOP) {
            dragX = pick(x, Edge.LEFT, left, Edge.RIGHT, right);
        }
        if (x >= left - TOUCH_SLOP && x <= right + TOUCH_SLOP) {
            dragY = pick(y, Edge.TOP, top, Edge.BOTTOM, bottom);
        }

        if (dragX == null && dragY == null) {
            moving = x >= left && x <= right && y >= top && y <= bottom;
        }
        return moving || dragX != null || dragY != null;
    }

    private Edge pick(float pos, Edge first, float firstPos, Edge second, float secondPos) {
        float dFirst = Math.abs(pos - firstPos);
        float dSecond = Math.abs(pos - secondPos);
        if (dSecond <= TOUCH_SLOP && dSecond <= dFirst) {
            return second;
        } else if (dFirst <= TOUCH_SLOP) {
            return first;
        }
        return null;
    }

    /**
     * Shifts the whole box, as far as it stays inside the view.
     */
    private void move(float dx, float dy) {
        dx = Math.min(Math.max(dx, -Edge.LEFT.getCoordinate()), getWidth() - Edge.RIGHT.getCoordinate());
        dy = Math.min(Math.max(dy, -Edge.TOP.getCoordinate()), getHeight() - Edge.BOTTOM.getCoordinate());
        Edge.LEFT.setCoordinate(Edge.LEFT.getCoordinate() + dx);
        Edge.RIGHT.setCoordinate(Edge.RIGHT.getCoordinate() + dx);
        Edge.TOP.setCoordinate(Edge.TOP.getCoordinate() + dy);
        Edge.BOTTOM.setCoordinate(Edge.BOTTOM.getCoordinate() + dy);
    }

    /**
     * Puts the grabbed sides at the touch, inside the view and not past the opposite side.
     */
    private void resize(float x, float y) {
        if (dragX == Edge.LEFT) {
            Edge.LEFT.setCoordinate(Math.min(Math.max(x, 0), Edge.RIGHT.getCoordinate()));
        } else if (dragX == Edge.RIGHT) {
            Edge.RIGHT.setCoordinate(Math.min(Math.max(x, Edge.LEFT.getCoordinate()), getWidth()));
        }
        if (dragY == Edge.TOP) {
            Edge.TOP.setCoordinate(Math.min(Math.max(y, 0), Edge.BOTTOM.getCoordinate()));
        } else if (dragY == Edge.BOTTOM) {
            Edge.BOTTOM.setCoordinate(Math.min(Math.max(y, Edge.TOP.getCoordinate()), getHeight()));
        }

        if (fixedAspectRatio) {
            keepSquare();
        }
    }

    /**
     * Makes the box square with the size of the side that was dragged (the width for a corner),
     * as far as it fits in the view. The sides that were not grabbed stay where they are.
     */
    private void keepSquare() {
        float left = Edge.LEFT.getCoordinate();
        float top = Edge.TOP.getCoordinate();
        float right = Edge.RIGHT.getCoordinate();
        float bottom = Edge.BOTTOM.getCoordinate();

        float side = dragX != null ? right - left : bottom - top;
        float maxW = dragX == Edge.LEFT ? right : getWidth() - left;
        float maxH = dragY == Edge.TOP ? bottom : getHeight() - top;
        side = Math.min(side, Math.min(maxW, maxH));

        if (dragX == Edge.LEFT) {
            Edge.LEFT.setCoordinate(right - side);
        } else {
            Edge.RIGHT.setCoordinate(left + side);
        }
        if (dragY == Edge.TOP) {
            Edge.TOP.setCoordinate(bottom - side);
        } else {
            Edge.BOTTOM.setCoordinate(top + side);
        }
    }
}
