package com.norlerix.camera;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

/**
 * Lists the remote and monopod keys with their actions. Pressing a key opens KeyManager's dialog
 * to map it; the mapping is saved for the camera screen.
 */
public class ButtonsManagerActivity extends Activity
{
    // the one preference that holds KeyManager.saveAsString
    static final String KEY_MAPPING = "key_mapping";

    KeyManager keyManager;
    InfoPanel infoPanel;


    /**
     * A KeyManager of the activity, with the saved mapping loaded.
     */
    static KeyManager loadKeyManager(Activity a)
    {
        KeyManager km = new KeyManager(a);
        km.loadFromString(PreferenceManager.getDefaultSharedPreferences(a).getString(KEY_MAPPING, ""));
        return km;
    }

    protected int getLayoutId()
    {
        return R.layout.activity_buttons_manager;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());

        keyManager = loadKeyManager(this);
        infoPanel = new InfoPanel(this, findViewById(R.id.key_list));
        refreshKeyList();
    }

    /**
     * Shows the mapping and saves it.
     */
    public void refreshKeyList()
    {
        infoPanel.clear();

        for (int i = 0; i < keyManager.keys.size(); i++)
        {
            KeyMapping km = (KeyMapping) keyManager.keys.get(i);
            infoPanel.addItem(i, keyManager.getKeyName(km.keyCode), keyManager.getActionName(km.action), i % 2 == 0);
        }

        infoPanel.render();

        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putString(KEY_MAPPING, keyManager.saveAsString()).apply();
    }

    /**
     * Any key but Back opens the dialog that maps it.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
            return super.onKeyDown(keyCode, event);

        keyManager.onUnknownKey(keyCode);
        return true;
    }
}
