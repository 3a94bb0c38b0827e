/*
 * Sends POST requests through NetworkRequest on a new thread per call and reports each result to
 * the caller's ResponseCallback as a Bundle. send and post both end in postWithHeaders and differ
 * only in the headers they pass. The callback runs on that background thread, not on the caller's.
 */
package com.solsatra.android2d.iap.utils;

import android.os.Bundle;

import java.net.URLEncoder;

/**
 * Posts to the shop servers on a thread of its own and hands the answer to a ResponseCallback.
 */
public final class WebClient {
    private static final WebClient instance = new WebClient();

    private WebClient() {
    }

    public static WebClient getInstance() {
        return instance;
    }

    /** URL-encoded text (UTF-8); "" for null. */
    public static String urlEncode(String text) {
        try {
            return text == null ? "" : URLEncoder.encode(text, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /** Posts a JSON body to url with params appended. */
    public void send(String url, String params, String body, ResponseCallback callback) {
        // params is joined to url exactly as given, with no separator added, so it must carry its
        // own "?" or "&".
        postWithHeaders(url + params, body, "{\"Content-Type\":\"application/json\"}", callback);
    }

    public void post(String url, String data, ResponseCallback callback) {
        postWithHeaders(url, data, null, callback);
    }

    /** headers: a JSON object of header names and values, or null. */
    public void postWithHeaders(final String url, final String data, final String headers, final ResponseCallback callback) {
        new Thread(new Runnable() {
            public void run() {
                NetworkRequest request = new NetworkRequest(new ConnectionSettings(), false);
                request.setExtraHeader(headers);
                request.post(url, data);
                Bundle answer = new Bundle();
                int status = request.getStatus();
                answer.putString("a4", request.getResponseBody());
                // The request status is mapped as follows: 0 gives a5=1 and a6=200, -1 gives a5=0
                // and a6=-1, and any other value n gives a5=2 and a6=n.
                answer.putInt("a5", status == 0 ? 1 : status == -1 ? 0 : 2);
                answer.putInt("a6", status == 0 ? 200 : status);
                callback.onResponse(answer);
            }
        }).start();
    }
}
