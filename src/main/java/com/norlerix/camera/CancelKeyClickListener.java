/*
 * Handles the cancel button of the new-key dialog by dismissing it, which leaves the `KeyManager`
 * mapping and its pending key code as they were.
 */
package com.norlerix.camera;

import android.app.AlertDialog;
import android.view.View;

class CancelKeyClickListener implements View.OnClickListener
{
    final KeyManager keyManager;
    final AlertDialog dialog;

    CancelKeyClickListener(KeyManager km, AlertDialog d)
    {
        keyManager = km;
        dialog = d;
    }

    @Override
    public void onClick(View v)
    {
        dialog.dismiss();
    }
}
