package com.quanevo.bfg.placeholder.utils;

import android.os.AsyncTask;
import android.util.Log;

import java.net.URL;

/**
 * Downloads a page with the files it links to (see WebsiteDownloader) into a local folder. Returns the
 * local path of the page, or null on failure.
 */
public class WebDownloadTask extends AsyncTask<String, Void, String> {
    private final String m_srPath;

    public WebDownloadTask(String path) {
        m_srPath = path;
    }

    @Override
    protected String doInBackground(String... urls) {
        try {
            return new WebsiteDownloader(m_srPath).DownloadFile(new URL(urls[0]), true);
        } catch (Exception e) {
            Log.e("WebDownloadTask", "Exception: " + Log.getStackTraceString(e));
            return null;
        }
    }
}
