/*
 * Adapts an array to the wheel: each item becomes a centred black text view of size 22 showing
 * String.valueOf of the item. An index outside the array gives no view, and the wheel then falls
 * back to an empty item.
 */
package com.pribeno.all.pakistan.fm.radio.Wheel;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Wheel adapter over an array: one centred text view per item, showing the item's text.
 */
public class ArrayWheelAdapter<T> implements WheelViewAdapter {

    private final Context context;
    private final T[] items;
    private final DataSetObservable observers = new DataSetObservable();

    public ArrayWheelAdapter(Context context, T[] items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }

    @Override
    public View getItem(int index, View cachedView, ViewGroup parent) {
        // Returns null outside 0 to length-1; WheelView then asks for an empty item instead, for
        // example at index -2 when the current item is 0.
        if (index < 0 || index >= items.length) {
            return null;
        }
        TextView view = (TextView) getEmptyItem(cachedView, parent);
        // String.valueOf turns a null item into the text "null" instead of throwing.
        view.setText(String.valueOf(items[index]));
        return view;
    }

    @Override
    public View getEmptyItem(View cachedView, ViewGroup parent) {
        // A cached TextView is reused as it is, keeping its earlier style.
        if (cachedView instanceof TextView) {
            return cachedView;
        }
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(22);
        view.setTextColor(Color.BLACK);
        return view;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        // Observers are held in a DataSetObservable, which registers and unregisters them.
        observers.registerObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        observers.unregisterObserver(observer);
    }
}
