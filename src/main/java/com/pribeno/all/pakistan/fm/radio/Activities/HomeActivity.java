/*
 * Home screen of a radio app. On create it fetches an XML station list over HTTP, parses it into
 * Model_Stations and shows it in a RecyclerView with name search and favourite toggles. Tapping a
 * row starts playback through RadiophonyService and Notification_Service. Playback state is shared
 * through static fields in Constant (IS_PLAYING, station name, stream and image URL, HOME_PRESSED,
 * STOP, is_registered), which onResume reads to fill the now-playing bar and which the receivers
 * read and write. A PlayPause receiver is registered on every resume and removed on pause unless
 * Home was pressed; a local SleeperTimeBroadcast ends the process once the sleep timer reports it
 * has finished. Banner and interstitial ads load on create, and row taps show the interstitial
 * only when a counter and a time gate allow it.
 */
package com.pribeno.all.pakistan.fm.radio.Activities;

import android.Manifest;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.pribeno.all.pakistan.fm.radio.Constants.Constant;
import com.pribeno.all.pakistan.fm.radio.Model.Model_Stations;
import com.pribeno.all.pakistan.fm.radio.Notifications.RegistrationIntentService;
import com.pribeno.all.pakistan.fm.radio.R;
import com.pribeno.all.pakistan.fm.radio.Services.Notification_Service;
import com.pribeno.all.pakistan.fm.radio.Services.RadiophonyService;
import com.pribeno.all.pakistan.fm.radio.Utility.AdPreference;
import com.pribeno.all.pakistan.fm.radio.Utility.HomeWatcher;
import com.pribeno.all.pakistan.fm.radio.Utility.ListPreference;
import com.pribeno.all.pakistan.fm.radio.Utility.MyPreference;
import com.pribeno.all.pakistan.fm.radio.Utility.OnHomePressedListener;
import com.pribeno.all.pakistan.fm.radio.Utility.SleepCounter;
import com.squareup.picasso.Picasso;
import com.wang.avi.AVLoadingIndicatorView;

import cz.msebera.android.httpclient.Header;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Acts as the click listener for both the drawer ListView (onItemClick) and the go button
 * (onClick).
 */
