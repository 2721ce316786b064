/*
 * Forwards clicks on the overlay background to `dismissIfAllowed`, which hides the panel only when
 * `dismissable` is set.
 */
package com.norlerix.camera;

import android.view.View;

class PanelClickListener implements View.OnClickListener
{
    final OverlayPanel panel;

    PanelClickListener(OverlayPanel p)
    {
        panel = p;
    }

    @Override
    public void onClick(View v)
    {
        // close panel when touched
        panel.dismissIfAllowed();
    }
}
