/*
 * Stores one list of stations as a Gson JSON string under the "mylist" key of the default
 * SharedPreferences, through a single shared instance. SaveList replaces the whole stored list
 * each time, and getList rebuilds the list from that JSON.
 */
package com.pribeno.all.pakistan.fm.radio.Utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.Gson;
import com.pribeno.all.pakistan.fm.radio.Model.Model_Stations;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ListPreference {
    private static final String FAVORITES = "mylist";
    private static ListPreference instance;
    private Context context;
    private SharedPreferences mPreferences;
    private SharedPreferences.Editor editor;

    private ListPreference(Context context) {
        if (context == null) {
            return;
        }
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        this.context = context;
    }

    /**
     * Builds a new instance when none exists or the previous one had a null context.
     */
    public static ListPreference getInstance(Context context) {
        if (instance == null || instance.context == null) {
            instance = new ListPreference(context);
        }
        return instance;
    }


    /**
     * Serializes the whole list and overwrites the key, and commit writes it synchronously.
     */
    public void SaveList(Context context, List<Model_Stations> favorites) {

        Gson gson = new Gson();
        Log.d("LOGG", "SAVED REmoved");
        String jsonFavorites = gson.toJson(favorites);

        editor = mPreferences.edit();
        editor.putString(FAVORITES, jsonFavorites);

        editor.commit();
    }


    /**
     * Returns null, not an empty list, when nothing was ever saved, so callers must check for
     * null.
     */
    public ArrayList<Model_Stations> getList(Context contex) {

        List<Model_Stations> favorites;

        if (mPreferences.contains(FAVORITES)) {
            String jsonFavorites = mPreferences.getString(FAVORITES, null);
            Gson gson = new Gson();
            Model_Stations[] favoriteItems = gson.fromJson(jsonFavorites,
                    Model_Stations[].class);

            favorites = Arrays.asList(favoriteItems);
            // Arrays.asList gives a fixed-size list, so copying it into an ArrayList makes it
            // growable and allows the cast below.
            favorites = new ArrayList<Model_Stations>(favorites);
        } else
            return null;


        return (ArrayList<Model_Stations>) favorites;
    }
}
