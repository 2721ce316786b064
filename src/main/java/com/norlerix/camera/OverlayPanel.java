package com.norlerix.camera;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.norlerix.camera.util.DisplayUtils;

public class OverlayPanel
{
    public int selectedIndex = 0;
    public String title = "";
    public boolean dismissable = true;

    Activity activity = null;

    public RelativeLayout overlayView;          // half transparent background to fill whole screen
    public LinearLayout dialogView;             // panel that hold content view


    /**
     * The activity layout must contain panel_overlay and panel_dialog. Without the overlay view,
     * assigning the click listener throws.
     */
    public OverlayPanel(Activity a)
    {
        activity = a;

        // grab views from layout
        overlayView = activity.findViewById(R.id.panel_overlay);
        dialogView = activity.findViewById(R.id.panel_dialog);

        // assign click handler
        overlayView.setOnClickListener(new PanelClickListener(this));
    }


    /**
     * Called on any touch of the overlay background. Nothing happens while dismissable is false.
     */
    final void dismissIfAllowed()
    {
        // dismiss overlay when touched anywhere ?
        if (dismissable)
            hide();
    }


    public void hide()
    {
        // animate menu view drop out
        Animation aniSlideOut = AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.menu_out);

        // The overlay is not hidden here. PanelAnimationListener hides it once this slide-out
        // animation ends.
        dialogView.startAnimation(aniSlideOut);

        // remove overlay as soon as animation ends
        aniSlideOut.setAnimationListener(new PanelAnimationListener(this));
    }


    public void show(int newIndex)
    {
        // Stored before the panel is shown. This class never reads it again.
        selectedIndex = newIndex;

        // show overlay layout
        DisplayUtils.setViewVisibility(R.id.panel_overlay, activity, true, false);

        // animate menu drop down
        Animation aniSlideIn = AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.menu_in);
        dialogView.startAnimation(aniSlideIn);
    }


    public void setContent(int layoutID)
    {
        // create view based on given layout
        View v;

        LayoutInflater li = activity.getLayoutInflater();
        v = li.inflate(layoutID, null);

        // put created view into overlay layout
        dialogView.setVisibility(View.INVISIBLE);
        // Old content is always removed, so the dialog holds exactly one inflated view. It stays
        // invisible while the views are swapped.
        dialogView.removeAllViews();
        dialogView.addView(v);
        dialogView.setVisibility(View.VISIBLE);
    }
}
