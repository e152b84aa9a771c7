package com.pribeno.all.pakistan.fm.radio;

import static com.pribeno.all.pakistan.fm.radio.AppTestSupport.*;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pribeno.all.pakistan.fm.radio.Activities.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import stationfeed.StationFeedServer;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    private StationFeedServer feed;
    private ActivityController<HomeActivity> controller;

    @Before
    public void setUp() throws Exception {
        feed = startFeed();
    }

    @After
    public void tearDown() {
        feed.stop();
    }

    private HomeActivity launch() throws Exception {
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        RecyclerView list = home.findViewById(R.id.recyclerview);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        return home;
    }

    static List<String> shownNames(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_station_name)).getText().toString());
        }
        return names;
    }

    @Test
    public void listsTheFeedStations() throws Exception {
        HomeActivity home = launch();
        List<String> names = shownNames(home.findViewById(R.id.recyclerview));
        System.out.println("Home screen lists: " + names);
        assertEquals(4, names.size());
        assertEquals(View.INVISIBLE, home.findViewById(R.id.material_design_ball_pulse_loader_progress).getVisibility());
    }
}
