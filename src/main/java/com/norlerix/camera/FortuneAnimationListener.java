/*
 * Once the fortune animation ends, shows the close button with its label and puts the activity's
 * prepared `fortuneText` into the fortune view. It then attaches a `FortuneClickListener` so that
 * a click closes the activity. It reads `FortuneActivity` fields directly, so those must be set
 * before the animation finishes.
 */
package com.norlerix.camera;

import android.view.View;
import android.view.animation.Animation;

class FortuneAnimationListener implements Animation.AnimationListener
{
    final FortuneActivity activity;

    FortuneAnimationListener(FortuneActivity fa)
    {
        this.activity = fa;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // show close button and fortune text
        activity.closeButton.setText(activity.readString(R.string.wiz_txt_close));
        activity.closeButton.setVisibility(View.VISIBLE);
        activity.fortuneView.setText(activity.fortuneText);


        // react on close button click
        activity.closeButton.setOnClickListener(new FortuneClickListener(this));
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
