package com.norlerix.camera;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps key codes to action IDs for one activity. Through updateKey each code appears at most
 * once. addKey alone does not prevent duplicates.
 */
public class KeyManager
{
    public List keys = new ArrayList();
    public List actionNames = new ArrayList();

    // parent activity
    private Activity activity = null;
    public int pendingKeyCode = -1;


    public int lastCode = -1;


    // spinner with action list
    Spinner actionSpinner = null;


    public KeyManager(Activity a)
    {
        activity = a;

        logMessage("KeyManager - Constructor");

        // fill action names
        int a1;

        // Eight names for action IDs 0 to 7, in ID order, so a spinner position equals an action
        // ID. RememberClickListener depends on this order.
        for(a1=0; a1 <= 7; a1++)
        {
            actionNames.add(getActionName(a1));
        }
    }


    /**
     * Sets text to suitable view (or sub-view)
     *
     * @param  viewID    unique id of TextView control
     * @param  text      text to be displayed
     * @param  view parent object to search for TextView
     */
    private void setViewText(int viewID, String text, View view)
    {
        TextView tv = view.findViewById(viewID);

        if (tv != null)
            tv.setText(text);
    }


    /**
     * Appends without looking for an existing entry, so callers go through updateKey to avoid
     * duplicates. Returns the new count, or -1 when keyCode is -1.
     */
    private int addKey(int keyCode, int actionID)
    {
        // add new key and related action to the list
        // return current count of keys
        // return -1 when not added

        int result = -1;

        logMessage(String.format("addKey(code: %d, act: %d)", keyCode, actionID));


        if (keyCode != -1)
        {
            KeyMapping km = new KeyMapping();

            km.label = "Key" + Integer.toString(keyCode);
            km.action = actionID;
            km.keyCode = keyCode;


            // add to internal list
            keys.add(km);

            result = keys.size();
        }

        return result;
    }


    private void logMessage(String s)
    {
        Log.d("SAS-KeyManager", s);
    }


    /**
     * For a mapped key, the dialog preselects its current action and hides the title and help. An
     * unmapped key defaults to action 1.
     */
    private void showNewKeyDialog(int code)
    {
        // prepare base custom view
        LayoutInflater li = LayoutInflater.from(activity);
        View keyView = li.inflate(R.layout.dialog_new_key_found, null);

        // create dialog with custom view
        AlertDialog dialog = new AlertDialog.Builder(activity).create();
        dialog.setView(keyView);


        int defaultAction = 1;
        boolean foundInList = hasKey(code);

        if (foundInList)
        {
            int index = indexOfKey(code);

            // get key object and grab assigned action
            KeyMapping km = (KeyMapping)keys.get(index);

            defaultAction = km.action;

            // hide item choise panel
            keyView.findViewById(R.id.ak_title).setVisibility(View.GONE);
            keyView.findViewById(R.id.ak_help).setVisibility(View.GONE);
        }


        // fill dropdown list with actions
        actionSpinner = keyView.findViewById(R.id.ak_actions);

        ArrayAdapter<String> aa = new ArrayAdapter<String>(
                activity,
                android.R.layout.simple_spinner_item,
                actionNames);
        aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        actionSpinner.setAdapter(aa);

        // show assigned or default action
        actionSpinner.setSelection(defaultAction);


        // fill controls
        pendingKeyCode = code;

        setViewText(R.id.ak_key_title, getKeyName(code), keyView);
        setViewText(R.id.ak_keycode, Integer.toString(code), keyView);


        // handle events
        View btn = keyView.findViewById(R.id.ak_btn_remember);
        // The remember handler reads pendingKeyCode at click time. It saves whichever code the
        // most recent dialog set.
        btn.setOnClickListener(new RememberClickListener(this, dialog));


        View btn1 = keyView.findViewById(R.id.ak_btn_cancel);
        btn1.setOnClickListener(new CancelKeyClickListener(this, dialog));

        // show new dialog
        dialog.show();
    }


    /**
     * getText(...).toString() drops any styling from the resource text.
     */
    private String getString(int resId)
    {
        return activity.getResources().getText(resId).toString();
    }


