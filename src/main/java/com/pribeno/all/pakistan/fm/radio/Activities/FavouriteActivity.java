/*
 * Shows the stations saved as favourites in a one-column list, lets the user unfavourite a row,
 * and starts playback when a row is tapped. onCreate looks up the views, loads a banner ad and
 * gets the RadiophonyService instance. It then reads the favourites from MyPreference into
 * list_stations, and the adapter is given that same list object, so removing an item from
 * list_stations and notifying the adapter keeps the two in step. Tapping a row copies the station
 * into Constant's static fields, starts RadiophonyService and Notification_Service, and opens
 * PlayerActivity. A local broadcast receiver, registered in onResume only when the count
 * preference is 1, ends the whole app once SleepCounter reports that the timer has finished. Parse
 * fills the same list from a station XML feed that CallApi fetches.
 */
package com.pribeno.all.pakistan.fm.radio.Activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Process;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.pribeno.all.pakistan.fm.radio.Constants.Constant;
import com.pribeno.all.pakistan.fm.radio.Model.Model_Stations;
import com.pribeno.all.pakistan.fm.radio.R;
import com.pribeno.all.pakistan.fm.radio.Services.Notification_Service;
import com.pribeno.all.pakistan.fm.radio.Services.RadiophonyService;
import com.pribeno.all.pakistan.fm.radio.Utility.MyPreference;
import com.pribeno.all.pakistan.fm.radio.Utility.SleepCounter;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class FavouriteActivity extends AppCompatActivity {


    /**
     * Built only by SetAdapter or Parse, and only when there is at least one station; until then
     * it stays null.
     */
    StationsListAdapter adapter;
    /**
     * init sets this to an empty list; SetAdapter then replaces it with whatever MyPreference
     * returns, which may be null. The adapter's list field refers to the same object, so click
     * handlers can index this list with adapter positions.
     */
    List<Model_Stations> list_stations;
    RecyclerView recyclerView;
    TextView tv_nofav;
    /**
     * Replaced on every resume and registered only when the preference allows it; onDestroy
     * unregisters whichever instance is current.
     */
    SleeperTimeBroadcast mSTimeBroadcast;
    public static String IMAGE_URL ="image_url";
    public static String STREAM_URL="stream_url";
    public static String RECIEVER_NOTI_PLAYPAUSE ="com.example.noti.playpause";
    public static String MESSAGE_TIMER="home";
    public static String POSITION ="position";

    Toolbar toolbar;
    RadiophonyService service;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favourite);
        // init has to run first, because every later step uses views it looks up, and SetAdapter
        // runs after SetupRecyclerView so a layout manager is in place when the adapter is
        // attached.
        init();
        LoadAd();
        SetService();
        RegisterReciever();
        SetupToolBar();
        SetupRecyclerView();
         SetAdapter();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Paired with PlayerActivity.releasePlayPause in onPause, so the hold is taken again each
        // time the activity comes back to the foreground.
        RegisterReciever();

        // A new receiver object is created on every resume, in place of the one the last resume
        // registered. It is registered only when the count preference is 1, which is the value
        // SettingsActivity writes when its switch is turned on.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mSTimeBroadcast);
        mSTimeBroadcast = new SleeperTimeBroadcast();
        if(MyPreference.getInstance(FavouriteActivity.this).getCount()==1) {

            // Listens on HomeActivity's action string, not on the MESSAGE_TIMER field declared in
            // this class.
            LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mSTimeBroadcast, new IntentFilter(HomeActivity.MESSAGE_TIMER));
        }
    }

    /**
     * Starts Mobile Ads initialisation with an empty completion callback and requests a banner for
     * the layout's adView straight away, without waiting for initialisation to finish.
     */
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

    /**
     * Looks up the toolbar, the list and the empty-state label, and gives list_stations an empty
     * list so that Parse can clear it before any favourites are loaded.
     */
    public void init()
    {
        toolbar =findViewById(R.id.toolbar);
        recyclerView = findViewById(R.id.recyclerview);
        tv_nofav = findViewById(R.id.tv_nofav);
        list_stations = new ArrayList<>();
    }

    /**
     * The attached manager is a vertical, non-reversed LinearLayoutManager, so the rows stack in a
     * single column.
     */
    public void SetupRecyclerView()
    {
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        LinearLayoutManager layoutManager = new LinearLayoutManager(FavouriteActivity.this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
    }

    public void SetService()
    {

        service = RadiophonyService.getInstance();
    }

    /**
     * Makes the toolbar the action bar with a white "Favourites" title and a back icon that goes
     * through onBackPressed, just as the system back key does.
     */
    public void SetupToolBar()
    {
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Favourites");
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setNavigationIcon(R.drawable.back_nav);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               FavouriteActivity.this.onBackPressed();
            }
        });
    }

    /**
     * Picks between the empty label and the list. A null result and an empty list both show
     * tv_nofav and leave the RecyclerView with no adapter; otherwise an adapter is built over the
     * same list object.
     */
    public void SetAdapter()
    {
        list_stations  = MyPreference.getInstance(FavouriteActivity.this).getFavorites(FavouriteActivity.this);

        if(list_stations ==null)
        {
            tv_nofav.setVisibility(View.VISIBLE);
        }

        else if (list_stations.isEmpty())
        {
            tv_nofav.setVisibility(View.VISIBLE);
        }

        else
        {
            adapter = new StationsListAdapter(list_stations, FavouriteActivity.this);
            recyclerView.setAdapter(adapter);
            // Unfavouriting first removes the station from storage, using the object still at that
            // position, then removes it from the shared list, then tells the adapter which row
            // went. For example, with three favourites and a tap on position 1, the item at index
            // 2 moves to index 1 and only row 1 animates out.
            adapter.setOnFavouriteItemClickListner(new onFavouriteItemClickListner() {
                @Override
                public void onFavouriteClick(final int position, ImageView v, TextView t) {
                    MyPreference.getInstance(FavouriteActivity.this).removeFavorite(FavouriteActivity.this,list_stations.get(position));
                    list_stations.remove(position);
                    adapter.notifyItemRemoved(position);
                    // When the last favourite is removed the empty label reappears; the now-empty
                    // RecyclerView stays attached.
                    if (list_stations.isEmpty()) {
                        tv_nofav.setVisibility(View.VISIBLE);
                    }


                }
            });
            adapter.notifyDataSetChanged();
        }

    }


    /**
     * Fetches the station feed from Constant.API_URL asynchronously. On success the raw bytes are
     * wrapped in a stream and passed to Parse; on failure only a log line is written.
     */
    public void CallApi()
    {
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(Constant.API_URL, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                Log.d("response",responseBody.toString());
                ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(responseBody);
                Parse(byteArrayInputStream);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                Log.d("response","failure");
            }

            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                super.onProgress(bytesWritten, totalSize);
            }
        });
    }

    /**
     * Rebuilds list_stations from an XML feed. Each station start tag supplies the name, image and
     * link attributes, and the matching end tag turns the last values read into a Model_Stations
     * that is appended to the list. A parse or I/O error ends the loop but keeps the stations
     * added so far, and the stream is closed afterwards in both cases.
     */
    public void Parse(InputStream is)
    {
      // Parse appends to the existing list object, so earlier entries are removed first.
      list_stations.clear();
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();
            // A null encoding lets the parser work out the encoding from the document itself.
            parser.setInput(is, null);
            int event = parser.getEventType();

            // Hold the most recent station's attributes between its start and end tags.
            // getAttributeValue returns null for a missing attribute, so any of these can become
            // null.
            String station_name ="",streaming_url="",image_url="";

            while (event != XmlPullParser.END_DOCUMENT) {
                // getName is null for text events, so the name is compared only inside the
                // START_TAG and END_TAG cases, where it is set.
                String name = parser.getName();
                switch (event){
                    case XmlPullParser.START_TAG:
                        if(name.equalsIgnoreCase("station")){
                            station_name=parser.getAttributeValue(null,"name");
                            image_url=parser.getAttributeValue(null,"image");
                            streaming_url=parser.getAttributeValue(null,"link");
                            }
                        break;

                    case XmlPullParser.END_TAG:
                        // A self-closing station element still produces its own END_TAG event, so
                        // it also yields one entry.
                        if(name.equalsIgnoreCase("station")){

                            Model_Stations m_stations = new Model_Stations();
                            m_stations.setStation_name(station_name);
                            m_stations.setImage_url(image_url);
                            m_stations.setStreaming_url(streaming_url);
                            Log.d("url",image_url);
                            list_stations.add(m_stations);

                        }

                        break;
                }
                event = parser.next();


            }

        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }


        // Only a non-empty result replaces the adapter; an empty feed leaves the RecyclerView and
        // the label as they were.
        if(list_stations!=null )
        {
            if(!list_stations.isEmpty())
            {
                adapter = new StationsListAdapter(list_stations, FavouriteActivity.this);

                // Unfavouriting here follows the same order as in SetAdapter: storage first, then
                // the shared list, then the adapter notification.
                adapter.setOnFavouriteItemClickListner(new onFavouriteItemClickListner() {
                    @Override
                    public void onFavouriteClick(final int position, ImageView v, TextView t) {
                        MyPreference.getInstance(FavouriteActivity.this).removeFavorite(FavouriteActivity.this,FavouriteActivity.this.list_stations.get(position));
                        FavouriteActivity.this.list_stations.remove(position);
                        adapter.notifyItemRemoved(position);


                    }
                });
                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        }

        try {
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Hands this activity to PlayerActivity.holdPlayPause; onPause reverses it through
     * releasePlayPause.
     */
    public void RegisterReciever()
    {
        PlayerActivity.holdPlayPause(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        PlayerActivity.releasePlayPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver created by the last onResume; if the preference was off, that
        // receiver was never registered and LocalBroadcastManager just ignores it.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mSTimeBroadcast);
    }

    /**
     * Binds favourites to list_item_new rows. Its list is the activity's own list object, so
     * changes made through list_stations appear here once the adapter is notified.
     */
    public  class StationsListAdapter extends RecyclerView.Adapter<StationsListAdapter.StationViewHolder> {


        List<Model_Stations> list;
        private Context mContext;
        String[] colors = {"#74AFAD","#D9853B","#ECECEA","#000000","#E9E581","#A2AB58","#404040","#F2AE72","#8C4646","#D96459","#BFAF80","#59323C","#EEAA7B","#E7DFDD","#6D7993"};

        /**
         * Set after construction; while it is null, a click on the favourite area does nothing.
         */
        onFavouriteItemClickListner mOnItemClickListner;


        public void setOnFavouriteItemClickListner(onFavouriteItemClickListner onFavouriteItemClickListner) {
            mOnItemClickListner = onFavouriteItemClickListner;
        }

        // Provide a suitable constructor (depends on the kind of dataset)
        StationsListAdapter(List<Model_Stations> list, Context mcontext) {

            this.list = list;
            mContext = mcontext;

        }

        // Create new views (invoked by the layout manager)
        @NonNull
        @Override
        public StationsListAdapter.StationViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
                                                                      int viewType) {

            View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_new,parent,false);
            return new StationViewHolder(view);
        }


        @Override
        public void onBindViewHolder(@NonNull final StationsListAdapter.StationViewHolder holder, final int position) {

           holder.tv_station_name.setText(list.get(position).getStation_name());

            // Picasso loads the image asynchronously, and when a holder is recycled, the new
            // request replaces the old one on the same ImageView.
            Picasso.with(FavouriteActivity.this).load(list.get(position).getImage_url()).into(holder.iv_station);

            // Every row on this screen is a favourite, so the filled heart and its label are set
            // unconditionally.
            holder.iv_fav.setImageDrawable(getResources().getDrawable(R.drawable.ic_baseline_favorite_24));
            holder.fav_text.setText(R.string.fav_text);



        }


        // Return the size of your dataset (invoked by the layout manager)
        @Override
        public int getItemCount() {
            return list.size();
        }

        @Override
        public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
        }

        /**
         * Caches the row's views and wires both click targets once per holder. The position is
         * read when the click happens, not when the row was bound, so rows shifted by earlier
         * removals resolve to the correct station.
         */
        public  class StationViewHolder extends RecyclerView.ViewHolder{

            TextView tv_station_name,tv_genre_name,fav_text;
            ImageView iv_station, iv_play, iv_fav;
            LinearLayout favLayout;
            FrameLayout relative;
            CardView cardView;

            public StationViewHolder(@NonNull View itemView) {
                super(itemView);

                tv_station_name = itemView.findViewById(R.id.tv_station_name);
                iv_station = itemView.findViewById(R.id.iv_station);
                iv_play = itemView.findViewById(R.id.iv_play);
                favLayout = itemView.findViewById(R.id.fav_layout);
                iv_fav = itemView.findViewById(R.id.iv_fav);
                fav_text = itemView.findViewById(R.id.fav_text);

                // Checks for a bound position but reports getAbsoluteAdapterPosition; with this
                // single adapter the two positions are equal.
                favLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnItemClickListner != null) {
                            if (getBindingAdapterPosition() != RecyclerView.NO_POSITION) {
                                mOnItemClickListner.onFavouriteClick(getAbsoluteAdapterPosition(),iv_fav,fav_text);
                            }
                        }
                    }
                });

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                       int position = getBindingAdapterPosition();
                       // A row on its way out, or not yet bound, has no position: the tap is dropped.
                       if (position == RecyclerView.NO_POSITION) {
                           return;
                       }

                        // The chosen station is published through Constant's static fields before
                        // the services start, so they and PlayerActivity can read it.
                        Constant.RADIO_STATION_NAME = list_stations.get(position).station_name;
                        Constant.STREAMING_URL = list_stations.get(position).getStreaming_url();
                        Constant.CURRENT_POSITION = position;
                        Constant.IMAGE_URL = list_stations.get(position).getImage_url();
                        Constant.IS_PLAYING = true;

                        // Both services are started with ACTION_ENABLE_STICKING. RadiophonyService
                        // is started before initialize is called with the station and the value 1.
                        Intent radioIntent = new Intent(FavouriteActivity.this,RadiophonyService.class);
                        radioIntent.setAction(Constant.ACTION_ENABLE_STICKING);
                        startService(radioIntent);

                        RadiophonyService.initialize(getApplicationContext(),list_stations.get(position),1);



                        Intent notificationIntent = new Intent(FavouriteActivity.this, Notification_Service.class);
                        notificationIntent.setAction(Constant.ACTION_ENABLE_STICKING);
                        startService(notificationIntent);

                        // PlayerActivity opens only after both services have been started.
                        Intent playerIntent = new Intent(FavouriteActivity.this,PlayerActivity.class);
                        playerIntent.putExtra("from","fav");
                        startActivity(playerIntent);

                    }
                });
            }
        }
    }


    /**
     * Checks SleepCounter's static flag on each sleep-timer broadcast. Once the timer has finished
     * it finishes every activity in the task's affinity, kills the process and exits; until then
     * it only logs.
     */
    private class SleeperTimeBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (SleepCounter.timer_finished) {
                finishAffinity();
                Process.killProcess(Process.myPid());
                System.exit(0);
            } else {
                Log.d("finish!", "finish!");
            }
        }
    }

}
