/*
 * Callback for a change of a wheel's value, given the old and new values.
 */
package com.pribeno.all.pakistan.fm.radio.Wheel;

public interface OnWheelChangedListener {

    void onChanged(WheelView wheel, int oldValue, int newValue);
}
