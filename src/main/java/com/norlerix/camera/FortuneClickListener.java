/*
 * Closes the owning `FortuneActivity` on click, reaching it through the animation listener that
 * created this handler.
 */
package com.norlerix.camera;

import android.view.View;

class FortuneClickListener implements View.OnClickListener
{
    final FortuneAnimationListener parent;

    FortuneClickListener(FortuneAnimationListener parent)
    {
        this.parent = parent;
    }

    @Override
    public void onClick(View view)
    {
        parent.activity.close();
    }
}
