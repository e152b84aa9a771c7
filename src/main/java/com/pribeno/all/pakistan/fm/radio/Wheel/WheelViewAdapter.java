/*
 * Supplies a wheel's item views by index, given a cached view and a parent, plus an empty item
 * view, and registers observers for data changes.
 */
package com.pribeno.all.pakistan.fm.radio.Wheel;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter {
    int getItemsCount();


    View getItem(int index, View cachedView, ViewGroup parent);


    View getEmptyItem(View cachedView, ViewGroup parent);


    void registerDataSetObserver(DataSetObserver observer);


    void unregisterDataSetObserver(DataSetObserver observer);
}
