/*
 * Callback reporting a tapped favourite's list position with its image and text views.
 */
package com.pribeno.all.pakistan.fm.radio.Activities;

import android.widget.ImageView;
import android.widget.TextView;

public interface onFavouriteItemClickListner {
    void onFavouriteClick(int pos,ImageView imageView, TextView textView);

}
