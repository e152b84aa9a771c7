/*
 * Callbacks for a short press and a long press of the home key.
 */
package com.pribeno.all.pakistan.fm.radio.Utility;

public interface OnHomePressedListener {

    void onHomeLongPressed();

    void onHomePressed();

}
