/*
 * Callbacks at the start and at the end of a wheel's scrolling.
 */
package com.pribeno.all.pakistan.fm.radio.Wheel;

public interface OnWheelScrollListener {

    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
