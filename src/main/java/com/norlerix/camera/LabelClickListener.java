/*
 * Click handler that toggles a LabelCollapser between its collapsed and expanded text.
 */
package com.norlerix.camera;

import android.view.View;

class LabelClickListener implements View.OnClickListener
{
    final LabelCollapser collapser;

    LabelClickListener(LabelCollapser c)
    {
        collapser = c;
    }

    /**
     * Flips the text between collapsed and expanded.
     */
    @Override
    public void onClick(View v)
    {
        // The flag changes before updateText so the redraw uses the new state.
        collapser.expanded = !collapser.expanded;
        collapser.updateText();
    }
}
