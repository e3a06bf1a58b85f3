package com.quanevo.bfg.placeholder.server;

import android.os.AsyncTask;
import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fire-and-forget GET of the given URL; the answer is only logged.
 */
public class RequestToServer extends AsyncTask<String, Void, Integer> {
    private static final String TAG = "RequestToServer";

    @Override
    protected Integer doInBackground(String... urls) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(urls[0]).openConnection();
            try {
                int responseCode = connection.getResponseCode();
                Log.d(TAG, urls[0] + ": " + responseCode);
                return responseCode;
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            Log.w(TAG, urls[0] + ": " + e);
            return -1;
        }
    }
}
