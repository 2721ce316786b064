/*
 * Stores the action chosen in the new-key dialog for the `KeyManager`'s pending key code. It then
 * refreshes the parent's key list and closes the dialog.
 */
package com.norlerix.camera;

import android.app.AlertDialog;
import android.view.View;

class RememberClickListener implements View.OnClickListener
{
    final KeyManager keyManager;
    final AlertDialog dialog;

    RememberClickListener(KeyManager km, AlertDialog d)
    {
        keyManager = km;
        dialog = d;
    }

    @Override
    public void onClick(View v)
    {
        // The spinner position equals the action ID, because `actionNames` is filled in ID order
        // from 0 to 7.
        int selIndex = keyManager.actionSpinner.getSelectedItemPosition();

        // update internal list or add key
        keyManager.updateKey(keyManager.pendingKeyCode, selIndex);

        // update current view
        keyManager.refreshParent();

        // finaly close prompt
        dialog.dismiss();
    }
}
