/*
 * Drives the home screen under Robolectric against the test feed that the shared support class
 * serves. Each test builds HomeActivity, waits for the station list to fill, then checks the list,
 * the search filter, favourite toggling, the drawer entries or the exit dialog. launch keeps the
 * activity controller in a field, so a test can tear the screen down and build it again. The
 * station counts and names assume the four-station feed. waitFor covers every step the screen
 * fills in asynchronously, and exitStatusOf captures the status the app passes when it ends
 * itself.
 */
package com.pribeno.all.pakistan.fm.radio;

import static org.junit.Assert.*;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import androidx.recyclerview.widget.RecyclerView;

import com.pribeno.all.pakistan.fm.radio.Activities.FavouriteActivity;
import com.pribeno.all.pakistan.fm.radio.Activities.HomeActivity;
import com.pribeno.all.pakistan.fm.radio.Activities.SettingsActivity;
import com.pribeno.all.pakistan.fm.radio.Constants.Constant;
import com.pribeno.all.pakistan.fm.radio.Services.Notification_Service;
import com.pribeno.all.pakistan.fm.radio.Services.RadiophonyService;
import com.pribeno.all.pakistan.fm.radio.Utility.MyPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest extends AppTestSupport {

    /**
     * Controller of the latest launch, kept so a test can drive later lifecycle steps such as
     * pause, stop and destroy on that same screen.
     */
    private ActivityController<HomeActivity> controller;

    /**
     * Builds the home screen through setup, then waits until the list has an adapter holding at
     * least one row, so callers never read rows before the feed has loaded. Each call replaces
     * controller.
     */
    private HomeActivity launch() throws Exception {
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        RecyclerView list = home.findViewById(R.id.recyclerview);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        return home;
    }

    @Test
    public void listsTheFeedStations() throws Exception {
        HomeActivity home = launch();
        List<String> names = shownNames(home.findViewById(R.id.recyclerview));
        System.out.println("Home screen lists: " + names);
        // Four is the station count in the test feed, and an INVISIBLE loader shows that loading
        // has finished.
        assertEquals(4, names.size());
        assertEquals(View.INVISIBLE, home.findViewById(R.id.material_design_ball_pulse_loader_progress).getVisibility());
    }

    @Test
    public void anUnreachableFeedLeavesTheLoaderAndNoRows() throws Exception {
        // Points the screen at a path the feed server lacks, so the load fails. The test therefore
        // waits for the "failure" log under tag "response" rather than for rows, since none
        // arrive.
        Constant.API_URL = feed.url("missing.xml");
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        waitFor(() -> ShadowLog.getLogsForTag("response").stream().anyMatch(log -> log.msg.equals("failure")));

        // After the failure no adapter is set and the loader stays visible.
        assertNull(((RecyclerView) home.findViewById(R.id.recyclerview)).getAdapter());
        assertEquals(View.VISIBLE, home.findViewById(R.id.material_design_ball_pulse_loader_progress).getVisibility());
    }

    @Test
    public void searchFiltersByNameIgnoringCaseAndAnEmptyQueryShowsAll() throws Exception {
        HomeActivity home = launch();
        RecyclerView list = home.findViewById(R.id.recyclerview);
        // Opening the options menu and idling the main looper lets the toolbar menu be built
        // before the search item is looked up.
        home.openOptionsMenu();
        ShadowLooper.idleMainLooper();
        MenuItem search = ((Toolbar) home.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
        search.expandActionView();
        SearchView searchView = (SearchView) search.getActionView();

        // Called for its effect: the full list is laid out before the filter replaces its rows.
        shownNames(list);
        // The mixed case shows that matching ignores case, and only the Lahore station should
        // remain.
        searchView.setQuery("lAhOrE", false);
        // A tap on a row before the filtered rows are laid out is dropped.
        list.getChildAt(1).performClick();
        // No recorded service start means the dropped tap never reached playback.
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(Arrays.asList("Lahore City 101"), shownNames(list));
        // An empty query brings back all four stations.
        searchView.setQuery("", false);
        assertEquals(4, shownNames(list).size());
    }

    @Test
    public void theHeartAddsAndRemovesAFavourite() throws Exception {
        HomeActivity home = launch();
        RecyclerView list = home.findViewById(R.id.recyclerview);
        shownNames(list);
        // Row 2 is the third station. The same position is read after the rebuild, so the same
        // station is checked both times.
        View row = list.getChildAt(2);

        row.findViewById(R.id.fav_layout).performClick();
        assertEquals(home.getString(R.string.fav_text), ((TextView) row.findViewById(R.id.fav_text)).getText().toString());
        // The favourite is stored through MyPreference, which is what lets its label survive the
        // rebuild below.
        assertEquals(1, MyPreference.getInstance(home).getFavorites(home).size());

        // The state holds when the screen is made anew.
        controller.pause().stop().destroy();
        // launch replaces controller, so the later lifecycle calls act on the new screen.
        home = launch();
        list = home.findViewById(R.id.recyclerview);
        shownNames(list);
        row = list.getChildAt(2);
        assertEquals(home.getString(R.string.fav_text), ((TextView) row.findViewById(R.id.fav_text)).getText().toString());

        // A second tap on the same heart removes the favourite, restores the add label and empties
        // the stored list.
        row.findViewById(R.id.fav_layout).performClick();
        assertEquals(home.getString(R.string.add_fav_text), ((TextView) row.findViewById(R.id.fav_text)).getText().toString());
        assertTrue(MyPreference.getInstance(home).getFavorites(home).isEmpty());
    }

    @Test
    public void theDrawerOpensEachScreenAndLinkAndExits() throws Exception {
        HomeActivity home = launch();
        ListView drawer = home.findViewById(R.id.lv_drawer);
        // Expected target for each drawer position. Positions 0 and 3 open activities, named by
        // class. Null marks positions 1 and 2, which open a store web link with ACTION_VIEW.
        String[] screens = {FavouriteActivity.class.getName(), null, null, SettingsActivity.class.getName()};
        for (int position = 0; position < 4; position++) {
            // The view argument is null, so only the position and id reach the drawer's click
            // listener.
            drawer.performItemClick(null, position, position);
            Intent started = shadowOf(home).getNextStartedActivity();
            if (screens[position] != null) {
                assertEquals(screens[position], started.getComponent().getClassName());
            } else {
                assertEquals(Intent.ACTION_VIEW, started.getAction());
                assertTrue(started.getData().toString().startsWith("https://play.google.com/store/apps/"));
            }
        }

        // Position 4 ends the app with exit status 0 and kills the process.
        assertEquals(0, exitStatusOf(() -> drawer.performItemClick(null, 4, 4)));
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void backAsksBeforeExiting() throws Exception {
        HomeActivity home = launch();
        // The first back press shows the confirm dialog. Choosing no dismisses it and leaves the
        // activity running.
        home.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_no).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(home.isFinishing());

        home.onBackPressed();
        Dialog again = ShadowDialog.getLatestDialog();
        ShadowApplication shadowApp = shadowOf(home.getApplication());
        // Cleared so that the next started service read below is the one the exit sends, not one
        // left over from launch.
        shadowApp.clearStartedServices();
        // Choosing yes exits with status 1, unlike the drawer's status 0. It also stops
        // RadiophonyService and starts Notification_Service with ACTION_DISABLE_STICKING.
        assertEquals(1, exitStatusOf(() -> again.findViewById(R.id.tv_yes).performClick()));
        assertEquals(RadiophonyService.class.getName(), shadowApp.getNextStoppedService().getComponent().getClassName());
        Intent notification = shadowApp.getNextStartedService();
        assertEquals(Notification_Service.class.getName(), notification.getComponent().getClassName());
        assertEquals(Constant.ACTION_DISABLE_STICKING, notification.getAction());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }
}
