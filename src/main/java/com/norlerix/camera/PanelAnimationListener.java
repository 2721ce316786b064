/*
 * Once the overlay's slide-out animation ends, removes the overlay layout through `DisplayUtils`.
 * `OverlayPanel.hide` attaches this listener so the panel stays on screen while the animation
 * plays.
 */
package com.norlerix.camera;

import android.view.animation.Animation;

import com.norlerix.camera.util.DisplayUtils;

class PanelAnimationListener implements Animation.AnimationListener
{
    final OverlayPanel panel;

    PanelAnimationListener(OverlayPanel p)
    {
        panel = p;
    }

    @Override
    public void onAnimationEnd(Animation animation)
    {
        // finaly remove overlay layout
        DisplayUtils.setViewVisibility(R.id.panel_overlay, panel.activity, false, true);
    }

    @Override
    public void onAnimationRepeat(Animation animation)
    {
    }

    @Override
    public void onAnimationStart(Animation animation)
    {
    }
}
