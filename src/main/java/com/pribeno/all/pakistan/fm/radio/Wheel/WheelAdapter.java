/*
 * Supplies a wheel's text items by index, their count and a maximum length.
 */
package com.pribeno.all.pakistan.fm.radio.Wheel;

public interface WheelAdapter {
    int getItemsCount();


    String getItem(int index);


    int getMaximumLength();
}
