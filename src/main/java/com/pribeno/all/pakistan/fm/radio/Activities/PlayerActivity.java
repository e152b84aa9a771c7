package com.pribeno.all.pakistan.fm.radio.Activities;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Process;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.pribeno.all.pakistan.fm.radio.Constants.Constant;
import com.pribeno.all.pakistan.fm.radio.R;
import com.pribeno.all.pakistan.fm.radio.Services.Notification_Service;
import com.pribeno.all.pakistan.fm.radio.Services.RadiophonyService;
import com.pribeno.all.pakistan.fm.radio.Utility.SleepCounter;
import com.squareup.picasso.Picasso;

/**
 * Shows the playing station and its play/pause control. The control sends the same broadcast as
 * the notification's button, which the home screen's PlayPause receiver handles; while this screen
 * is in front, the home screen is paused, so this screen registers that receiver itself, on the
 * application context, and keeps it through a home press as the home screen does; the favourites
 * screen does the same through holdPlayPause and releasePlayPause.
 */
public class PlayerActivity extends AppCompatActivity implements View.OnClickListener {

    public static final String RECIEVER_NOTI_PLAYPAUSE = "com.pribeno.all.pakistan.fm.radio.PLAYPAUSE";
    public static final String MESSAGE_TIMER = "player_timer";

    Toolbar toolbar;
    ImageView iv_station, iv_playpause;
    TextView tv_station_name;
    /** Whether the player or favourites screens hold the home screen's receiver; shared by them all. */
    public static boolean playPauseRegistered = false;

    /**
     * Registered after the PlayPause receiver, so it reads the state that receiver has just set.
     */
    private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ShowState();
        }
    };

    private final BroadcastReceiver timerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (SleepCounter.timer_finished) {
                stopService(new Intent(getApplicationContext(), RadiophonyService.class));
                Intent notificationIntent = new Intent(getApplicationContext(), Notification_Service.class);
                notificationIntent.setAction(Constant.ACTION_DISABLE_STICKING);
                startService(notificationIntent);
                ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(2);

                finishAffinity();
                Process.killProcess(Process.myPid());
                System.exit(0);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        toolbar = findViewById(R.id.toolbar);
        iv_station = findViewById(R.id.iv_station);
        tv_station_name = findViewById(R.id.tv_station_name);
        iv_playpause = findViewById(R.id.iv_playpause);

        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.app_name);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setNavigationIcon(R.drawable.back_nav);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlayerActivity.this.onBackPressed();
            }
        });
        iv_playpause.setOnClickListener(this);

        AdView mAdView = findViewById(R.id.adView);
        mAdView.loadAd(new AdRequest.Builder().build());

        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(timerReceiver,
                new IntentFilter(MESSAGE_TIMER));
    }

    @Override
    protected void onResume() {
        super.onResume();
        Picasso.with(this).load(Constant.IMAGE_URL).into(iv_station);
        tv_station_name.setText(Constant.RADIO_STATION_NAME);

        holdPlayPause(this);
        registerReceiver(stateReceiver, new IntentFilter(RECIEVER_NOTI_PLAYPAUSE));
        ShowState();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(stateReceiver);
        releasePlayPause(this);
    }

    /**
     * Called by a screen other than home when it comes to the front: the home screen unregistered
     * its receiver when it was paused, so the screen holds it on the application context.
     */
    public static void holdPlayPause(Context context) {
        if (!Constant.is_registered && Constant.playPause != null) {
            if (!playPauseRegistered) {
                context.getApplicationContext().registerReceiver(Constant.playPause, new IntentFilter(RECIEVER_NOTI_PLAYPAUSE));
                playPauseRegistered = true;
            }
            // The app is in front again, so the next pause may release the receiver.
            Constant.HOME_PRESSED = false;
        }
    }

    /** Called when that screen is paused; a home press keeps the receiver, as the home screen does. */
    public static void releasePlayPause(Context context) {
        if (playPauseRegistered && !Constant.HOME_PRESSED) {
            context.getApplicationContext().unregisterReceiver(Constant.playPause);
            playPauseRegistered = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(timerReceiver);
    }

    public void ShowState() {
        iv_playpause.setImageResource(Constant.IS_PLAYING ? R.drawable.pause_btn : R.drawable.play_btn);
    }

    @Override
    public void onClick(View v) {
        if (v == iv_playpause) {
            Intent intent = new Intent(RECIEVER_NOTI_PLAYPAUSE);
            intent.putExtra("from", "playpause");
            sendBroadcast(intent);
        }
    }
}
