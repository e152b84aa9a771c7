/*
 * Settings screen with a banner ad, a switch and two links. The switch is shown as checked only
 * when MyPreference's count is 1, and each toggle writes 1 or 0 back; FavouriteActivity reads that
 * value on resume to decide whether to listen for sleep-timer broadcasts. The equalizer label
 * opens EqualizerActivity and the sleep-timer label opens SleeperActivity.
 */
package com.pribeno.all.pakistan.fm.radio.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.pribeno.all.pakistan.fm.radio.R;
import com.pribeno.all.pakistan.fm.radio.Utility.MyPreference;

public class SettingsActivity extends AppCompatActivity implements View.OnClickListener {

    ImageView iv_back;
    FragmentActivity mactivity;
    Switch switch_push;
    TextView tv_equalizer,tv_sleep_timer;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_settings);
        init();
        LoadAd();
        SetListners();
    }

    public void init()
    {
        mactivity = this;
        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsActivity.this.onBackPressed();
            }
        });



        switch_push = findViewById(R.id.switch_push);

        // This runs before SetListners attaches the change listener, so restoring the saved state
        // does not write the preference again.
        if(MyPreference.getInstance(mactivity).getCount()==1)
        {
            switch_push.setChecked(true);
        }

        else {
            switch_push.setChecked(false);
        }

        tv_equalizer = findViewById(R.id.tv_equalizer);
        tv_sleep_timer = findViewById(R.id.tv_sleep_timer);

    }

    public void LoadAd()
    {
        MobileAds.initialize(getApplicationContext(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }


    public void SetListners()
    {
        switch_push.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Writes 1 for on and 0 for off; any other stored value is shown as off when the
                // screen opens.
                if(isChecked)
                {
                    MyPreference.getInstance(mactivity).setCount(1);
                }
                else {
                    MyPreference.getInstance(mactivity).setCount(0);
                }
            }
        });

        tv_equalizer.setOnClickListener(this);
        tv_sleep_timer.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        // Compares by identity against the two labels that share this listener; a click from any
        // other view does nothing.
        if(v==tv_equalizer)
        {
            startActivity(new Intent(SettingsActivity.this,EqualizerActivity.class));
        }
        if(v==tv_sleep_timer)
        {
            startActivity(new Intent(SettingsActivity.this,SleeperActivity.class));
        }
    }

}
