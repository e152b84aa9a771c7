package com.pribeno.all.pakistan.fm.radio.Constants;

import android.content.BroadcastReceiver;

/**
 * Settings and the playing state that the screens and services share through static fields.
 */
public class Constant {

    /**
     * The station feed, an XML list of station rows. It points at the feed replacement on this
     * machine (stubs/stationfeed); a build for a real server sets its address here.
     */
    public static String API_URL = "http://localhost:8088/stations.xml";

    /**
     * Until a station is tapped this is the registration address that RegistrationIntentService
     * posts the messaging token to; a tap replaces it with the station's image.
     */
    public static String IMAGE_URL = "http://localhost:8088/register";

    public static final String ACTION_ENABLE_STICKING = "com.pribeno.all.pakistan.fm.radio.ENABLE_STICKING";
    public static final String ACTION_DISABLE_STICKING = "com.pribeno.all.pakistan.fm.radio.DISABLE_STICKING";

    public static String RADIO_STATION_NAME = "";
    public static String STREAMING_URL = "";
    public static String ARTIST_NAME = "Live";
    public static String ALBUM_NAME = "FM Radio";
    public static int CURRENT_POSITION = 0;

    public static boolean IS_PLAYING = false;
    public static boolean NOTIFICATION_CREATED = false;
    public static boolean HOME_PRESSED = false;
    public static boolean STOP = false;

    /**
     * The home screen's play/pause receiver, and whether it is registered now.
     */
    public static BroadcastReceiver playPause;
    public static boolean is_registered = false;
}
