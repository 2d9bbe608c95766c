// Stand-in for the colour picker library (com.flask.colorpicker): the picker dialog's positive-button callback.
package com.flask.colorpicker.builder;

import android.content.DialogInterface;

public interface ColorPickerClickListener {

    /** selectedColor is the picked ARGB colour; allColors are all the colours the grid offered. */
    void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors);
}
