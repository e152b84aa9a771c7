/*
 * Builds one frequency label and one slider for each band of an Equalizer attached to the player's
 * audio session, and writes each slider move straight to that band's level. onCreate sets up the
 * toolbar and the ad, then creates and enables the equalizer, and only then calls SetupBands to
 * fill layout_bands. The equalizer stays in mEqualizer until onDestroy releases it, so SetupBands
 * must run after it is created.
 */
package com.pribeno.all.pakistan.fm.radio.Activities;

import android.graphics.Color;
import android.media.audiofx.Equalizer;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.pribeno.all.pakistan.fm.radio.R;
import com.pribeno.all.pakistan.fm.radio.Services.RadiophonyService;

/**
 * One slider for each band of an Equalizer on the radio player's audio session; moving a slider
 * sets that band's level.
 */
public class EqualizerActivity extends AppCompatActivity {

    public Equalizer mEqualizer;
    LinearLayout layout_bands;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_equalizer);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.equalizer);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setNavigationIcon(R.drawable.back_nav);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EqualizerActivity.this.onBackPressed();
            }
        });

        AdView mAdView = findViewById(R.id.adView);
        mAdView.loadAd(new AdRequest.Builder().build());

        layout_bands = findViewById(R.id.layout_bands);
        // With no player, the session falls back to 0, and the equalizer is created on session 0
        // rather than on the player's session.
        int audioSession = RadiophonyService.exoPlayer != null ? RadiophonyService.exoPlayer.getAudioSessionId() : 0;
        mEqualizer = new Equalizer(0, audioSession);
        mEqualizer.setEnabled(true);
        SetupBands();
    }

    public void SetupBands() {
        // The band level range is in millibels, but a slider counts from 0, so minLevel is the
        // offset between slider progress and band level. With a range of -1500 to 1500, the
        // slider's max is 3000 and a flat band (level 0) starts at progress 1500.
        final short minLevel = mEqualizer.getBandLevelRange()[0];
        short maxLevel = mEqualizer.getBandLevelRange()[1];

        for (short band = 0; band < mEqualizer.getNumberOfBands(); band++) {
            final short equalizerBand = band;

            TextView tv_frequency = new TextView(this);
            // getCenterFreq returns milliHertz, so dividing by 1000 gives Hz: 60000 becomes "60
            // Hz", and integer division drops any fraction.
            tv_frequency.setText((mEqualizer.getCenterFreq(band) / 1000) + " Hz");
            tv_frequency.setTextColor(Color.BLACK);
            layout_bands.addView(tv_frequency);

            SeekBar seekBar = new SeekBar(this);
            seekBar.setMax(maxLevel - minLevel);
            // The progress is set before the listener is attached, so this starting value is not
            // written back to the equalizer.
            seekBar.setProgress(mEqualizer.getBandLevel(band) - minLevel);
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // fromUser is not checked, so a setProgress call from code also changes the
                    // band: progress 3000 with minLevel -1500 sets level 1500.
                    mEqualizer.setBandLevel(equalizerBand, (short) (progress + minLevel));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            layout_bands.addView(seekBar);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the equalizer created in onCreate once this screen is destroyed.
        mEqualizer.release();
    }
}
