/*
 * Click handler that starts the `CameraRating` online submission through `submitOnline` on each
 * click.
 */
package com.norlerix.camera;

import android.view.View;

class RatingClickListener implements View.OnClickListener
{
    final CameraRating rating;

    RatingClickListener(CameraRating r)
    {
        this.rating = r;
    }

    @Override
    public void onClick(View v)
    {
        rating.submitOnline();
    }
}
