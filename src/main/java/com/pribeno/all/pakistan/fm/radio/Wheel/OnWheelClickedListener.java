/*
 * Callback for a tap on a wheel item, given the item's index.
 */
package com.pribeno.all.pakistan.fm.radio.Wheel;

public interface OnWheelClickedListener {

    void onItemClicked(WheelView wheel, int itemIndex);
}
