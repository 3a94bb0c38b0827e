/*
 * Base of the tracking senders: subclasses get the server's answer and any asked-for wait through
 * the two callbacks, and may change the batch size of 50 events and the limit of 3 failed posts in
 * a row.
 */
package com.solsatra.android.ANMP.GloftLBCR;

/**
 * The base of a tracking sender: how many events one request carries, how many failed posts in a
 * row it takes before the status code decides, and the answers of ServerConfigRequest.
 */
abstract class NetworkTask {

    protected int maxEvents = 50;
    protected int maxFails = 3;

    /** The server's answer: the body when status is true, else the HTTP code, null when unreachable. */
    protected abstract void onResponse(String response, boolean status);

    /** The server asks to wait this many seconds before the next post. */
    protected abstract void onDelay(int seconds);
}
