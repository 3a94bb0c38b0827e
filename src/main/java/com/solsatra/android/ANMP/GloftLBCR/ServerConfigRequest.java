/*
 * Holds one post's result until poll delivers it. poll acts only once: it sets requestFinished
 * first, then reports any Retry-After delay to the listener, and then the response itself.
 */
package com.solsatra.android.ANMP.GloftLBCR;

/**
 * A post to the tracking server that the session's server config names. ConfigFetcher posts and
 * records the answer here; poll hands it to the listener once.
 */
final class ServerConfigRequest {

    NetworkTask listener;
    SessionContext session;
    ConfigFetcher fetcher;
    String serverUrl;
    String payload;
    boolean requestFinished;
    /** The answer of the last post: see NetworkTask.onResponse. */
    String response;
    boolean success;
    /** Seconds the server asked to wait (its Retry-After), 0 for none. */
    int delay;

    ServerConfigRequest(String url) {
        this.serverUrl = url;
    }

    void poll() {
        if (requestFinished) {
            return;
        }
        // This is set before the callbacks run, so a second poll does nothing, even one made from
        // inside a callback.
        requestFinished = true;
        if (delay > 0) {
            listener.onDelay(delay);
        }
        listener.onResponse(response, success);
    }
}
