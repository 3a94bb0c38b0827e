/*
 * A plain holder filled by the code that queues events; toString gives "id:data" for logs, e.g. id
 * 5 with {"a":1} prints 5:{"a":1}.
 */
package com.solsatra.android.ANMP.GloftLBCR;

import org.json.JSONObject;

/**
 * A tracking event on its way to the message store. type 0 is a normal event (slot 0), 2 a batch
 * event (slot 2), 3 only asks the queue to write what it holds. id is the event type and data the
 * event as it is sent.
 */
final class NetworkEvent {

    int type;
    int id;
    JSONObject data;

    NetworkEvent() {
    }

    NetworkEvent(int id, int type) {
        this.id = id;
        this.type = type;
    }

    @Override
    public String toString() {
        return id + ":" + data;
    }
}
