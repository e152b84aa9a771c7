/*
 * Sleep timer that counts down from the given duration and starts itself as soon as it is built.
 * On each tick it formats the remaining time into the static timerValue and broadcasts the sleeper
 * intent. When it finishes, it updates its static flags, clears SleeperActivity's counter field
 * and broadcasts to the sleeper, home and player screens through LocalBroadcastManager. The static
 * context must be set before the first tick, because every broadcast uses it.
 */
package com.pribeno.all.pakistan.fm.radio.Utility;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pribeno.all.pakistan.fm.radio.Activities.HomeActivity;
import com.pribeno.all.pakistan.fm.radio.Activities.PlayerActivity;
import com.pribeno.all.pakistan.fm.radio.Activities.SleeperActivity;

public class SleepCounter extends CountDownTimer {
    public static Context context;

    /**
     * These static flags are shared by every instance: the constructor marks the timer as running
     * and onFinish marks it as finished.
     */
    public static boolean counterIsLaunched;
    public static boolean timer_finished;

    public static String timerValue;
    public boolean timeChanged = false;
    private Intent mSleeperIntent;
    private Intent mHomeIntent;
    private Intent mPlayerIntent;

    public SleepCounter(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        counterIsLaunched = true;
        timer_finished = false;
        mSleeperIntent = new Intent("sleeper_time_broadcast");
        mHomeIntent = new Intent(HomeActivity.MESSAGE_TIMER);
        mPlayerIntent = new Intent(PlayerActivity.MESSAGE_TIMER);
        start();
    }


    @Override
    public void onFinish() {

        try {

            counterIsLaunched = false;
            timer_finished = true;
            LocalBroadcastManager.getInstance(context).sendBroadcast(mSleeperIntent);
            LocalBroadcastManager.getInstance(context).sendBroadcast(mHomeIntent);
            LocalBroadcastManager.getInstance(context).sendBroadcast(mPlayerIntent);


            // Sets SleeperActivity's counter field to null once the countdown is over.
            SleeperActivity.mSleepCounter = null;

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    public void onTick(long millisUntilFinished) {

        try {

            // While this flag is false, ticks send nothing, but the countdown still reaches
            // onFinish.
            if (SleepCounter.counterIsLaunched) {
                // For example, 3,725,000 ms left gives 1 hour, 62 % 60 = 2 minutes and 3725 % 60 =
                // 5 seconds, shown as "01:02:05"; the hours wrap past 24.
                String hours = Long.toString((millisUntilFinished / 3600000) % 24);
                if (hours.length() == 1) hours = "0" + hours;

                String minutes = Long.toString((millisUntilFinished / 60000) % 60);
                if (minutes.length() == 1) minutes = "0" + minutes;

                String seconds = Long.toString((millisUntilFinished / 1000) % 60);
                if (seconds.length() == 1) seconds = "0" + seconds;

                timerValue = hours + ":" + minutes + ":" + seconds;


                LocalBroadcastManager.getInstance(context).sendBroadcast(mSleeperIntent);
                SleepCounter.counterIsLaunched = true;
                // start() restarts the full original duration, not the time remaining, once for
                // each change of the time.
                if (timeChanged) {
                    timeChanged = false;
                    start();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