    /**
     * Only these two activity types are refreshed. Any other activity gets no update.
     */
    public void refreshParent()
    {
        // call refresh func on parent activity
        // to gain some feedback for user
        if (activity instanceof ButtonsManagerActivity)
            ((ButtonsManagerActivity)activity).refreshKeyList();
        else if (activity instanceof WizardConnectMonopod)
            ((WizardConnectMonopod)activity).refreshKeyList();
    }


    /**
     * Callback for key events, called from parent activity
     *
     * @param  code    key pressed
     */
    public void onUnknownKey(int code)
    {
        // Always opens the dialog, even for a mapped key. In that case the dialog edits the
        // existing action.
        showNewKeyDialog(code);
    }


    /**
     * Restore configuration from given string
     *
     * Key mapping string look like:
     * kk=25,ka=0;kk=24,ka=1     This means 2 items, key code and action code;
     *
     * @param  keys  String representation of key mapping
     */
    public void loadFromString(String keys)
    {
        int a1, a2;


        logMessage("setFromString: " + keys);


        // remove all existing keys
        this.keys.clear();


        // Existing keys are cleared first, so an empty string leaves no mappings. A null string
        // throws here.
        if (!keys.equals(""))
        {
            // at least something should be here
            // parse by semicolon, one item for each key
            String[] keyStrings = keys.split(";");


            // process each data item
            for (a1 = 0; a1 < keyStrings.length; a1++)
            {
                // An item without kk keeps -1 and is skipped by updateKey. An item without ka is
                // stored with action -1.
                int ka = -1;
                int kc = -1;


                // split into parameters
                String[] paramStrings = keyStrings[a1].split(",");


                // process each parameter
                for (a2 = 0; a2 < paramStrings.length; a2++)
                {
                    String chunk = paramStrings[a2];


                    // Only the first two parts count, so "kk=25=x" reads as 25. Chunks without '='
                    // are ignored. Names are lowercased, so "KK" also matches.
                    String[] pairs = chunk.split("=");

                    if (pairs.length >= 2)
                    {
                        logMessage(" > pair(" + chunk + " : " + pairs[0] + " = " + pairs[1] + ")");

                        String k = pairs[0].toLowerCase();
                        String v = pairs[1];


                        // A non-numeric value throws NumberFormatException and leaves the items
                        // parsed so far loaded. A name repeated within one item keeps its last
                        // value.
                        if (k.equals("kk"))
                            kc = Integer.parseInt(v);
                        else if (k.equals("ka"))
                            ka = Integer.parseInt(v);
                    }
                }


                // update key list from loaded values
                updateKey(kc, ka);
            }
        }
    }


    /**
     * Returns true only when an existing key's action changed. Adding a new key, or passing -1,
     * returns false.
     */
    public boolean updateKey(int keyCode, int action)
    {
        // update action for given key or add the key when not found
        boolean result = false;


        logMessage(String.format("updateKey(code: %d, act: %d)", keyCode, action));


        if (keyCode != -1)
        {
            // check if key exists
            int keyID = indexOfKey(keyCode);

            if (isValidIndex(keyID))
            {
                logMessage(" > exists, need modify action");

                // update current action
                KeyMapping km = (KeyMapping)keys.get(keyID);

                km.action = action;

                result = true;
            }
            else
            {
                // add key as new one
                logMessage(" > not exists, add key and action");
                addKey(keyCode, action);
            }
        }

        return result;
    }


    /**
     * Saves key relation configuration into string
     * 
     * Configuration looks like:
     * kk=25,ka=1;kk=24,ka=2     This means 2 items, key code and action code;
     *
     *
     * @return  String representation of key mapping
     */
    public String saveAsString()
    {
        // Output is in list order and readable by loadFromString. Keys 25→1 and 24→2 give
        // "kk=25,ka=1;kk=24,ka=2". An empty list gives "".
        String result = "";
        KeyMapping km;
        String item;
        int a1;

        for (a1 = 0; a1 < keys.size(); a1++)
        {
            km = (KeyMapping)keys.get(a1);
            item = "kk=" + Integer.toString(km.keyCode) + ",ka=" + Integer.toString(km.action);

            if (!result.equals(""))
                result = result + ";" + item;
            else
                result = item;
        }


        logMessage("getAsString: " + result);

        return result;
    }


    public boolean hasKey(int code)
    {
        // try to found key by it's code in internal list
        int foundIndex = indexOfKey(code);

        // test if returned index valid
        return isValidIndex(foundIndex);
    }


