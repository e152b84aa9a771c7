/*
 * Lets the user pick an hours, minutes and seconds duration on three wheels and then start or
 * cancel a sleep timer. Scrolling a wheel updates the selected values. The Set button converts
 * them to milliseconds and builds a SleepCounter held in a static field, and the button's text
 * doubles as the state, reading "Cancel" while a counter runs. A local receiver on
 * "sleeper_time_broadcast", registered in onCreate and removed in onDestroy, shows
 * SleepCounter.timerValue on each broadcast and ends the process once SleepCounter reports the
 * timer finished.
 */
package com.pribeno.all.pakistan.fm.radio.Activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Process;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.pribeno.all.pakistan.fm.radio.R;
import com.pribeno.all.pakistan.fm.radio.Utility.SleepCounter;
import com.pribeno.all.pakistan.fm.radio.Wheel.ArrayWheelAdapter;
import com.pribeno.all.pakistan.fm.radio.Wheel.OnWheelScrollListener;
import com.pribeno.all.pakistan.fm.radio.Wheel.WheelView;

public class SleeperActivity extends AppCompatActivity implements View.OnClickListener {
    private Button btnStartStop;
    private TextView tvTimerValue;
    /**
     * Static, so a counter started here outlives this screen, which closes right after Set; a
     * later instance cancels it through this field.
     */
    public static SleepCounter mSleepCounter;
    private SleeperTimeBroadcast mSTimeBroadcast;
    private TextView tv_timer_top;
    /**
     * Wheel labels: 0 to 23 for hours and 0 to 59 for minutes and seconds, with position i holding
     * the text of i.
     */
    private String hoursarr[] = new String[24];
    private final String minutesarr[] = new String[60];
    private final String secsarr[] = new String[60];
    /**
     * Updated only when a wheel stops scrolling, so all three stay 0 until the user moves a wheel.
     */
    private int mSelctedHours, mSelectedMins, mSelectedSecs;
    boolean isInternetPresent;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sleeper);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Sleep Timer");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SleeperActivity.this.onBackPressed();
            }
        });
        tv_timer_top = findViewById(R.id.txt_timer_top);


        // Plays six times in all, alternating fade-in and fade-out over one second each, so the
        // top label blinks a few times and then stops.
        Animation mAnimation = new AlphaAnimation(0.0F, 1.0F);
        mAnimation.setDuration(1000);
        mAnimation.setStartOffset(5);
        mAnimation.setRepeatMode(Animation.REVERSE);
        mAnimation.setRepeatCount(5);
        tv_timer_top.startAnimation(mAnimation);

        LoadAd();

        btnStartStop = findViewById(R.id.btnSetCancel);
        tvTimerValue = findViewById(R.id.tvSleeperTime);
        for (int i = 0; i <= 23; i++) {
            hoursarr[i]= "" + i;
        }
        for (int i = 0; i < 60; i++) {
            minutesarr[i]= "" + i;

        }

        for (int i = 0; i < 60; i++) {
            secsarr[i]= "" + i;
        }
        initWheel1_hours(R.id.p1);
        initWheel2_minutes(R.id.p2);
        initWheel3_sec(R.id.p3);
        getWheel(R.id.p1).setCurrentItem(0);
        getWheel(R.id.p2).setCurrentItem(0);
        getWheel(R.id.p3).setCurrentItem(0);
        btnStartStop.setOnClickListener(this);
        // Shows Cancel when a counter is already running; otherwise the button keeps the text set
        // in the layout.
        if (SleepCounter.counterIsLaunched)
            btnStartStop.setText("Cancel");
        mSTimeBroadcast = new SleeperTimeBroadcast();
        // Registered for this activity's whole lifetime, unlike FavouriteActivity's receiver,
        // which depends on a preference.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mSTimeBroadcast, new IntentFilter("sleeper_time_broadcast"));
    }

    public void LoadAd() {
        MobileAds.initialize(getApplicationContext(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    /**
     * set the initial value of hour wheels
     */
    private void initWheel1_hours(int id) {
        WheelView wheel = getWheel(id);
        ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(this,hoursarr);
        wheel.setViewAdapter(adapter);
        wheel.setCurrentItem(0);
        wheel.addScrollingListener(scrolledListener);
    }

    private void initWheel2_minutes(int id) {
        WheelView wheel = getWheel(id);
        ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(this,minutesarr);
        wheel.setViewAdapter(adapter);
        wheel.setCurrentItem(0);
        wheel.addScrollingListener(scrolledListener);


    }

    private void initWheel3_sec(int id) {
        WheelView wheel = getWheel(id);
        ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(this,secsarr);
        wheel.setViewAdapter(adapter);
        wheel.setCurrentItem(0);
        wheel.addScrollingListener(scrolledListener);
    }

    OnWheelScrollListener scrolledListener = new OnWheelScrollListener() {
        @Override
        public void onScrollingStarted(WheelView wheel) {
        }
        @Override
        public void onScrollingFinished(WheelView wheel) {
            updateStatus();
        }

        public void onScrollStarts(WheelView wheel) {

        }

        public void onScrollEnds(WheelView wheel) {

        }
    };

    /**
     * Reads each wheel's index back through its label array, so the value equals the index; for
     * example, index 5 on the minutes wheel gives 5 minutes.
     */
    private void updateStatus() {

        mSelctedHours = Integer.parseInt(hoursarr[getWheel(R.id.p1).getCurrentItem()]);
        mSelectedMins = Integer.parseInt(minutesarr[getWheel(R.id.p2).getCurrentItem()]);
        mSelectedSecs=Integer.parseInt(secsarr[getWheel(R.id.p3).getCurrentItem()]);

    }

    private WheelView getWheel(int id) {
        return findViewById(id);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mSTimeBroadcast);
    }

    @Override
    public void onClick(View v) {
        if (v.equals(btnStartStop)) {

            // The button's text is the state: "set" in any letter case starts a timer, and any
            // other text cancels one.
            if (btnStartStop.getText().toString().equalsIgnoreCase("set")) {
                if (mSelctedHours == 0 && mSelectedMins == 0 && mSelectedSecs == 0) {
                    Toast.makeText(getApplicationContext(), "Please select duration", Toast.LENGTH_SHORT).show();
                } else {
                    btnStartStop.setText("Cancel");
                    SleepCounter.context = getApplicationContext();
                    // Converts to milliseconds with a 500 ms tick. For example, 1 h 30 min 15 s
                    // gives 3,600,000 + 1,800,000 + 15,000 = 5,415,000 ms; the largest selectable
                    // value, 23:59:59, is 86,399,000, well within int range.
                    mSleepCounter = new SleepCounter((mSelctedHours * 60 * 60 * 1000) + (mSelectedMins * 60 * 1000) + mSelectedSecs * 1000, 500);
                    Toast.makeText(getApplicationContext(), "Timer has been Set", Toast.LENGTH_SHORT).show();
                    // Closes the screen straight after setting; the counter keeps running through
                    // the static field.
                    onBackPressed();
                }
            } else {
                mSleepCounter.cancel();
                // Clearing the flag makes a reopened screen show Set instead of Cancel.
                SleepCounter.counterIsLaunched = false;
                mSleepCounter = null;
                tvTimerValue.setText("00:00:00");
                btnStartStop.setText("Set");
            }

        }
    }

    /**
     * Runs on each "sleeper_time_broadcast". Before the end it copies SleepCounter.timerValue into
     * the display; once timer_finished is set it resets the button, drops the counter and ends the
     * process.
     */
    private class SleeperTimeBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (SleepCounter.timer_finished) {
                Log.d("finish", "finish");
                btnStartStop.setText("Set");
                mSleepCounter = null;
                Process.killProcess(Process.myPid());
                System.exit(0);
            } else {
                tvTimerValue.setText(SleepCounter.timerValue);
                Log.d("finish!", "finish!");
            }
        }
    }
}
