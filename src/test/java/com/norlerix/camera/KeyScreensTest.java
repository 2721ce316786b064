/*
 * Robolectric tests of the key-mapping screens, of KeyManager's mapping string and of
 * LabelCollapser's shortening. Most tests follow one path: pressAndAnswer sends a key press to an
 * activity, takes the dialog it opens, may pick an action in its spinner and taps a button. listed
 * then reads the rows the screen shows, and savedMapping reads the string stored in the default
 * shared preferences.
 */
package com.norlerix.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class KeyScreensTest
{
    static String savedMapping(Activity a)
    {
        // An empty string comes back when no mapping has been stored yet.
        return PreferenceManager.getDefaultSharedPreferences(a).getString(ButtonsManagerActivity.KEY_MAPPING, "");
    }

    static String listed(Activity a)
    {
        // Every child of key_list is cast to TextView, so a row of any other view type makes this
        // throw.
        ViewGroup list = a.findViewById(R.id.key_list);
        StringBuilder s = new StringBuilder();

        // Each text is followed by '|'. One mapped key shows as its key name and then its action,
        // as in "Volume up|Zoom in|".
        for (int i = 0; i < list.getChildCount(); i++)
            s.append(((TextView) list.getChildAt(i)).getText()).append('|');

        return s.toString();
    }

    /**
     * Presses the key; the dialog that opens gets the action chosen and the button tapped.
     */
    static Dialog pressAndAnswer(Activity a, int keyCode, int action, int buttonId)
    {
        // The screen must consume the key press; the dialog it opens is then the most recently
        // shown one.
        assertTrue(a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode)));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // A negative action leaves the spinner on the dialog's own preselection; the wizard test
        // relies on this being Capture, stored as ka=1.
        if (action >= 0)
            ((Spinner) dialog.findViewById(R.id.ak_actions)).setSelection(action);
        dialog.findViewById(buttonId).performClick();
        return dialog;
    }

    @Test
    public void buttonsManagerRemembersTheChosenActionAndCancelKeepsIt()
    {
        ButtonsManagerActivity a = Robolectric.setupActivity(ButtonsManagerActivity.class);

        Dialog dialog = pressAndAnswer(a, KeyEvent.KEYCODE_VOLUME_UP, 5, R.id.ak_btn_remember);
        assertFalse(dialog.isShowing());
        assertEquals("Volume up|Zoom in|", listed(a));
        // Volume up is key code 24 and spinner position 5 is stored as its action, in the form
        // kk=<key code>,ka=<action>.
        assertEquals("kk=24,ka=5", savedMapping(a));

        // a known key opens with its action chosen and no title
        assertTrue(a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        dialog = ShadowDialog.getLatestDialog();
        assertEquals(5, ((Spinner) dialog.findViewById(R.id.ak_actions)).getSelectedItemPosition());
        assertEquals(View.GONE, dialog.findViewById(R.id.ak_title).getVisibility());
        ((Spinner) dialog.findViewById(R.id.ak_actions)).setSelection(1);
        // Cancel discards the spinner change to position 1, so the stored action stays 5.
        dialog.findViewById(R.id.ak_btn_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("kk=24,ka=5", savedMapping(a));

        // the saved mapping is what a new visit shows
        assertEquals("Volume up|Zoom in|", listed(Robolectric.setupActivity(ButtonsManagerActivity.class)));
    }

    @Test
    public void wizardDetectsKeysCollapsesItsHelpAndCloses()
    {
        WizardConnectMonopod a = Robolectric.setupActivity(WizardConnectMonopod.class);
        TextView help = a.findViewById(R.id.wiz_help);
        String full = a.getString(R.string.wiz_help_text);

        // The help starts cut to its first 100 characters; each tap switches between that and the
        // full text.
        assertEquals(full.substring(0, 100) + "... Show more...", help.getText().toString());
        help.performClick();
        assertEquals(full + " Less...", help.getText().toString());
        help.performClick();
        assertTrue(help.getText().toString().endsWith("... Show more..."));

        pressAndAnswer(a, KeyEvent.KEYCODE_HEADSETHOOK, -1, R.id.ak_btn_remember);
        assertEquals("Headset hook|Capture|", listed(a));
        // The headset hook key is code 79.
        assertEquals("kk=79,ka=1", savedMapping(a));

        a.findViewById(R.id.btn_close).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void mappingStringSkipsItemsWithoutKeyAndUpdatesRepeatedKeys()
    {
        KeyManager km = new KeyManager(Robolectric.setupActivity(ButtonsManagerActivity.class));

        // Items are split on ';'. "ka=3" has no key and is dropped, and "KK=25" matches key 25
        // whatever its case, so it replaces that entry's action in place: 25 ends with action 6,
        // still ahead of 24.
        km.loadFromString("kk=25,ka=1;ka=3;kk=24,ka=2;KK=25,ka=6");
        assertEquals("kk=25,ka=6;kk=24,ka=2", km.saveAsString());
        assertEquals(6, km.getActionForKey(25));
        // A key with no mapping gives -1.
        assertEquals(-1, km.getActionForKey(26));

        km.loadFromString(km.saveAsString());
        assertEquals("kk=25,ka=6;kk=24,ka=2", km.saveAsString());
        km.loadFromString("");
        assertEquals("", km.saveAsString());
    }

    @Test
    public void collapserKeepsTextsUnderHundredCharactersWhole()
    {
        TextView tv = new TextView(Robolectric.setupActivity(ButtonsManagerActivity.class));
        String ninetyNine = new String(new char[99]).replace('\0', 'a');

        // A text under 100 characters stays whole but still gets the more label, and an empty
        // label falls back to "Show more...".
        new LabelCollapser(tv, ninetyNine, false, "", null);
        assertEquals(ninetyNine + " Show more...", tv.getText().toString());

        new LabelCollapser(tv, ninetyNine + "bb", false, "More", "Less");
        // 101 characters are cut to the first 100, ninety-nine a and one b, followed by "... " and
        // the given label.
        assertEquals(ninetyNine + "b... More", tv.getText().toString());
    }
}