    /**
     * Returns the first matching index, or -1 when the code is absent.
     */
    public int indexOfKey(int code)
    {
        // find and return index of requested key code
        int index = -1;
        int a1;
        KeyMapping km;

        for (a1 = 0; a1 < keys.size(); a1++)
        {
            km = (KeyMapping)keys.get(a1);

            if (km.keyCode == code)
            {
                index = a1;
                break;
            }
        }

        return index;
    }


    /**
     * -1 means the key is unmapped. A stored action of -1 returns the same value.
     */
    public int getActionForKey(int code)
    {
        int result = -1;

        // find key with given code in internal list
        int index = indexOfKey(code);

        // test if returned index valid
        if (isValidIndex(index))
        {
            // get key object and grab assigned action
            KeyMapping km = (KeyMapping)keys.get(index);

            result = km.action;
        }

        return result;
    }


    /**
     * Listed codes get a name from resources. Any other code falls back to "Key-" plus the number,
     * e.g. "Key-300".
     */
    public String getKeyName(int code)
    {
        // get readable description for given key code

        String result = "Key-" + Integer.toString(code);

        if (code == KeyEvent.KEYCODE_VOLUME_UP) result = getString(R.string.kt_24_volume_up);
        else if (code == KeyEvent.KEYCODE_VOLUME_DOWN) result = getString(R.string.kt_25_volume_down);
        else if (code == KeyEvent.KEYCODE_VOLUME_MUTE) result = getString(R.string.kt_164_volume_mute);

        else if (code == KeyEvent.KEYCODE_POWER) result = getString(R.string.kt_26_power);
        else if (code == KeyEvent.KEYCODE_CAMERA) result = getString(R.string.kt_27_camera);
        else if (code == KeyEvent.KEYCODE_ENTER) result = getString(R.string.kt_66_enter);

        else if (code == KeyEvent.KEYCODE_HEADSETHOOK) result = getString(R.string.kt_79_headset_hook);
        else if (code == KeyEvent.KEYCODE_FOCUS) result = getString(R.string.kt_80_focus);
        else if (code == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) result = getString(R.string.kt_85_media_play_pause);
        else if (code == KeyEvent.KEYCODE_MEDIA_STOP) result = getString(R.string.kt_86_media_stop);
        else if (code == KeyEvent.KEYCODE_MEDIA_NEXT) result = getString(R.string.kt_87_media_next);
        else if (code == KeyEvent.KEYCODE_MEDIA_PREVIOUS) result = getString(R.string.kt_88_media_prev);
        else if (code == KeyEvent.KEYCODE_MEDIA_REWIND) result = getString(R.string.kt_89_media_rewind);
        else if (code == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD) result = getString(R.string.kt_90_media_fast_forward);
        else if (code == KeyEvent.KEYCODE_MUTE) result = getString(R.string.kt_91_mute_mic);
        else if (code == KeyEvent.KEYCODE_MEDIA_PLAY) result = getString(R.string.kt_126_media_play);
        else if (code == KeyEvent.KEYCODE_MEDIA_PAUSE) result = getString(R.string.kt_127_media_pause);
        else if (code == KeyEvent.KEYCODE_MEDIA_CLOSE) result = getString(R.string.kt_128_media_close);
        else if (code == KeyEvent.KEYCODE_MEDIA_EJECT) result = getString(R.string.kt_129_media_eject);
        else if (code == KeyEvent.KEYCODE_MEDIA_RECORD) result = getString(R.string.kt_130_media_record);



        else if (code == KeyEvent.KEYCODE_TAB) result = getString(R.string.kt_61_tab);
        else if (code == KeyEvent.KEYCODE_SPACE) result = getString(R.string.kt_62_space);
        else if (code == KeyEvent.KEYCODE_SYM) result = getString(R.string.kt_63_sym);
        else if (code == KeyEvent.KEYCODE_MENU) result = getString(R.string.kt_82_menu);
        else if (code == KeyEvent.KEYCODE_NOTIFICATION) result = getString(R.string.kt_83_notification);
        else if (code == KeyEvent.KEYCODE_SEARCH) result = getString(R.string.kt_84_search);
        else if (code == KeyEvent.KEYCODE_ESCAPE) result = getString(R.string.kt_111_escape);
        else if (code == KeyEvent.KEYCODE_BREAK) result = getString(R.string.kt_121_break);
        else if (code == KeyEvent.KEYCODE_MUSIC) result = getString(R.string.kt_209_music);
        else if (code == KeyEvent.KEYCODE_PAGE_UP)result = getString(R.string.kt_92_page_up);
        else if (code == KeyEvent.KEYCODE_PAGE_DOWN)result = getString(R.string.kt_93_page_down);
        else if (code == KeyEvent.KEYCODE_MOVE_HOME) result = getString(R.string.kt_122_home);
        else if (code == KeyEvent.KEYCODE_MOVE_END) result = getString(R.string.kt_123_end);
        else if (code == KeyEvent.KEYCODE_F1) result = getString(R.string.kt_131_f1);
        else if (code == KeyEvent.KEYCODE_F2) result = getString(R.string.kt_132_f2);
        else if (code == KeyEvent.KEYCODE_F3) result = getString(R.string.kt_133_f3);
        else if (code == KeyEvent.KEYCODE_F4) result = getString(R.string.kt_134_f4);
        else if (code == KeyEvent.KEYCODE_F5) result = getString(R.string.kt_135_f5);
        else if (code == KeyEvent.KEYCODE_F6) result = getString(R.string.kt_136_f6);
        else if (code == KeyEvent.KEYCODE_F7) result = getString(R.string.kt_137_f7);
        else if (code == KeyEvent.KEYCODE_F8) result = getString(R.string.kt_138_f8);
        else if (code == KeyEvent.KEYCODE_F9) result = getString(R.string.kt_139_f9);
        else if (code == KeyEvent.KEYCODE_F10) result = getString(R.string.kt_140_f10);
        else if (code == KeyEvent.KEYCODE_F11) result = getString(R.string.kt_141_f11);
        else if (code == KeyEvent.KEYCODE_F12) result = getString(R.string.kt_142_f12);

        else if (code == KeyEvent.KEYCODE_BUTTON_A) result = getString(R.string.kt_96_game_a);
        else if (code == KeyEvent.KEYCODE_BUTTON_B) result = getString(R.string.kt_97_game_b);
        else if (code == KeyEvent.KEYCODE_BUTTON_C) result = getString(R.string.kt_98_game_c);
        else if (code == KeyEvent.KEYCODE_BUTTON_START) result = getString(R.string.kt_108_game_start);

        else if (code == KeyEvent.KEYCODE_INFO) result = getString(R.string.kt_165_info);
        else if (code == KeyEvent.KEYCODE_CHANNEL_UP) result = getString(R.string.kt_166_channel_up);
        else if (code == KeyEvent.KEYCODE_CHANNEL_DOWN) result = getString(R.string.kt_167_channel_down);

        else if (code == KeyEvent.KEYCODE_ZOOM_IN) result = getString(R.string.kt_168_zoom_in);
        else if (code == KeyEvent.KEYCODE_ZOOM_OUT) result = getString(R.string.kt_169_zoom_out);

        else if (code == KeyEvent.KEYCODE_TV_ZOOM_MODE) result = getString(R.string.kt_255_zoom_mode);


        return result;
    }


    /**
     * IDs outside 0 to 7 give the fixed text "Unknown", not a resource string. Each ID matches at
     * most one check.
     */
    public String getActionName(int actionID)
    {
        String result = "Unknown";

        if (actionID == 0)
            result = getString(R.string.run_act_none);

        if (actionID == 1)
            result = getString(R.string.run_act_capture);

        if (actionID == 2)
            result = getString(R.string.run_act_switch);

        if (actionID == 3)
            result = getString(R.string.run_act_back);

        if (actionID == 4)
            result = getString(R.string.run_act_front);

        if (actionID == 5)
            result = getString(R.string.run_act_zoom_in);

        if (actionID == 6)
            result = getString(R.string.run_act_zoom_out);

        if (actionID == 7)
            result = getString(R.string.run_act_change_photo_video);


        return result;
    }


    /**
     * Checks against the current list size, so the -1 from indexOfKey is always invalid.
     */
    public boolean isValidIndex(int i)
    {
        return (i >= 0 && i < keys.size());
    }
}
