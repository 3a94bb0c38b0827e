/*
 * Wraps the JSON object of a stored message and reads its uuid and the size of its events array, 0
 * when the array is missing.
 */
package com.solsatra.android.ANMP.GloftLBCR;

import org.json.JSONArray;
import org.json.JSONObject;

/** A stored tracking message: its header fields and its "events" array. */
final class NetworkMessage {

    JSONObject json;

    NetworkMessage(JSONObject json) {
        this.json = json;
    }

    /** The message's uuid, "" before it has one. */
    String getUuid() {
        return json.optString("uuid");
    }

    int getEventCount() {
        JSONArray events = json.optJSONArray("events");
        return events == null ? 0 : events.length();
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
