// A small stand-in for the colour picker dialog library used by this app, written from the app's calls.
package com.flask.colorpicker.builder;

import android.content.DialogInterface;

/**
 * The picker dialog's OK button: gets the selected colour. allColors holds just that colour, as
 * this stand-in picks one colour at a time.
 */
public interface ColorPickerClickListener {
    void onClick(DialogInterface d, int selectedColor, Integer[] allColors);
}
