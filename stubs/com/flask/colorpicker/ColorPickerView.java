// A small stand-in for the colour picker dialog library used by this app, written from the app's calls.
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A grid of {@code density} swatches, hues spread evenly around the colour circle at full
 * saturation and value. Touching a swatch selects it: the listener is told and the swatch gets a
 * ring. The selected colour starts as the initial colour, which is ringed when it is one of the
 * swatches.
 */
public class ColorPickerView extends View {

    /**
     * How the colours are laid out. This stand-in has one layout, the grid, for every type.
     */
    public enum WHEEL_TYPE {
        FLOWER
    }

    private final int[] colors;
    private final int columns;
    private int selectedColor;
    private OnColorSelectedListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ColorPickerView(Context context, int density, int initialColor) {
        super(context);
        colors = new int[density];
        for (int i = 0; i < density; i++) {
            colors[i] = Color.HSVToColor(new float[] { 360f * i / density, 1f, 1f });
        }
        columns = (int) Math.ceil(Math.sqrt(density));
        selectedColor = initialColor;
    }

    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
        this.listener = listener;
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    private int rows() {
        return (colors.length + columns - 1) / columns;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each swatch is a square cell; 56dp wide when the parent leaves the width open.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            width = (int) (columns * 56 * getResources().getDisplayMetrics().density);
        }
        int height = resolveSize(rows() * (width / columns), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = (float) getWidth() / columns;
        for (int i = 0; i < colors.length; i++) {
            float cx = (i % columns + 0.5f) * cell;
            float cy = (i / columns + 0.5f) * cell;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(colors[i]);
            canvas.drawCircle(cx, cy, cell * 0.38f, paint);
            if (colors[i] == selectedColor) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(cell * 0.06f);
                paint.setColor(Color.DKGRAY);
                canvas.drawCircle(cx, cy, cell * 0.46f, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && getWidth() > 0) {
            float cell = (float) getWidth() / columns;
            int column = (int) (event.getX() / cell);
            int index = (int) (event.getY() / cell) * columns + column;
            if (event.getX() >= 0 && event.getY() >= 0 && column < columns && index < colors.length) {
                selectedColor = colors[index];
                invalidate();
                if (listener != null) {
                    listener.onColorSelected(selectedColor);
                }
            }
        }
        return true;
    }
}