public class HomeActivity extends AppCompatActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
    private static final String TAG = "MainActivity";
    Toolbar toolbar;
    RecyclerView recyclerView;
    List<Model_Stations> list_stations;
    /**
     * Request code passed to the Play services error dialog in checkPlayServices.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    ListView lv_drawer;
    ImageView iv_go;
    List<String> list_drawer;
    ActionBarDrawerToggle drawerToggle;
    FrameLayout frameLayout;
    private DrawerLayout drawerLayout;
    /**
     * Static so other code can reach the now-playing views as HomeActivity fields; init assigns
     * them and onResume fills them from Constant.
     */
    public static ImageView iv_now_playing;
    public static TextView tv_station_name;
    public static TextView tv_artist_name;
    /**
     * Action of the local broadcast that SleeperTimeBroadcast is registered for in onResume.
     */
    public static String MESSAGE_TIMER = "home";
    public static String STREAM_URL = "stream_url";
    public static String IMAGE_URL = "image_url";
    public static String POSITION = "position";
    public static String RECIEVER_NOTI_PLAYPAUSE = "hello";
    /**
     * Receiver currently registered for play/pause broadcasts; RegisterReciever replaces it on
     * every resume and also publishes it as Constant.playPause.
     */
    PlayPause reciever_playpause;

    String[] list_drawer_array = new String[]{"Favourites", "Rate App", "More Apps", "Settings", "Exit App"};
    StationsListAdapter adapter;

    /**
     * Holds whatever RadiophonyService.getInstance() returned when SetService ran in onCreate.
     */
    RadiophonyService service;
    AVLoadingIndicatorView mAVLoadingIndicatorView;
    /**
     * Sleep-timer receiver; onResume creates a new one each time after unregistering the previous
     * one.
     */
    private SleeperTimeBroadcast mSTimeBroadcast;

    AdRequest adRequest1;
    private long currentTime;
    InterstitialAd interstitialAd;
    /**
     * The next fields gate the interstitial in the row tap handler; lastTimeAdShown and
     * lastTimeAdFail are only initialised here.
     */
    private long lastTimeAdShown = System.currentTimeMillis();
    private long lastTimeAdFail = System.currentTimeMillis();
    /**
     * Starts true, so the first eligible tap may show an ad without the two-minute check; it
     * becomes false after an ad is dismissed.
     */
    private boolean isAdShown = true;
    /**
     * Static, so the tap count survives recreation of the activity within one process.
     */
    private static int sInterstitialCounter = 1;
    private long prevTime = 0;

    @Override
    public void onBackPressed() {
        // Back never finishes the screen directly; it always opens the exit confirmation.
        Showdialoge();
    }

    /**
     * Builds a title-less dialog that touches outside cannot dismiss. "Yes" shuts playback down
     * and ends the process; "No" only closes the dialog.
     */
    public void Showdialoge() {
        final Dialog dialog;


        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);


        dialog.setCanceledOnTouchOutside(false);

        dialog.setContentView(R.layout.dialog);

        RelativeLayout relativeLayout = dialog.findViewById(R.id.relative);

        final TextView tv_yes = dialog.findViewById(R.id.tv_yes);

        final TextView tv_no = dialog.findViewById(R.id.tv_no);

        dialog.show();


        tv_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The stop and disable requests, the receiver removal and the notification cancel
                // all come before killProcess, because the process ends there.
                stopService(new Intent(getApplicationContext(), RadiophonyService.class));
                Intent notificationIntent = new Intent(getApplicationContext(), Notification_Service.class);
                notificationIntent.setAction(Constant.ACTION_DISABLE_STICKING);
                startService(notificationIntent);

                // Requires reciever_playpause to be registered; this holds while the activity is
                // in front, since onResume registers it.
                unregisterReceiver(reciever_playpause);

                clearNotification();
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(1);

                finish();
                dialog.dismiss();
            }
        });

        tv_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });


    }

    /**
     * Cancels the notification posted under id 2; the PlayPause stop path and onDestroy cancel the
     * same id.
     */
    public void clearNotification() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(2);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        init();
        SetupToolBar();
        SetupDrawer();
        LoadAd();
        ShowFeaturePermission();
        Homewatcher();
        LoadInterstitial();
        SetService();
        SetupRecyclerView();
        CallApi();
        RegisterFCM();


    }

    /**
     * Request code sent with the runtime permission request in ShowFeaturePermission.
     */
    public static final int REQUEST = 112;


    /**
     * On Android 13 and up it asks for phone state and notification posting; on 12 it asks for
     * phone state only; below 12 it asks for nothing. The whole array is requested whenever any
     * one entry is missing.
     */
    private void ShowFeaturePermission() {


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            String[] permissions = {
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.POST_NOTIFICATIONS,

            };

            if (!hasPermissions(permissions)) {
                ActivityCompat.requestPermissions(this, permissions, REQUEST);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            String[] permissions = {
                    Manifest.permission.READ_PHONE_STATE,

            };

            if (!hasPermissions(permissions)) {
                ActivityCompat.requestPermissions(this, permissions, REQUEST);
            }
        }
    }


    /**
     * Returns false at the first permission that is not granted; an empty array yields true.
     */
    private boolean hasPermissions(String[] permissions) {
        for (String permission : permissions) {
            if (checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Syncs the toolbar drawer icon with the drawer's restored open or closed state once the
        // activity has finished creating.
        drawerToggle.syncState();
    }


    /**
     * Either kind of Home press sets Constant.HOME_PRESSED. onPause reads the flag to keep the
     * play/pause receiver alive in the background, and onResume clears it.
     */
    public void Homewatcher() {
        HomeWatcher mHomeWatcher = new HomeWatcher(this);

        mHomeWatcher.setOnHomePressedListener(new OnHomePressedListener() {
            @Override
            public void onHomePressed() {

                Constant.HOME_PRESSED = true;
            }

            @Override
            public void onHomeLongPressed() {

                Constant.HOME_PRESSED = true;
            }
        });
        mHomeWatcher.startWatch();

    }

    /**
     * Set by the interstitial load callbacks; true after a successful load and false after a
     * failed one.
     */
    private boolean isLoaded = false;

    /**
     * Loads one interstitial and keeps it in interstitialAd. Dismissal clears it and starts the
     * next load, so at most one ad is held at a time. The row tap handler only shows an ad while
     * the field is non-null.
     */
    public void LoadInterstitial() {

        final AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(this, getString(R.string.interstetial_ad_unit_id), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd loadedAd) {
                super.onAdLoaded(loadedAd);
                isLoaded = true;
                interstitialAd = loadedAd;
                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                        super.onAdFailedToShowFullScreenContent(adError);
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        super.onAdShowedFullScreenContent();
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        super.onAdDismissedFullScreenContent();
                        // Clearing the field before reloading stops the tap handler from showing
                        // an ad that has already been used; isAdShown = false then makes the
                        // two-minute gate apply to later ads.
                        interstitialAd = null;
                        LoadInterstitial();
                        isAdShown = false;
                    }

                    @Override
                    public void onAdImpression() {
                        super.onAdImpression();
                    }

                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();
                        // The click time is persisted through AdPreference, so the two-minute gate
                        // in the tap handler also holds across restarts.
                        prevTime = System.currentTimeMillis();
                        AdPreference.getInstance(HomeActivity.this).save_prev_time(prevTime);
                    }
                });
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                // No new load starts here, so interstitialAd keeps its previous value; before any
                // success that value is null and taps take the no-ad path.
                isLoaded = false;
            }

        });

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        // Clears Constant.STOP so PlayPause handles broadcasts again, re-registers the play/pause
        // receiver, redraws the now-playing bar from Constant, and rebinds rows so favourite icons
        // pick up changes made on other screens.
        super.onResume();

        Constant.STOP = false;

        // A home press left the old receiver registered; it is replaced below, so that one
        // notification press toggles playback once.
        if (Constant.HOME_PRESSED) {
            Constant.HOME_PRESSED = false;
            if (Constant.is_registered) {
                unRegister();
            }
        }

        RegisterReciever();
        // Replaces the sleep-timer receiver that the last resume registered.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mSTimeBroadcast);
        mSTimeBroadcast = new SleeperTimeBroadcast();
        // With IS_PLAYING true the bar shows the station image and name and an "artist - album"
        // line; the line is set selected, which a marquee-ellipsized TextView needs before it
        // scrolls.
        if (Constant.IS_PLAYING) {
            frameLayout.setVisibility(View.VISIBLE);
            Picasso.with(HomeActivity.this).load(Constant.IMAGE_URL).into(HomeActivity.iv_now_playing);
            HomeActivity.tv_station_name.setText(Constant.RADIO_STATION_NAME);
            HomeActivity.tv_artist_name.setText(Constant.ARTIST_NAME + " - " + Constant.ALBUM_NAME);
            HomeActivity.tv_artist_name.setSelected(true);
        } else {
            frameLayout.setVisibility(View.GONE);
        }

        // adapter stays null until the first successful Parse, so a resume before the list arrives
        // skips the rebind.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        // The new sleep receiver is registered only when MyPreference's count is exactly 1; for
        // any other value it stays unregistered.
        if (MyPreference.getInstance(this).getCount() == 1) {
            LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mSTimeBroadcast,
                    new IntentFilter(MESSAGE_TIMER));

        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.mymenu, menu);

        MenuItem searchItem = menu.findItem(R.id.action_search);

        // The toolbar's themed context makes the SearchView follow the action bar theme.
        SearchView searchView = new SearchView(getSupportActionBar().getThemedContext());

        // Setting up the hint for the SearchView
        searchView.setQueryHint("Search FMs");

        // Setting the MenuItem to SearchView
        MenuItemCompat.setShowAsAction(searchItem,
                MenuItemCompat.SHOW_AS_ACTION_IF_ROOM
                        | MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        MenuItemCompat.setActionView(searchItem, searchView);
        changeSearchViewTextColor(searchView);

        // Replaces the plain hint set above with the resource string wrapped in white font markup,
        // so the hint reads on the toolbar.
        searchView.setQueryHint(Html.fromHtml("<font color = #FFFFFF>"
                + getResources().getString(R.string.Search_Stations)
                + "</font>"));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                System.out.println("search query submit");
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                System.out.println("tap");
                // Typing before the station list has been parsed does nothing, because the adapter
                // does not exist yet.
                if (adapter != null) {
                    adapter.filter(newText);
                }
                return false;
            }
        });
        return true;

    }

    /**
     * Reaches the SearchView's inner text field through the appcompat id search_src_text and sets
     * white hint and text colors and a 16sp text size.
     */
    private void changeSearchViewTextColor(ViewGroup viewGroup) {
        SearchView.SearchAutoComplete searchAutoComplete = viewGroup.findViewById(R.id.search_src_text);
        searchAutoComplete.setHintTextColor(getResources().getColor(android.R.color.white));
        searchAutoComplete.setTextSize(16);
        searchAutoComplete.setTextColor(Color.WHITE);
    }


    /**
     * Starts RegistrationIntentService only when Play services are available and the
     * "sentTokenToServer" flag is not set. Each checkPlayServices call may show the error dialog
     * or finish the activity.
     */
    public void RegisterFCM() {
        // Registering in Background
        if (checkPlayServices()) {
            // Read from the default shared preferences; an absent flag counts as false, so the
            // first launch starts registration.
            boolean sentToken = PreferenceManager.getDefaultSharedPreferences(this)
                    .getBoolean("sentTokenToServer", false);
            if (!sentToken) {
                // Service which will be used to
                // register device in FCM server
                if (checkPlayServices()) {

                    Intent intent = new Intent(this, RegistrationIntentService.class);

                    startService(intent);
                }
            }
        }
    }

    /**
     * Looks up the views and creates the empty list_stations that Parse fills. frameLayout is the
     * now-playing bar, found under the id relative.
     */
    public void init() {
        toolbar = findViewById(R.id.toolbar);
        recyclerView = findViewById(R.id.recyclerview);
        list_stations = new ArrayList<Model_Stations>();
        drawerLayout = findViewById(R.id.drawerlayout);
        lv_drawer = findViewById(R.id.lv_drawer);
        iv_now_playing = findViewById(R.id.iv_now_playing);
        frameLayout = findViewById(R.id.relative);
        tv_station_name = findViewById(R.id.tv_station_name);
        tv_artist_name = findViewById(R.id.tv_artist);
        iv_go = findViewById(R.id.iv_go);
        mAVLoadingIndicatorView = findViewById(R.id.material_design_ball_pulse_loader_progress);

    }


    /**
     * Wires the drawer toggle, routes drawer row clicks to onItemClick and the go button to
     * onClick, and fills the drawer from DrawerAdapter.
     */
    public void SetupDrawer() {


        drawerToggle = setupDrawerToggle();
        drawerLayout.addDrawerListener(drawerToggle);


        //    -------------------listview------------------------
        lv_drawer.setOnItemClickListener(this);

        iv_go.setOnClickListener(this);
        DrawerAdapter adapter = new DrawerAdapter(HomeActivity.this);

        lv_drawer.setDivider(null);
        lv_drawer.setAdapter(adapter);

        // The empty listener makes the image clickable, so it takes taps that would otherwise
        // reach its parent.
        iv_now_playing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    private ActionBarDrawerToggle setupDrawerToggle() {
        return new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
    }


    /**
     * Starts the Mobile Ads SDK and loads the banner in adView; the banner listener only logs load
     * results.
     */
    public void LoadAd() {

        MobileAds.initialize(getApplicationContext(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });


        final AdView bannerView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        bannerView.loadAd(adRequest);
        bannerView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                super.onAdFailedToLoad(adError);
                Log.d(TAG, "onAdFailedToLoad: " + adError.getMessage());
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

                Log.d(TAG, "onAdLoaded: ");
            }
        });
    }

    /**
     * The list uses a vertical LinearLayoutManager; the staggered grid manager built here is never
     * attached.
     */
    public void SetupRecyclerView() {
        StaggeredGridLayoutManager staggeredGridLayoutManager =
                new StaggeredGridLayoutManager(2, LinearLayoutManager.VERTICAL);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager
                (this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
    }

    public void SetService() {
        service = RadiophonyService.getInstance();
    }

    public void SetupToolBar() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.app_name);
        toolbar.setTitleTextColor(Color.WHITE);
    }


    /**
     * Issues a GET to Constant.API_URL. The library delivers callbacks on the thread that made the
     * request, here the main thread, which Parse needs because it touches views. On failure it
     * only logs, so the loading indicator stays visible and the list stays empty.
     */
    public void CallApi() {
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(Constant.API_URL, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Log.d("response", responseBody.toString());

                // Wraps the raw body so the pull parser can read it as a stream; Parse closes it.
                InputStream is = new ByteArrayInputStream(responseBody);


                Parse(is);

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Log.d("response", "failure");
            }

            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                super.onProgress(bytesWritten, totalSize);
            }
        });
    }


    /**
     * Fills list_stations from the XML, then builds the adapter and shows the list. A station
     * start tag supplies the name, image and link attributes, and the matching end tag adds a
     * Model_Stations. For example <station name="A" image="i" link="s"/> yields one entry, because
     * the parser reports START_TAG and END_TAG even for a self-closing tag.
     */
    public void Parse(InputStream is) {

        // Clearing first makes a repeated call replace the list rather than append to it.
        list_stations.clear();

        String Station_name = "";
        String Image_url = "";
        String streaming_url = "";
        XmlPullParserFactory pullParserFactory;
        int eventType;
        String TagName;
        try {
            pullParserFactory = XmlPullParserFactory.newInstance();
            // Lookups with a null namespace below then match only un-prefixed attributes; a
            // missing attribute gives null.
            pullParserFactory.setNamespaceAware(true);
            XmlPullParser parser = pullParserFactory.newPullParser();

            // A null encoding lets the parser take the encoding from the XML declaration or its
            // default.
            parser.setInput(is, null);

            eventType = parser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                // getName is null for text events, but it is only dereferenced in the tag
                // branches, where it is set.
                TagName = parser.getName();

                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if (TagName.equalsIgnoreCase("station")) {
                            Station_name = parser.getAttributeValue(null, "name");
                            Image_url = parser.getAttributeValue(null, "image");
                            streaming_url = parser.getAttributeValue(null, "link");
                        }


                        break;


                    case XmlPullParser.END_TAG:
                        if (TagName.equalsIgnoreCase("station")) {
                            Model_Stations model_stations = new Model_Stations();

                            model_stations.setStation_name(Station_name);
                            model_stations.setImage_url(Image_url);
                            model_stations.setStreaming_url(streaming_url);
                            Log.d("url", Image_url);
                            list_stations.add(model_stations);
                        }


                        break;


                    default:
                        break;
                }

                eventType = parser.next();
            }



        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // A parse error still reaches this point with the stations read before the error. An empty
        // result leaves adapter null and the loader showing.
        if (list_stations != null && !list_stations.isEmpty()) {

            // The adapter keeps list_stations itself as its live list, so filtering changes
            // list_stations too. That is why the tap handler can index list_stations with an
            // adapter position.
            adapter = new StationsListAdapter(list_stations, this);
            // Flips the station's favourite state in MyPreference and updates the tapped row's
            // icon and label directly, without rebinding the row.
            adapter.setOnFavouriteItemClickListner(new onFavouriteItemClickListner() {
                @Override
                public void onFavouriteClick(int position, ImageView imageView, TextView text) {
                    if (MyPreference.getInstance(HomeActivity.this).isFavorite(list_stations.get(position))) {
                        // Already added to fav, then remove from fav
                        MyPreference.getInstance(HomeActivity.this).removeFavorite(
                                HomeActivity.this, list_stations.get(position));
                        imageView.setImageDrawable(getResources()
                                .getDrawable(R.drawable.ic_baseline_favorite_border_24));
                        text.setText(R.string.add_fav_text);

                    } else {
                        // Not added to fav, do add
                        MyPreference.getInstance(HomeActivity.this).addFavorite(
                                HomeActivity.this, list_stations.get(position));
                        imageView.setImageDrawable(getResources()
                                .getDrawable(R.drawable.ic_baseline_favorite_24));
                        text.setText(R.string.fav_text);
                    }
                }
            });

            recyclerView.setAdapter(adapter);
            // Stores the full parsed list through ListPreference before any filtering happens.
            ListPreference.getInstance(HomeActivity.this).SaveList(this, list_stations);
            adapter.notifyDataSetChanged();
            // INVISIBLE hides the loader but keeps its layout space.
            mAVLoadingIndicatorView.setVisibility(View.INVISIBLE);
        }

        try {
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    // ------------------------------------Check service----------------------


    private boolean checkPlayServices() {
        // Returns true only for ConnectionResult.SUCCESS. A user-resolvable error shows the Play
        // services dialog; any other error logs and finishes the activity. Both failure paths
        // return false.
        GoogleApiAvailability apiAvailability =
                GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(this, resultCode,
                        PLAY_SERVICES_RESOLUTION_REQUEST)
                        .show();
            } else {
                Log.i(TAG,
                        "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }



    /**
     * Positions follow DrawerAdapter's list order: 0 favourites, 1 rate, 2 more apps, 3 settings,
     * 4 exit. Reordering that list requires changing this switch as well.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (position) {
            case 0:
                drawerLayout.closeDrawer(Gravity.LEFT);
                startActivity(new Intent(HomeActivity.this, FavouriteActivity.class));
                break;
            case 1:
                drawerLayout.closeDrawer(Gravity.LEFT);
                Uri marketUri = Uri.parse("https://play.google.com/store/apps/details?id=" + this.getPackageName());
                Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, marketUri);
                // These flags open the store page as a separate document task that is not kept in
                // the back stack. If no activity accepts the flagged intent, the catch retries the
                // same address without flags, and an exception from that retry propagates.
                myAppLinkToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                        | Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                        | Intent.FLAG_ACTIVITY_NEW_DOCUMENT
                );

                try {
                    startActivity(myAppLinkToMarket);
                } catch (ActivityNotFoundException e) {

                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + this.getPackageName())));
                }
                break;
            case 2:
                drawerLayout.closeDrawer(Gravity.LEFT);

                Uri moreAppsUri = Uri.parse("https://play.google.com/store/apps/developer?id=Sample+Developer");
                Intent moreAppsLinkToMarket = new Intent(Intent.ACTION_VIEW, moreAppsUri);
                moreAppsLinkToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                        | Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                        | Intent.FLAG_ACTIVITY_NEW_DOCUMENT
                );

                try {
                    startActivity(moreAppsLinkToMarket);
                } catch (ActivityNotFoundException e) {

                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/developer?id=Sample+Developer")));
                }

                break;
            case 3:
                drawerLayout.closeDrawer(Gravity.LEFT);

                startActivity(new Intent(HomeActivity.this, SettingsActivity.class));

                break;
            // Exits without confirmation: it cancels notification 2 and kills the process, so the
            // break is never reached.
            case 4:
                drawerLayout.closeDrawer(Gravity.LEFT);
                clearNotification();
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);


                break;
        }

    }

    /**
     * Only the go button is handled; it opens PlayerActivity with "from" set to "play", while row
     * taps send "home".
     */
    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.iv_go) {


            Intent intent = new Intent(HomeActivity.this, PlayerActivity.class);
            intent.putExtra("from", "play");

            startActivity(intent);
        }
    }

    /**
     * Guards only against null, and leaves Constant.is_registered unchanged; callers that track
     * the flag must clear it themselves.
     */
    public void unRegister() {
        if (reciever_playpause != null) {
            unregisterReceiver(reciever_playpause);
        }
    }

    /**
     * Creates a new receiver on every call. Any previous instance must be unregistered first, or
     * it stays registered alongside the new one. The filter uses PlayerActivity's action constant,
     * not this class's RECIEVER_NOTI_PLAYPAUSE.
     */
    public void RegisterReciever() {
        reciever_playpause = new PlayPause();
        registerReceiver(reciever_playpause, new IntentFilter(PlayerActivity.RECIEVER_NOTI_PLAYPAUSE));
        Constant.playPause = reciever_playpause;
        Constant.is_registered = true;

    }

    /**
     * Destroying the screen also stops playback: it drops the sleep receiver, clears the
     * registration flag, stops RadiophonyService, sends the disable action to Notification_Service
     * and cancels notification 2.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mSTimeBroadcast);
        Constant.is_registered = false;
        stopService(new Intent(getApplicationContext(), RadiophonyService.class));
        Intent notificationIntent = new Intent(getApplicationContext(), Notification_Service.class);
        notificationIntent.setAction(Constant.ACTION_DISABLE_STICKING);
        startService(notificationIntent);

        NotificationManager manager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(2);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // After a Home press the receiver is kept, so play/pause broadcasts are still handled in
        // the background; onResume later replaces it.
        if (!Constant.HOME_PRESSED) {
            unregisterReceiver(reciever_playpause);
            Constant.is_registered = false;
        }

    }


    /**
     * Fixed five-row drawer list. Labels in list and icons in images are matched by index, so both
     * must keep the same order and length.
     */
    public class DrawerAdapter extends BaseAdapter {
        List<String> list;
        int images[] = {R.drawable.follow,
                R.drawable.stars,
                R.drawable.playstore,
                R.drawable.settings,
                R.drawable.exit};

        Context context;
        LayoutInflater inflater;


        public DrawerAdapter(Context context) {
            super();

            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.context = context;
            Populate_List();
        }

        public void Populate_List() {
            list = new ArrayList<String>();
            list.clear();
            list.add("My Favourites");
            list.add("Rate This App");
            list.add("More Apps");
            list.add("Settings");
            list.add("Exit Radio");
        }


        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Each position is its own view type, so a recycled row is only reused for the same
         * position.
         */
        @Override
        public int getViewTypeCount() {
            return getCount();
        }

        @Override
        public int getItemViewType(int position) {
            return position;
        }

        /**
         * Inflates a row once and caches its views in a ViewHolder tag; recycled rows reuse the
         * cached views.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.drawer_list_item, parent, false);
                viewHolder = new ViewHolder();

                viewHolder.tv_item = convertView.findViewById(R.id.tv_item);
                viewHolder.iv_item = convertView.findViewById(R.id.iv_item);
                convertView.setTag(viewHolder);

            } else {
                viewHolder = (ViewHolder) convertView.getTag();

            }


            viewHolder.tv_item.setText(list.get(position));

            // images is indexed by the same position as list, so a label without a matching icon
            // would throw ArrayIndexOutOfBoundsException.
            viewHolder.iv_item.setImageDrawable(getResources().getDrawable(images[position]));
            return convertView;
        }


        public class ViewHolder {
            TextView tv_item;
            ImageView iv_item;
        }
    }


    // --------------------------------------Listview adapter-------------------------


    public class StationsListAdapter extends RecyclerView.Adapter<StationsListAdapter.StationViewHolder> {
        /**
         * list is the caller's live list, which filter rewrites; temp is a full copy taken at
         * construction and used to restore or filter.
         */
        List<Model_Stations> list;
        List<Model_Stations> temp;
        String colors[] = {"#74AFAD", "#D9853B", "#ECECEA", "#000000", "#E9E581", "#A2AB58",
                "#404040", "#F2AE72", "#8C4646", "#D96459", "#BFAF80", "#59323C",
                "#EEAA7B", "#E7DFDD", "#6D7993"};
        onFavouriteItemClickListner mOnItemClickListner;

        /**
         * The copy into temp must happen here, before any filter call empties the shared list.
         */
        StationsListAdapter(List<Model_Stations> list, Context context) {
            this.list = list;

            temp = new ArrayList<Model_Stations>();
            temp.addAll(list);


            mContext = context;


        }

        public void setOnFavouriteItemClickListner(onFavouriteItemClickListner listner) {
            mOnItemClickListner = listner;
        }

        private Context mContext;

        @Override
        public StationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_new, parent, false);
            return new StationViewHolder(view);


        }

        /**
         * Favourite state is re-read from MyPreference on every bind, so notifyDataSetChanged
         * refreshes the icons.
         */
        @Override
        public void onBindViewHolder(StationViewHolder holder, int position) {


            holder.tv_station_name.setText(list.get(position).getStation_name());

            Picasso.with(HomeActivity.this).load(list.get(position).getImage_url()).into(holder.iv_station);

            if (MyPreference.getInstance(mContext).isFavorite(list.get(position))) {
                holder.iv_fav.setImageDrawable(getResources().getDrawable(R.drawable.ic_baseline_favorite_24));
                holder.fav_text.setText(R.string.fav_text);
            } else {
                holder.iv_fav.setImageDrawable(getResources().getDrawable(R.drawable.ic_baseline_favorite_border_24));
                holder.fav_text.setText(R.string.add_fav_text);
            }


        }

        // Filters the stations by name
        public void filter(String charText) {
            // Example: query "FM" becomes "fm"; a station "City FM" lowercases to "city fm",
            // contains it and is kept. An empty query restores every station from temp. Both sides
            // use the default locale.
            charText = charText.toLowerCase(Locale.getDefault());
            list.clear();
            if (charText.length() == 0) {
                list.addAll(temp);
            } else {

                for (Model_Stations station : temp) {
                    if (station.getStation_name().toLowerCase(Locale.getDefault())
                            .contains(charText)) {
                        list.add(station);
                    }
                }
            }

            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);


        }


        /**
         * Holds one station row; the click listeners are set once per holder and look up the
         * position at click time.
         */
        public class StationViewHolder extends RecyclerView.ViewHolder {
            TextView tv_station_name, tv_genre_name;
            LinearLayout favLayout;
            ImageView iv_station, iv_play, iv_fav;
            TextView fav_text;
            CardView cardView;
            FrameLayout relative;

            public StationViewHolder(View itemview) {
                super(itemview);
                tv_station_name = itemview.findViewById(R.id.tv_station_name);
                iv_station = itemview.findViewById(R.id.iv_station);
                iv_play = itemview.findViewById(R.id.iv_play);
                favLayout = itemview.findViewById(R.id.fav_layout);
                iv_fav = itemview.findViewById(R.id.iv_fav);
                fav_text = itemview.findViewById(R.id.fav_text);

                favLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Favourite clicks are ignored while no listener is set or the row is not
                        // bound. The absolute position is passed, which equals the binding
                        // position with this single adapter.
                        if (mOnItemClickListner != null) {
                            if (getBindingAdapterPosition() != RecyclerView.NO_POSITION) {
                                mOnItemClickListner.onFavouriteClick(getAbsoluteAdapterPosition(), iv_fav, fav_text);
                            }
                        }
                    }
                });

                // Publishes the tapped station into Constant, starts RadiophonyService and
                // Notification_Service with the enable action, initialises the service with the
                // station and opens PlayerActivity. The interstitial path adds only the ad display
                // at the end.
                itemview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A row not bound at that moment, as after a search until the next layout,
                        // has no position: the tap is dropped.
                        if (getBindingAdapterPosition() == RecyclerView.NO_POSITION) {
                            return;
                        }
                        // Example: with the last ad click saved at time T, a tap at T+119999 ms
                        // leaves the gate closed, and a tap at T+120000 ms opens it.
                        currentTime = System.currentTimeMillis();
                        boolean isTwoMinutesPassed = false;
                        long timePrev = AdPreference.getInstance(HomeActivity.this).get_prev_time();
                        if (currentTime - timePrev >= 120000) {
                            isTwoMinutesPassed = true;
                        }

                        // Example: the counter starts at 1 and rises on every handled tap, so the
                        // 2nd, 12th, 22nd and later such taps in a process are eligible. An ad
                        // then shows only if one is loaded and either no ad has been dismissed yet
                        // or two minutes have passed since the last ad click.
                        if (interstitialAd != null && (isAdShown || isTwoMinutesPassed)
                                && sInterstitialCounter % 10 == 2) {


                            // Position is read again at this point; list_stations is the adapter's
                            // live list, so the index points at the station shown in the tapped
                            // row even after filtering.
                            int position = getBindingAdapterPosition();
                            Constant.RADIO_STATION_NAME = list_stations.get(position).station_name;
                            Constant.STREAMING_URL = list_stations.get(position).getStreaming_url();
                            Constant.CURRENT_POSITION = position;
                            Constant.IMAGE_URL = list_stations.get(position).getImage_url();

                            Constant.IS_PLAYING = true;
                            Constant.is_registered = false;

                            Intent radioIntent = new Intent(HomeActivity.this, RadiophonyService.class);
                            radioIntent.setAction(Constant.ACTION_ENABLE_STICKING);
                            startService(radioIntent);

                            RadiophonyService.initialize(getApplicationContext(), list_stations.get(position), 1);

                            Intent notificationIntent = new Intent(HomeActivity.this, Notification_Service.class);
                            notificationIntent.setAction(Constant.ACTION_ENABLE_STICKING);
                            startService(notificationIntent);

                            Intent intent = new Intent(HomeActivity.this, PlayerActivity.class);
                            intent.putExtra("from", "home");

                            startActivity(intent);
                            // The ad is shown after PlayerActivity has been started; its dismissal
                            // callback loads the next one.
                            interstitialAd.show(HomeActivity.this);
                            Log.d("MyAd", "show");
                        } else {
                            int position = getBindingAdapterPosition();
                            Constant.RADIO_STATION_NAME = list_stations.get(position).station_name;
                            Constant.STREAMING_URL = list_stations.get(position).getStreaming_url();
                            Constant.CURRENT_POSITION = position;
                            Constant.IMAGE_URL = list_stations.get(position).getImage_url();

                            Constant.IS_PLAYING = true;
                            Constant.is_registered = false;

                            Intent radioIntent = new Intent(HomeActivity.this, RadiophonyService.class);
                            radioIntent.setAction(Constant.ACTION_ENABLE_STICKING);
                            startService(radioIntent);

                            RadiophonyService.initialize(getApplicationContext(), list_stations.get(position), 1);

                            Intent notificationIntent = new Intent(HomeActivity.this, Notification_Service.class);
                            notificationIntent.setAction(Constant.ACTION_ENABLE_STICKING);
                            startService(notificationIntent);

                            Intent intent = new Intent(HomeActivity.this, PlayerActivity.class);
                            intent.putExtra("from", "home");

                            startActivity(intent);
                        }
                        // Counts each handled tap on both paths; taps dropped for lacking a
                        // position return earlier and are not counted.
                        sInterstitialCounter++;


                    }
                });

            }
        }

    }


    //    ------------------------------------Brodcast Classes-----------------------------
    public class PlayPause extends BroadcastReceiver {

        /**
         * While Constant.STOP is set the receiver only removes itself. Otherwise a "from" of
         * "stop" shuts playback down, and any other value toggles between pause and resume.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            System.out.println("----playpause Event-----");
            System.out.println("----playpause value1111-----" + Constant.IS_PLAYING);
            if (Constant.STOP) {

                unRegister();


            } else {
                // Requires a "from" extra; a broadcast without one makes getStringExtra return
                // null and throws NullPointerException here.
                if (intent.getStringExtra("from").equalsIgnoreCase("stop")) {
                    Log.d("TAG", "GetStationList: stop");
                    // Stop path: marks playback off, hides the now-playing bar, sends the disable
                    // action to both services and cancels notification 2.
                    Constant.IS_PLAYING = false;
                    frameLayout.setVisibility(View.GONE);
                    Intent radioIntent = new Intent(HomeActivity.this, RadiophonyService.class);
                    radioIntent.setAction(Constant.ACTION_DISABLE_STICKING);
                    startService(radioIntent);
                    Intent notificationIntent = new Intent(HomeActivity.this, Notification_Service.class);
                    notificationIntent.setAction(Constant.ACTION_DISABLE_STICKING);
                    startService(notificationIntent);


                    NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    manager.cancel(2);

                } else {
                    // The toggle reads IS_PLAYING. Pausing calls the service directly and
                    // refreshes the notification; resuming sends the enable action to the radio
                    // service and then to the notification service.
                    if (Constant.IS_PLAYING) {
                        RadiophonyService.getInstance().pause();
                        Constant.IS_PLAYING = false;
                        Intent notificationIntent = new Intent(HomeActivity.this, Notification_Service.class);
                        notificationIntent.setAction(Constant.ACTION_ENABLE_STICKING);
                        startService(notificationIntent);

                    } else {
                        Constant.IS_PLAYING = true;
                        Intent radioIntent = new Intent(HomeActivity.this, RadiophonyService.class);
                        radioIntent.setAction(Constant.ACTION_ENABLE_STICKING);
                        startService(radioIntent);
                        Intent notificationIntent = new Intent(HomeActivity.this, Notification_Service.class);
                        notificationIntent.setAction(Constant.ACTION_ENABLE_STICKING);
                        startService(notificationIntent);

                    }

                }
            }

        }

    }

    /**
     * Handles each MESSAGE_TIMER local broadcast. When SleepCounter.timer_finished is true it
     * stops playback, removes the play/pause receiver, clears the notification and ends the app;
     * otherwise it only logs.
     */
    private class SleeperTimeBroadcast extends BroadcastReceiver {


        @Override
        public void onReceive(Context context, Intent intent) {

            if (SleepCounter.timer_finished) {


                stopService(new Intent(getApplicationContext(), RadiophonyService.class));
                Intent notificationIntent = new Intent(getApplicationContext(), Notification_Service.class);
                notificationIntent.setAction(Constant.ACTION_DISABLE_STICKING);
                startService(notificationIntent);


                // Registered only while this screen is in front or a home press kept it.
                if (Constant.is_registered) {
                    unRegister();
                }
                clearNotification();

                // finishAffinity closes this task's activities before the process is killed.
                finishAffinity();
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            } else {
                Log.d("finish!", "finish!");
            }
        }
    }

}
