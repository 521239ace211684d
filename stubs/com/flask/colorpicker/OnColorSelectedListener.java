// A small stand-in for the colour picker dialog library used by this app, written from the app's calls.
package com.flask.colorpicker;

/**
 * Told the colour the user has just touched in a {@link ColorPickerView}.
 */
public interface OnColorSelectedListener {
    void onColorSelected(int selectedColor);
}
