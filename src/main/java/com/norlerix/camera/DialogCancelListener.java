/*
 * Dialog button handler that cancels the dialog reporting the click, whichever button index `i`
 * was pressed.
 */
package com.norlerix.camera;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnClickListener
{
    final ButtonsManagerActivity activity;

    DialogCancelListener(ButtonsManagerActivity a)
    {
        this.activity = a;
    }


    @Override
    public void onClick(DialogInterface dialog, int i)
    {
        dialog.cancel();
    }
}
