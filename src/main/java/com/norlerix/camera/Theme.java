package com.norlerix.camera;

import android.graphics.Color;
import android.graphics.Typeface;

/**
 * Look shared by the screens: the typeface of list labels and the colour of a selected label.
 */
public class Theme
{
    public static Typeface typeface = Typeface.DEFAULT_BOLD;
    public static int selectedColor = Color.rgb(255, 193, 7);
}
