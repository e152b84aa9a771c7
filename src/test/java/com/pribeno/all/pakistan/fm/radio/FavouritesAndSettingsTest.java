/*
 * Robolectric tests for stored favourites, the favourites screen, the settings screen and the
 * equalizer screen. Favourites are stored through MyPreference and matched by value, using fresh
 * Model_Stations copies built by station. The screen tests tap views and check which services and
 * activities were started, and in what order. The equalizer test installs DeviceEqualizer as the
 * Equalizer shadow, so the bands have a real level range and centre frequencies.
 */
package com.pribeno.all.pakistan.fm.radio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.audiofx.Equalizer;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pribeno.all.pakistan.fm.radio.Activities.EqualizerActivity;
import com.pribeno.all.pakistan.fm.radio.Activities.FavouriteActivity;
import com.pribeno.all.pakistan.fm.radio.Activities.PlayerActivity;
import com.pribeno.all.pakistan.fm.radio.Activities.SettingsActivity;
import com.pribeno.all.pakistan.fm.radio.Activities.SleeperActivity;
import com.pribeno.all.pakistan.fm.radio.Constants.Constant;
import com.pribeno.all.pakistan.fm.radio.Model.Model_Stations;
import com.pribeno.all.pakistan.fm.radio.Services.Notification_Service;
import com.pribeno.all.pakistan.fm.radio.Services.RadiophonyService;
import com.pribeno.all.pakistan.fm.radio.Utility.MyPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEqualizer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Optional;

@RunWith(RobolectricTestRunner.class)
public class FavouritesAndSettingsTest extends AppTestSupport {


    /**
     * The image address is derived from the name, so two calls with the same arguments always give
     * equal stations.
     */
    private static Model_Stations station(String name, String link) {
        Model_Stations station = new Model_Stations();
        station.setStation_name(name);
        station.setImage_url("http://localhost/" + name + ".png");
        station.setStreaming_url(link);
        return station;
    }

    @Test
    public void aFavouriteReadBackIsFoundAndRemovedByValue() {
        MyPreference preference = MyPreference.getInstance(app);
        preference.addFavorite(app, station("One", "http://localhost/one.mp3"));

        // A new copy with the same values counts as a favourite; changing only the streaming
        // address does not.
        assertTrue(preference.isFavorite(station("One", "http://localhost/one.mp3")));
        assertFalse(preference.isFavorite(station("One", "http://localhost/other.mp3")));
        // Removing an equal copy, not the stored object itself, is enough to empty the list.
        preference.removeFavorite(app, station("One", "http://localhost/one.mp3"));
        assertTrue(preference.getFavorites(app).isEmpty());
    }

