/*
 * Listens for the system's close-system-dialogs broadcast and turns its "reason" extra into a home
 * press or a long press on the listener. The listener must be set before startWatch, because
 * setting it is what creates the receiver that startWatch registers.
 */
package com.pribeno.all.pakistan.fm.radio.Utility;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Tells its listener of a press of the home key, or a long press (recent apps), from the system's
 * close-system-dialogs broadcast.
 */
public class HomeWatcher {

    private final Context mContext;
    private final IntentFilter mFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    private OnHomePressedListener mListener;
    private InnerReceiver mReceiver;

    public HomeWatcher(Context context) {
        mContext = context;
    }

    public void setOnHomePressedListener(OnHomePressedListener listener) {
        mListener = listener;
        mReceiver = new InnerReceiver();
    }

    public void startWatch() {
        // If no listener has been set there is no receiver yet, so this call does nothing.
        if (mReceiver != null) {
            mContext.registerReceiver(mReceiver, mFilter);
        }
    }

    class InnerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String reason = intent.getStringExtra("reason");
            // A broadcast with no reason, or one arriving before any listener exists, is dropped.
            if (reason == null || mListener == null) {
                return;
            }
            // "homekey" reports a home press and "recentapps" a long press; any other reason is
            // ignored.
            if (reason.equals("homekey")) {
                mListener.onHomePressed();
            } else if (reason.equals("recentapps")) {
                mListener.onHomeLongPressed();
            }
        }
    }
}
