/*
 * Keeps one boolean, rating_submitted, in the default shared preferences. The field stays false
 * until load runs, and a change lasts only once save is called.
 */
package com.norlerix.camera;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Whether this device's rating was already submitted, kept in the preferences.
 */
public class RatingState
{
    private static final String KEY_SUBMITTED = "rating_submitted";

    public Boolean submitted = false;
    private final SharedPreferences preferences;

    public RatingState(Activity a)
    {
        preferences = PreferenceManager.getDefaultSharedPreferences(a);
    }

    public void load()
    {
        // A missing key reads as false.
        submitted = preferences.getBoolean(KEY_SUBMITTED, false);
    }

    public void save()
    {
        preferences.edit().putBoolean(KEY_SUBMITTED, submitted).apply();
    }
}