    @Test
    public void theFavouritesScreenListsRemovesAndPlays() throws Exception {
        MyPreference.getInstance(app).addFavorite(app, station("One", "http://localhost/one.mp3"));
        MyPreference.getInstance(app).addFavorite(app, station("Two", "http://localhost/two.m3u8"));
        FavouriteActivity favourites = Robolectric.buildActivity(FavouriteActivity.class).setup().get();
        RecyclerView list = favourites.findViewById(R.id.recyclerview);
        // Without an item animator the removed row leaves the layout at once, so shownNames sees
        // only the rows that remain.
        list.setItemAnimator(null);
        assertEquals(Arrays.asList("One", "Two"), shownNames(list));
        assertEquals(View.GONE, favourites.findViewById(R.id.tv_nofav).getVisibility());

        // The first row's favourite toggle removes "One" both from the screen and from storage.
        View removed = list.getChildAt(0);
        removed.findViewById(R.id.fav_layout).performClick();
        // A tap on the row on its way out is dropped.
        removed.performClick();
        assertEquals(Arrays.asList("Two"), shownNames(list));
        assertEquals(Arrays.asList(station("Two", "http://localhost/two.m3u8")), MyPreference.getInstance(app).getFavorites(app));

        // Tapping the remaining row makes "Two" the playing station. Started services are read in
        // start order, the radio service first and then the notification service, and the player
        // screen opens with "from" set to "fav".
        list.getChildAt(0).performClick();
        assertEquals("Two", Constant.RADIO_STATION_NAME);
        Intent radio = shadowOf(app).getNextStartedService();
        assertEquals(RadiophonyService.class.getName(), radio.getComponent().getClassName());
        assertEquals(Notification_Service.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        Intent player = shadowOf(favourites).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("fav", player.getStringExtra("from"));
    }

    @Test
    public void withNoFavouritesTheEmptyTextShows() {
        FavouriteActivity favourites = Robolectric.buildActivity(FavouriteActivity.class).setup().get();
        // No favourite is added in this test, so the screen shows its no-favourites text.
        assertEquals(View.VISIBLE, favourites.findViewById(R.id.tv_nofav).getVisibility());
    }

    @Test
    public void settingsStoresThePushSwitchAndOpensTheOtherScreens() {
        // A stored count of 0 makes the switch start off; each click then toggles the stored count
        // between 1 and 0.
        MyPreference.getInstance(app).setCount(0);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Switch push = settings.findViewById(R.id.switch_push);
        assertFalse(push.isChecked());

        push.performClick();
        assertEquals(1, MyPreference.getInstance(app).getCount());
        push.performClick();
        assertEquals(0, MyPreference.getInstance(app).getCount());

        // Each settings entry starts its own screen, which is read back as the next started
        // activity.
        settings.findViewById(R.id.tv_equalizer).performClick();
        assertEquals(EqualizerActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        settings.findViewById(R.id.tv_sleep_timer).performClick();
        assertEquals(SleeperActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Robolectric's equalizer answers only the band count; this one also has a device's level
     * range (-15 to 15 dB), flat band levels and centre frequencies.
     */
    @Implements(Equalizer.class)
    public static class DeviceEqualizer extends ShadowEqualizer {
        @Override
        protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer key) {
            // Four bytes hold either two shorts (the range) or one int (the frequency), in native
            // byte order like the key.
            ByteBuffer value = ByteBuffer.allocate(4).order(ByteOrder.nativeOrder());
            switch (key.order(ByteOrder.nativeOrder()).getInt(0)) {
                case 1: // level range
                    value.putShort((short) -1500).putShort((short) 1500);
                    break;
                case 2: // band level
                    value.putShort((short) 0);
                    break;
                case 3: // centre frequency, in milliHertz
                    // The key's second int is the band index, and each band is four times the one
                    // before: band 0 is 60000 mHz (60 Hz), band 1 is 240000 (240 Hz) and band 2 is
                    // 960000 (960 Hz).
                    value.putInt(60_000 << (2 * key.getInt(4)));
                    break;
                default:
                    return super.getDefaultParameter(key);
            }
            // Flipping sets the limit to the bytes written and rewinds to 0, so the value is read
            // from its start.
            value.flip();
            return Optional.of(value);
        }
    }

    @Test
    @Config(shadows = DeviceEqualizer.class)
    public void theEqualizerSetsTheLevelOfEachBand() {
        EqualizerActivity equalizerScreen = Robolectric.buildActivity(EqualizerActivity.class).setup().get();
        LinearLayout bands = equalizerScreen.findViewById(R.id.layout_bands);
        short bandCount = equalizerScreen.mEqualizer.getNumberOfBands();
        // Each band adds a label and then a slider, so the children come in pairs and the last
        // child is the last band's slider.
        assertEquals(2 * bandCount, bands.getChildCount());
        assertEquals("60 Hz", ((TextView) bands.getChildAt(0)).getText().toString());

        SeekBar lastBand = (SeekBar) bands.getChildAt(2 * bandCount - 1);
        // A flat level of 0 with a minimum of -1500 gives a progress of 1500.
        assertEquals(1500, lastBand.getProgress());
        // setProgress calls the listener even though no user moved the slider; the maximum of 3000
        // maps to level 1500, and 0 maps to -1500.
        lastBand.setProgress(lastBand.getMax());
        assertEquals(1500, equalizerScreen.mEqualizer.getBandLevel((short) (bandCount - 1)));
        lastBand.setProgress(0);
        assertEquals(-1500, equalizerScreen.mEqualizer.getBandLevel((short) (bandCount - 1)));
    }
}
