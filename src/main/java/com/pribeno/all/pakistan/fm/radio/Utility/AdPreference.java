/*
 * Keeps one shared instance over the app's default SharedPreferences and stores ad timing there:
 * an int under "time" and a long under "prev", each read back with 0 as the default.
 */
package com.pribeno.all.pakistan.fm.radio.Utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class AdPreference {

    private static AdPreference instance;
    Context context;
    private SharedPreferences mPreferences;
    private SharedPreferences.Editor editor;

    private AdPreference(Context context) {
        if (context == null) {
            return;
        }
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        this.context = context;
    }

    /**
     * Builds a new instance when none exists or the last one was made with a null context, which
     * left its preferences unset.
     */
    public static AdPreference getInstance(Context context) {
        if (instance == null || instance.context == null) {
            instance = new AdPreference(context);
        }
        return instance;
    }

    /**
     * Clears every key in the default preferences file, so the favorites and saved lists written
     * by the other preference classes are removed too.
     */
    public void ClearPref() {
        editor = mPreferences.edit();
        editor.clear();
        editor.commit();

    }

    public void save_time(int time) {
        editor = mPreferences.edit();
        editor.putInt("time", time);
        editor.commit();
    }

    public int get_saved_time() {
        return mPreferences.getInt("time", 0);
    }

    public void save_prev_time(long time) {
        editor = mPreferences.edit();
        editor.putLong("prev", time);
        editor.commit();
    }

    public long get_prev_time() {
        return mPreferences.getLong("prev", 0);
    }

    /**
     * Reads the same "count" key that MyPreference writes; a missing key gives 0 here but 1 there.
     */
    public int Getcount() {
        return mPreferences.getInt("count", 0);
    }

}
