/*
 * Keeps the user's favorite stations as a Gson JSON array under the "favorite" key of the default
 * SharedPreferences, with an int "count" stored beside it, through one shared instance. Every add
 * or remove reads the whole list with getFavorites, changes it in memory and writes all of it back
 * with saveFavorites. Matching of stations relies on Model_Stations.equals.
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

public class MyPreference {

    private static final String FAVORITES = "favorite";
    private static MyPreference instance;
    private Context context;
    private SharedPreferences mPreferences;
    private SharedPreferences.Editor editor;
    private int count = 0;

    /**
     * Returns 1 when no count has been saved.
     */
    public int getCount() {
        return mPreferences.getInt("count", 1);
    }

    public void setCount(int count) {

        editor = mPreferences.edit();
        editor.putInt("count", count);
        editor.commit();

    }

    private MyPreference(Context context) {
        if (context == null) {
            return;
        }
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        this.context = context;
    }

    public static MyPreference getInstance(Context context) {
        if (instance == null || instance.context == null) {
            instance = new MyPreference(context);
        }
        return instance;
    }


    public void saveFavorites(Context context, List<Model_Stations> favorites) {

        Gson gson = new Gson();
        Log.d("LOGG", "SAVED REmoved");
        String jsonFavorites = gson.toJson(favorites);

        editor = mPreferences.edit();
        editor.putString(FAVORITES, jsonFavorites);

        editor.commit();
    }

    /**
     * Does not check for an existing entry, so adding the same station twice stores it twice.
     */
    public void addFavorite(Context context, Model_Stations station) {
        List<Model_Stations> favorites = getFavorites(context);
        if (favorites == null)
            favorites = new ArrayList<Model_Stations>();
        favorites.add(station);
        saveFavorites(context, favorites);
    }

    /**
     * Returns false both when the station is absent and when no list was ever saved.
     */
    public boolean isFavorite(Model_Stations station) {

        ArrayList<Model_Stations> stationListLocal = getFavorites(this.context);
        if (stationListLocal == null) {
            return false;
        } else {
            return stationListLocal.contains(station);
        }

    }

    /**
     * ArrayList.remove drops only the first equal entry, and when no list has been saved nothing
     * is written.
     */
    public void removeFavorite(Context context, Model_Stations station) {
        ArrayList<Model_Stations> favorites = getFavorites(context);
        if (favorites != null) {
            favorites.remove(station);
            Log.d("favorite lis", favorites.toString());
            saveFavorites(context, favorites);
        }
    }

    /**
     * Null means the key was never written, while an empty saved list comes back as an empty
     * ArrayList.
     */
    public ArrayList<Model_Stations> getFavorites(Context contex) {

        List<Model_Stations> favorites;

        if (mPreferences.contains(FAVORITES)) {
            String jsonFavorites = mPreferences.getString(FAVORITES, null);
            Gson gson = new Gson();
            Model_Stations[] favoriteItems = gson.fromJson(jsonFavorites,
                    Model_Stations[].class);

            favorites = Arrays.asList(favoriteItems);
            // The result is copied into an ArrayList because Arrays.asList is fixed-size and
            // addFavorite appends to the returned list.
            favorites = new ArrayList<Model_Stations>(favorites);
        } else
            return null;


        return (ArrayList<Model_Stations>) favorites;
    }
}
