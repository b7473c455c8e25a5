/*
 * Finds the final address of a media URL on a background thread by following temporary redirects,
 * then reports it to the listener on the UI thread. sendRequest stores the listener and runs the
 * task with one URL, and doInBackground calls redirect. onPostExecute sends a non-null result to
 * playPath and a null one to error. Cancellation also ends in error.
 */
package com.jalvodex.net;

import android.os.AsyncTask;

import com.jalvodex.util.PlayerLogger;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class WcdNet extends AsyncTask<String, Void, String> {

    private String userAgent = "";
    private String url = null;
    private OnWcdNetListener onWcdNetListener;

    public String getUserAgent() {
        return userAgent;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public OnWcdNetListener getOnWcdNetListener() {
        return onWcdNetListener;
    }

    public void setOnWcdNetListener(OnWcdNetListener onWcdNetListener) {
        this.onWcdNetListener = onWcdNetListener;
    }

    private String getUrl() {
        return url;
    }

    private void setUrl(String url) {
        this.url = url;
    }

    public void sendRequest(String path, OnWcdNetListener onWcdNetListener) {
        setOnWcdNetListener(onWcdNetListener);
        // An AsyncTask can run only once, so each request needs a new WcdNet.
        execute(path);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        onPostExecute(null);
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if (onWcdNetListener != null) {
            if (result != null) {
                onWcdNetListener.playPath(result);
            } else {
                onWcdNetListener.error();
            }
        }
    }

    @Override
    protected String doInBackground(String... params) {

        String result = null;

        // Exactly one URL is accepted; any other count, or an I/O failure, yields null and so
        // error().
        if (params == null || params.length != 1) return null;

        try {

            setUrl(params[0]);
            result = redirect(getUrl());

        } catch (IOException err) {}

        return result;
    }

    private String redirect(String urlPath) throws IOException {
        try {
            PlayerLogger.e("url : " + urlPath);
            URL url = new URL(urlPath);
            // This static switch covers every HttpURLConnection in the process; it is turned off
            // so that a 302 reaches this code.
            HttpURLConnection.setFollowRedirects(false);
            HttpURLConnection conn = (HttpURLConnection)url.openConnection();
            conn.setRequestProperty("User-Agent", userAgent != null && !userAgent.isEmpty() ? userAgent : "Mozilla/5.0 (Linux; U; Android 4.0.4; ko-kr; SHW-M250S Build/IMM76D) AppleWebKit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30");
            conn.setConnectTimeout(60000);
            // A read timeout of 0 waits without limit.
            conn.setReadTimeout(0);
            conn.setUseCaches(false);
            int responseCode = conn.getResponseCode();
            // Only a 302 is followed, recursively with its Location value. Other 3xx and 2xx codes
            // return the current URL, and 400 or above throws. For example, a 302 to a page that
            // answers 200 returns that page's URL.
            if (responseCode == HttpURLConnection.HTTP_MOVED_TEMP) {
                String url_location = conn.getHeaderField("Location");
                conn.disconnect();
                urlPath = redirect(url_location);
            } else if (responseCode >= 400) {
                conn.disconnect();
                throw new IOException();
            } else {
                conn.disconnect();
            }
        } catch (IOException err) {
            throw err;
        }
        return urlPath;
    }

    public interface OnWcdNetListener {
        void playPath(String path);

        void error();
    }
}
