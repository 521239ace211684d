// A small stand-in for the colour picker dialog library used by this app, written from the app's calls.
package com.flask.colorpicker.builder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;

/**
 * Builds an AlertDialog around a {@link ColorPickerView}. OK passes the view's selected colour
 * (the initial colour until a swatch is touched) to the positive listener; Cancel calls the
 * negative listener. The wheel type and the alpha slider flag are taken but change nothing: the
 * view has one layout and its colours are opaque.
 */
public class ColorPickerDialogBuilder {

    private final Context context;
    private int titleId;
    private int initialColor;
    private int density = 12;
    private OnColorSelectedListener colorSelectedListener;
    private int positiveTextId;
    private ColorPickerClickListener positiveListener;
    private int negativeTextId;
    private DialogInterface.OnClickListener negativeListener;

    private ColorPickerDialogBuilder(Context context) {
        this.context = context;
    }

    public static ColorPickerDialogBuilder with(Context context) {
        return new ColorPickerDialogBuilder(context);
    }

    public ColorPickerDialogBuilder setTitle(int titleId) {
        this.titleId = titleId;
        return this;
    }

    public ColorPickerDialogBuilder initialColor(int initialColor) {
        this.initialColor = initialColor;
        return this;
    }

    public ColorPickerDialogBuilder wheelType(ColorPickerView.WHEEL_TYPE wheelType) {
        return this;
    }

    public ColorPickerDialogBuilder showAlphaSlider(boolean showAlphaSlider) {
        return this;
    }

    public ColorPickerDialogBuilder density(int density) {
        this.density = density;
        return this;
    }

    public ColorPickerDialogBuilder setOnColorSelectedListener(OnColorSelectedListener listener) {
        this.colorSelectedListener = listener;
        return this;
    }

    public ColorPickerDialogBuilder setPositiveButton(int textId, ColorPickerClickListener listener) {
        this.positiveTextId = textId;
        this.positiveListener = listener;
        return this;
    }

    public ColorPickerDialogBuilder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
        this.negativeTextId = textId;
        this.negativeListener = listener;
        return this;
    }

    public AlertDialog build() {
        final ColorPickerView pickerView = new ColorPickerView(context, density, initialColor);
        pickerView.setOnColorSelectedListener(colorSelectedListener);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (titleId != 0) {
            builder.setTitle(titleId);
        }
        builder.setView(pickerView);
        if (positiveListener != null) {
            builder.setPositiveButton(positiveTextId, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    int selected = pickerView.getSelectedColor();
                    positiveListener.onClick(dialog, selected, new Integer[] { selected });
                }
            });
        }
        if (negativeListener != null) {
            builder.setNegativeButton(negativeTextId, negativeListener);
        }
        return builder.create();
    }
}
