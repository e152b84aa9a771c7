package com.pribeno.all.pakistan.fm.radio.Notifications;

/**
 * Keys of the default shared preferences that push registration writes.
 */
public class QuickstartPreferences {

    public static final String REGISTRATION_ID = "registrationId";
}
