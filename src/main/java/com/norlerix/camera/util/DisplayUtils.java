package com.norlerix.camera.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public class DisplayUtils
{
    public static float dpToPx(float dp, Context c)
    {
        return dp * c.getResources().getDisplayMetrics().density;
    }

    /**
     * Shows the view, or hides it: gone takes it out of the layout, otherwise it keeps its space.
     */
    public static void setViewVisibility(int id, Activity a, boolean visible, boolean gone)
    {
        View v = a.findViewById(id);

        if (v != null)
            v.setVisibility(visible ? View.VISIBLE : (gone ? View.GONE : View.INVISIBLE));
    }

    /**
     * Shows the button, marked as selected or not, and enables it or not.
     */
    public static void setupButton(int id, Activity a, boolean selected, boolean enabled)
    {
        View v = a.findViewById(id);

        v.setVisibility(View.VISIBLE);
        v.setSelected(selected);
        v.setEnabled(enabled);
    }
}
