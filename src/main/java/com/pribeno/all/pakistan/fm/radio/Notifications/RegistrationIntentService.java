/*
 * Fetches the Firebase messaging token on the IntentService worker thread and posts it to a server
 * as the form field registrationid. The token comes back through a Task listener, which hands it
 * to sendRegistrationToServer. Only an HTTP success records sentTokenToServer as true and stores
 * the token under QuickstartPreferences.REGISTRATION_ID. A local "registrationComplete" broadcast
 * goes out at the end of each onHandleIntent.
 */
package com.pribeno.all.pakistan.fm.radio.Notifications;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.pribeno.all.pakistan.fm.radio.Constants.Constant;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";
    private static final String[] TOPICS = {"global"};
    /**
     * Written by the success listener; the log below reads it right after the request is made, so
     * it is non-null only if a callback has already run on this instance.
     */
    String token;

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(this);

        // Only exceptions thrown while starting the request land in the catch; a Task that fails
        // later calls no listener here, so nothing is recorded for it.
        try {
            FirebaseMessaging.getInstance().getToken()
                    .addOnSuccessListener(new OnSuccessListener<String>() {
                        @Override
                        public void onSuccess(String s) {
                            token=s;
                            sendRegistrationToServer(s);
                        }
                    });
            Log.i(TAG, "GCM Registration Token received: " + (token != null));
            // The token arrives later; sendRegistrationToServer stores it and sets
            // sentTokenToServer once the post succeeds.
        } catch (Exception e) {
            Log.d(TAG, "Failed to complete token refresh", e);
            sharedPreferences.edit().putBoolean("sentTokenToServer", false).apply();
        }
        // Notify UI that registration has completed, so the progress indicator can be hidden.
        Intent registrationComplete = new Intent("registrationComplete");
        // This is sent before the token is posted, so sentTokenToServer may not show the outcome yet.
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }



    private void sendRegistrationToServer(String token) {
        final RequestParams params = new RequestParams();
        JSONObject jsonObject = new JSONObject();

        params.put("registrationid", token);

        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();

        asyncHttpClient.post(Constant.IMAGE_URL, params, new AsyncHttpResponseHandler() {

            @Override
            public void setUsePoolThread(boolean pool) {
                super.setUsePoolThread(true);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                SharedPreferences sharedPreferences =
                        PreferenceManager.getDefaultSharedPreferences(RegistrationIntentService.this);

                sharedPreferences.edit().putBoolean("sentTokenToServer", true).apply();
                // token here is the method parameter, the value that was just posted; the two
                // separate editors each apply asynchronously.
                sharedPreferences.edit().putString(QuickstartPreferences.REGISTRATION_ID, token).apply();
            }

            // A failed post leaves both preferences as they were.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }
        });
    }

    private void subscribeTopics(String token) {

    }
}
