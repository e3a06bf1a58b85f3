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
                return connection.getResponseCode();
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            Log.w(TAG, "Request failed: " + e);
            return -1;
        }
    }

    @Override
    protected void onPostExecute(Integer responseCode) {
        Log.d(TAG, "Response: " + responseCode);
    }
}
