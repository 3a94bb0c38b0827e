/*
 * Runs a background worker that sends stored event messages to the server one at a time and puts
 * stored batch events back into the session's event queue. run wakes about every 50 ms and steps a
 * small state machine. State 0 waits for the server config URL and builds a ServerConfigRequest
 * with this object as its listener. State 1 takes a message from store slot 1, then slot 0, or
 * reworks slot 2. State 2 polls the request until onResponse moves the state on. submitMessage
 * cuts the outgoing message at the first game-version change and at maxEvents, and
 * sendPendingMessage later removes the sent part from the stored slot, using the shared sendSlot
 * and eventOffset. onDelay pauses sending for a number of seconds, and state 1 checks that pause.
 */
package com.solsatra.android.ANMP.GloftLBCR;

import android.os.SystemClock;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class NetworkSender extends NetworkTask implements Runnable {

    /**
     * Thread that runs run(). start creates it, and stop joins it and sets it back to null.
     */
    private Thread worker = null;
    private boolean finished;// flag to stop the thread
    protected boolean firstBatchDone = false;// flag for send first batch event on session start
    /**
     * Set by run from loadMessage just before submitMessage, and reset to null by onResponse after
     * success or after the last allowed failure.
     */
    private NetworkMessage pendingMessage;// will contain the current message when submitted
    /**
     * Built in state 0 from session.configUrl; it carries the server URL, the fetcher and the
     * payload for each send, and state 2 polls it.
     */
    private ServerConfigRequest configRequest;
    /**
     * Counts consecutive failed responses. Success, or reaching maxFails, sets it back to 0.
     */
    private int failCount = 0;
    /**
     * Store slot (0 or 1) of the message now being sent, or -1 when none is in flight.
     * sendPendingMessage and saveRefusedMessage do nothing while it is -1.
     */
    private int sendSlot = -1;
    private SessionContext session;
    private MessageStore messageStore;
    /**
     * UUID of the package last submitted, used in logs and in error reports. It starts as "N/A"
     * and becomes "" after a successful response.
     */
    private String packageUuid = "N/A";
    /**
     * elapsedRealtime value in milliseconds taken when onDelay was called; used as the start of
     * the pause.
     */
    private long delayStartTime;

    /**
     * Compares data.ver of every event from index 1 onward with the given version and returns the
     * index of the first event that differs or cannot be read, or -1 when all match. It never
     * returns 0, so callers treat any value above 0 as a split point. Example: versions ["1.0",
     * "1.0", "1.1"] against "1.0" return 2; a one-event array returns -1.
     */
    private static int findVersionMismatch(JSONArray events, String gameVersion) {
        for (int i = 1; i < events.length(); i++) {
            try {
                JSONObject event = events.getJSONObject(i);
                JSONObject data = event.getJSONObject("data");
                String curGameVersion = data.getString("ver");

                // compareTo returns 0 only for equal strings, so only an exact version match skips
                // to the next event.
                if (curGameVersion.compareTo(gameVersion) == 0) {
                    continue;
                }
            } catch (JSONException je) {
                Logger.logInfo("[Network]: (!) CheckGameVersion: Exception catched");
            }
            // a version mismatch (or an unreadable event) was found
            return i;
        }
        return -1;
    }

    /**
     * Device wall-clock time in whole epoch seconds, as a decimal string; callers parse it back
     * with Integer.parseInt.
     */
    private static String currentTimeSeconds() {
        return "" + System.currentTimeMillis() / 1000;
    }

    /**
     * Called after a send is accepted or finally refused. It reloads the sent slot and removes
     * only the part that went out, so the rest stays stored for the next round.
     */
    private void sendPendingMessage() {
        if (sendSlot == -1) {
            return;
        }
        NetworkMessage msg = messageStore.load(sendSlot);
        // A slot that cannot be loaded is deleted instead of kept.
        if (msg != null) {
            try {
                JSONArray events = msg.json.getJSONArray("events");
                int eventCount = events.length();
                // A version split was found during submit and it fell within the cap, so events
                // 0..eventOffset-1 were sent. Example: versions A,A,B,B,B give eventOffset 2, and
                // the slot keeps the three B events. When eventOffset is above maxEvents, only the
                // first maxEvents were sent, and the next branch drops exactly those.
                if (this.eventOffset > 0 && this.eventOffset <= maxEvents) {
                    JSONArray jevents = new JSONArray();
                    // keep the events after the version mismatch
                    for (int i = this.eventOffset; i < eventCount; i++) {
                        jevents.put(events.get(i));
                    }
                    msg.json.remove("events");
                    msg.json.put("events", jevents);

                    // Gives each remaining event its own uuid if it has none, the same way submit
                    // does for the split part.
                    try {
                        JSONArray events2 = msg.json.getJSONArray("events");
                        for (int i = 0; i < events2.length(); i++) {
                            JSONObject jobj = (JSONObject) events2.get(i);
                            if (!jobj.has("uuid")) {
                                jobj.put("uuid", UUID.randomUUID().toString());
                            }
                        }
                    } catch (Exception ex) {
                        Logger.logException(ex);
                    }

                    // Fills in the package header fields (glot_rev, ver, platform, uuid, proto_ver
                    // and the encoded device ids) only where they are missing, and removes udid.
                    // These steps match the split branch in submitMessage. Each id is added only
                    // when the session returns a non-null value.
                    if (msg.json.has("udid")) {
                        msg.json.remove("udid");
                    }
                    if (!msg.json.has("glot_rev")) {
                        msg.json.put("glot_rev", "314");
                    }
                    if (!msg.json.has("ver")) {
                        msg.json.put("ver", SessionContext.getGameVersion());
                    }
                    if (!msg.json.has("platform")) {
                        msg.json.put("platform", "android");
                    }
                    if (!msg.json.has("uuid")) {
                        msg.json.put("uuid", UUID.randomUUID().toString());
                    }

                    try {
                        String nid = this.session.getProtocolVersion();
                        if (nid != null && nid != "") {
                            msg.json.put("proto_ver", nid);
                        }
                    } catch (JSONException jEx) {
                    }
                    if (!msg.json.has("imei")) {
                        try {
                            String deviceVersion = this.session.getImei();
                            if (deviceVersion != null && deviceVersion != "") {
                                msg.json.put("imei", StringEncoder.encode(deviceVersion));
                            }
                        } catch (JSONException jEx2) {
                        }
                    }
                    if (!msg.json.has("aid")) {
                        try {
                            String aid = this.session.getAndroidId();
                            if (aid != null && aid != "") {
                                msg.json.put("aid", StringEncoder.encode(aid));
                            }
                        } catch (JSONException jEx3) {
                        }
                    }
                    if (!msg.json.has("client_id")) {
                        try {
                            String clientId = this.session.getClientId();
                            if (clientId != null && clientId != "") {
                                msg.json.put("client_id", StringEncoder.encode(clientId));
                            }
                        } catch (JSONException jEx4) {
                        }
                    }
                    if (!msg.json.has("sn")) {
                        try {
                            String serial = SessionContext.getSerialNumber();
                            if (serial != null && serial != "") {
                                msg.json.put("sn", StringEncoder.encode(serial));
                            }
                        } catch (JSONException jEx5) {
                        }
                    }
                    // Writes the shortened message back into the same slot so the next state-1
                    // pass sends it.
                    messageStore.save(msg, sendSlot);
                } else if (eventCount > maxEvents) {
                    JSONArray jevents = new JSONArray();
                    // drop the first maxEvents events, which were sent
                    for (int i = maxEvents; i < eventCount; i++) {
                        jevents.put(events.get(i));
                    }
                    msg.json.remove("events");
                    msg.json.put("events", jevents);
                    messageStore.save(msg, sendSlot);
                } else {
                    // Every stored event went out, so the slot is emptied.
                    messageStore.delete(sendSlot);
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        } else {
            messageStore.delete(sendSlot);
        }
        // Both values are cleared so a later response cannot trim the same slot twice.
        sendSlot = -1;
        this.eventOffset = -1;
    }

    /**
     * Index of the first event whose game version differs from event 0, as found by the last
     * submitMessage, or -1. sendPendingMessage reads it and resets it.
     */
    private int eventOffset = -1;
    /**
     * Seconds the server asked sending to pause; 0 means no pause.
     */
    private int delaySeconds = 0;

    /**
     * Prepares a loaded message and posts its JSON to the server URL held by configRequest. It
     * stamps times, adds tokens, cuts the events at a version change and at maxEvents, and records
     * the slot so onResponse can trim or keep it.
     */
    private void submitMessage(NetworkMessage message, int externalIdx) {
        if (message == null) {
            Logger.logError("!!!!!!!!!!! ERROR !!!!!!!! message NULL");
        } else {
            // ts is device epoch seconds and ts_local comes from the session; both are parsed to
            // int before being stored.
            String tstamp = currentTimeSeconds();
            String tstampLocal = SessionContext.getLocalTimestamp();
            try {
                message.json.put("ts", Integer.parseInt(tstamp));
                message.json.put("ts_local", Integer.parseInt(tstampLocal));
                // Records the package UUID now, so reports about this send can name it even if a
                // later step fails.
                packageUuid = message.getUuid();
            } catch (JSONException jEx) {
            }
            // The federation token is added only when the session says one exists and the message
            // does not already hold it.
            if (!message.json.has("fed_access_token") && SessionContext.hasFedAccessToken()) {
                try {
                    String deviceAdvancedData = this.session.getFedAccessToken();
                    if (deviceAdvancedData != null && deviceAdvancedData != "") {
                        message.json.put("fed_access_token", StringEncoder.encode(deviceAdvancedData));
                    }
                } catch (JSONException jEx3) {
                }
            }
            if (!message.json.has("gdid")) {
                try {
                    String deviceAdvancedDataencoded = this.session.getGdid();
                    if (deviceAdvancedDataencoded != null && deviceAdvancedDataencoded != "") {
                        message.json.put("gdid", StringEncoder.encode(deviceAdvancedDataencoded));
                    }
                } catch (JSONException jEx4) {
                }
            }

            try {
                JSONArray events = message.json.getJSONArray("events");
                try {
                    // Event 0's data.ver is the reference version. If it cannot be read, the catch
                    // below logs it and the message is sent without a version split.
                    String gameId = events.getJSONObject(0).getJSONObject("data").getString("ver");

                    // Stored so sendPendingMessage can keep events from this index on once the
                    // send succeeds.
                    this.eventOffset = findVersionMismatch(events, gameId);
                    // Keeps only events 0..eventOffset-1, so a single package never mixes game
                    // versions.
                    if (this.eventOffset > 0) {
                        JSONArray jevents = new JSONArray();
                        // keep events up to the version mismatch
                        for (int i = 0; i < this.eventOffset; i++) {
                            jevents.put(events.get(i));
                        }
                        message.json.remove("events");
                        message.json.put("events", jevents);

                        try {
                            JSONArray events2 = message.json.getJSONArray("events");

                            for (int i = 0; i < events2.length(); i++) {
                                JSONObject jobj = (JSONObject) events2.get(i);
                                if (!jobj.has("uuid")) {
                                    jobj.put("uuid", UUID.randomUUID().toString());
                                }
                            }
                        } catch (Exception ex) {
                            Logger.logException(ex);
                        }

                        // These header fields are filled only when a split happened; in that case
                        // the outgoing package gets its own uuid, and so do its events.
                        if (message.json.has("udid")) {
                            message.json.remove("udid");
                        }
                        if (!message.json.has("glot_rev")) {
                            message.json.put("glot_rev", "314");
                        }
                        if (!message.json.has("ver")) {
                            message.json.put("ver", SessionContext.getGameVersion());
                        }
                        if (!message.json.has("platform")) {
                            message.json.put("platform", "android");
                        }
                        if (!message.json.has("uuid")) {
                            message.json.put("uuid", UUID.randomUUID().toString());
                            // packageUuid is refreshed here because the uuid put above replaces
                            // the one read earlier.
                            packageUuid = message.getUuid();
                        }

                        try {
                            String nid = this.session.getProtocolVersion();
                            if (nid != null && nid != "") {
                                message.json.put("proto_ver", nid);
                            }
                        } catch (JSONException jEx) {
                        }
                        if (!message.json.has("imei")) {
                            try {
                                String deviceVersion = this.session.getImei();
                                if (deviceVersion != null && deviceVersion != "") {
                                    message.json.put("imei", StringEncoder.encode(deviceVersion));
                                }
                            } catch (JSONException jEx2) {
                            }
                        }
                        if (!message.json.has("aid")) {
                            try {
                                String aid = this.session.getAndroidId();
                                if (aid != null && aid != "") {
                                    message.json.put("aid", StringEncoder.encode(aid));
                                }
                            } catch (JSONException jEx3) {
                            }
                        }
                        if (!message.json.has("client_id")) {
                            try {
                                String deviceAdvancedData = this.session.getClientId();
                                if (deviceAdvancedData != null && deviceAdvancedData != "") {
                                    message.json.put("client_id", StringEncoder.encode(deviceAdvancedData));
                                }
                            } catch (JSONException jEx4) {
                            }
                        }
                        if (!message.json.has("sn")) {
                            try {
                                String nid = SessionContext.getSerialNumber();
                                if (nid != null && nid != "") {
                                    message.json.put("sn", StringEncoder.encode(nid));
                                }
                            } catch (JSONException jEx5) {
                            }
                        }
                    }
                } catch (JSONException versionEx) {
                    Logger.logInfo("[Network]: (!) Exception catched when getting game version");
                    Logger.logException(versionEx);
                }

                // Read again, because the split may have replaced the events array.
                events = message.json.getJSONArray("events");
                // Caps the package at maxEvents events; sendPendingMessage later drops the same
                // number from the stored slot.
                if (events.length() > maxEvents) {
                    // limit events per message to maxEvents
                    JSONArray jevents = new JSONArray();
                    for (int i = 0; i < maxEvents; i++) {
                        jevents.put(events.get(i));
                    }
                    message.json.remove("events");
                    message.json.put("events", jevents);
                }
            } catch (Exception eventsEx) {
                Logger.logException(eventsEx);
            }
            // Set even when the post below is skipped, so onResponse trims or reports on this
            // slot.
            this.sendSlot = externalIdx;
            ServerConfigRequest cf = this.configRequest;
            String payload = message.json.toString();
            // A new ConfigFetcher is made for each send. The payload is the JSON text as it stands
            // after all the edits above.
            cf.fetcher = new ConfigFetcher(cf);
            // With no server URL yet loaded, nothing is posted; run still moves to state 2 and
            // polls the request.
            if (cf.serverUrl == null) {
                Logger.logInfo("SERVERCONFIG HAS NOT BEEN LOADED YET !!!!!");
            } else {
                cf.payload = payload;
                cf.fetcher.post(cf.serverUrl, cf.payload);
                cf.requestFinished = false;
            }
        }
    }

    /**
     * Parses a status string to an int and returns 0 when it is not numeric; onResponse reads 0 as
     * "no numeric code".
     */
    private static int parseStatusCode(String statusCodeString) {
        int statusCode = 0;

        try {
            statusCode = Integer.parseInt(statusCodeString);
        } catch (Exception e) {
            Logger.logError("" + e.getMessage());
        }

        return statusCode;
    }

    /**
     * Takes the shared MessageStore instance and starts in state 0, so no send happens before the
     * server config is ready.
     */
    NetworkSender(SessionContext sessionContext) {
        this.session = sessionContext;
        this.messageStore = MessageStore.getInstance();
        this.finished = false;
        this.state = 0;
    }

    /**
     * Loads a stored message from a slot for sending, or returns null. Slots that cannot be loaded
     * or hold no events are deleted, so they are not tried again.
     */
    private NetworkMessage loadMessage(int slotId) {
        NetworkMessage message = null;
        // No message is loaded until the session has a positive sessionId.
        if (this.session.sessionId <= 0) {
            Logger.logInfo("AttempToCreateMessageFromSaveFile NULLLLLLLLLLLLLLLLLL");
        } else {
            NetworkMessage fMessage = this.messageStore.load(slotId);
            if (fMessage != null) {
                // An empty message is deleted so it is never posted.
                if (fMessage.getEventCount() <= 0) {
                    this.messageStore.delete(slotId);
                } else {
                    if (fMessage != null && this.session.sessionId != 0) {
                        try {
                            JSONArray events = fMessage.json.getJSONArray("events");
                            int len = events.length();
                            if (len > 0) {
                                // Walks the events from last to first. For each event of type
                                // 51936 whose data has a reverify key, it passes that data to
                                // SessionContext.reverify and removes the key, so the key is not
                                // part of the payload that is sent.
                                int i = len - 1;
                                while (i >= 0) {
                                    if (((JSONObject) events.get(i)).getInt("type") == 51936) {
                                        JSONObject jobj = ((JSONObject) events.get(i)).getJSONObject("data");
                                        if (jobj.has("reverify")) {
                                            SessionContext.reverify(jobj);
                                            jobj.remove("reverify");
                                        }
                                    }
                                    i--;
                                }
                            }
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    }
                    Logger.log("MSG Created \n" + fMessage, 1);
                    message = fMessage;
                }
            } else {
                this.messageStore.delete(slotId);
            }
        }
        return message;
    }

    /**
     * Writes the refused slot's content to a log file named Refused_<code>_<epoch seconds>.bin. It
     * does not change the store, so callers run it before sendPendingMessage trims or deletes the
     * slot.
     */
    private void saveRefusedMessage(int statusCode) {
        if (this.sendSlot == -1) {
            return;
        }
        NetworkMessage msg = this.messageStore.load(this.sendSlot);
        if (msg != null) {
            try {
                JSONArray events = msg.json.getJSONArray("events");
                int eventCount = events.length();
                // Only the first maxEvents events are written, matching the most that a single
                // package sent.
                if (eventCount > maxEvents) {
                    // keep only first maxEvents events
                    JSONArray jevents = new JSONArray();
                    for (int i = 0; i < maxEvents; i++) {
                        jevents.put(events.get(i));
                    }
                    msg.json.remove("events");
                    msg.json.put("events", jevents);
                }
                Logger.saveToFile("Refused_" + statusCode + "_" + currentTimeSeconds() + ".bin", msg.toString());
            } catch (Exception ex) {
                Logger.logException(ex);
            }
        }
    }

    /**
     * Handles the result of a send. On success the sent part is removed from the store. On failure
     * the same slot is retried until maxFails failures in a row; then the status code decides
     * whether the data is dropped or kept and whether sending is blocked.
     */
    protected final void onResponse(String response, boolean status) {
        if (status) {
            this.failCount = 0;
            // The trim must happen while sendSlot still names the sent slot; the session state is
            // saved after it.
            this.sendPendingMessage();
            this.pendingMessage = null;
            this.session.saveState();
            this.state = 1;
            Logger.logInfo("Reponse: " + response + " for package UUID: " + packageUuid);
            packageUuid = "";
        } else {
            // Failure path; state 1 makes run load and submit the still-stored message again.
            ++this.failCount;
            if (this.failCount < maxFails) {
                this.state = 1;
            } else {
                Logger.logError("SEND MESSAGE FAILD");

                this.failCount = 0;

                // With a null response nothing is classified and the stored message stays as it
                // is.
                if (response != null) {
                    int httpResponseCode = parseStatusCode(response);
                    // Handles responses that start with a code followed by text. Example: "996
                    // rejected" fails to parse, so its first three characters "996" are parsed to
                    // 996.
                    if (httpResponseCode == 0 && response != "0" && response.length() > 3) {
                        httpResponseCode = parseStatusCode(response.substring(0, 3));
                    }

                    // Still 0 after both tries, so the response had no numeric code. It is
                    // reported as 1407 and then also falls into the default case below.
                    if (httpResponseCode == 0) {
                        this.session.reportSendError(1407,
                                "[Network]: (!) Received non-numeric HTTP status code! Code was: " + response, packageUuid);
                    }

                    // Codes 989, 992, 993, 996, 997 and 998 save the refused events to a file and
                    // drop them from the store. Codes 990, 994, 995 and 999 only report, so the
                    // stored message is tried again later. Code 991 blocks sending without
                    // dropping anything.
                    switch (httpResponseCode) {
                        case 989:
                            this.session.reportSendError(989,
                                    "[Network]: (!) ETS - Invalid protocol!", packageUuid);
                            // Order matters: the file copy must be written before
                            // sendPendingMessage trims or deletes the slot.
                            this.saveRefusedMessage(httpResponseCode);
                            this.sendPendingMessage();
                            break;
                        case 990:
                            this.session.reportSendError(990,
                                    "[Network]: (!) ETS - GGI/Version rejected by admin!", packageUuid);
                            break;
                        case 991:
                            this.session.reportSendError(991,
                                    "[Network]: (!) ETS - GGI/Version blocked by admin! Stop sending!", packageUuid);

                            // Sending is blocked but tracking stays on, so events can keep being
                            // stored while nothing is sent.
                            this.session.sendingBlocked = true;
                            this.session.trackingDisabled = false;
                            break;
                        case 992:
                            this.session.reportSendError(992,
                                    "[Network]: (!) ETS - GGI/Version blocked by admin! Stop sending, erase from device!", packageUuid);
                            this.saveRefusedMessage(httpResponseCode);
                            this.sendPendingMessage();

                            this.session.sendingBlocked = true;
                            this.session.trackingDisabled = false;
                            break;
                        case 993:
                            this.session.reportSendError(993,
                                    "[Network]: (!) ETS - GGI/Version blocked by admin! Disable tracking, stop, erase!", packageUuid);
                            this.saveRefusedMessage(httpResponseCode);
                            this.sendPendingMessage();

                            this.session.sendingBlocked = true;
                            // The only code that also sets trackingDisabled.
                            this.session.trackingDisabled = true;
                            break;
                        case 994:
                            this.session.reportSendError(994,
                                    "[Network]: (!) ETS - Server is shutting down, retrying sending", packageUuid);
                            break;
                        case 995:
                            this.session.reportSendError(995,
                                    "[Network]: (!) ETS - Batch storage refused, retrying sending", packageUuid);
                            break;
                        case 996:
                            this.session.reportSendError(996,
                                    "[Network]: (!) ETS - Rejected the events!", packageUuid);
                            this.saveRefusedMessage(httpResponseCode);
                            this.sendPendingMessage();
                            break;
                        case 997:
                            this.session.reportSendError(997,
                                    "[Network]: (!) ETS - Rejected the package!", packageUuid);
                            this.saveRefusedMessage(httpResponseCode);
                            this.sendPendingMessage();
                            break;
                        case 998:
                            this.session.reportSendError(998,
                                    "[Network]: (!) ETS - Rejected the headers!", packageUuid);
                            this.saveRefusedMessage(httpResponseCode);
                            this.sendPendingMessage();
                            break;
                        case 999:
                            this.session.reportSendError(999,
                                    "[Network]: (!) ETS - Time has expired!", packageUuid);
                            break;
                        // Any other code, including 0, is reported as 1500, blocks sending and
                        // drops the sent events without saving a file.
                        default:
                            this.session.reportSendError(1500, "[Network]: (!) Received unknown status code! Code was: " + httpResponseCode, packageUuid);
                            this.session.sendingBlocked = true;
                            this.session.trackingDisabled = false;

                            this.sendPendingMessage();
                            break;
                    }
                }

                // The state ends at 0, so run rebuilds configRequest from session.configUrl before
                // the next send.
                this.pendingMessage = null;
                this.session.saveState();
                this.state = 1;
                this.state = 0;
                this.session.saveState();
            }
        }
    }

    /**
     * Waits for any earlier worker thread to end before starting a new one, so this object never
     * runs two loops at the same time.
     */
    public final void start() {
        if (this.worker != null) {
            try {
                this.worker.join();
            } catch (Exception ex) {
            }
        }
        this.worker = new Thread(this);
        this.worker.start();
    }

    private int state;

    /**
     * Sets the stop flag and marks the network as not running, then waits for the worker to leave
     * run. That wait takes at most about one 50 ms pause plus the step in progress.
     */
    final void stop() {
        Logger.log("[Network] FinishNetwork called", 1);
        this.finished = true;
        this.session.networkRunning = false;
        if (this.worker != null) {
            try {
                this.worker.join();
            } catch (Exception ex) {
            }
        }
        this.worker = null;
    }

    /**
     * UUID of the package in flight; it is "" after a success and "N/A" before the first submit.
     */
    protected final String getPackageUuid() {
        return this.packageUuid;
    }

    /**
     * Worker loop driven by state: 0 waits for the server config, 1 sends or reworks batches, 2
     * polls the pending request. onResponse moves the state back from 2.
     */
    @Override
    public final void run() {
        while (!this.finished) {
            try {
                synchronized (this) {
                    // Gives a pause of up to 50 ms between steps, so the loop does not spin.
                    wait(50);
                }
            } catch (Exception ex) {
            }
            // Checked again after the pause, so a stop during the wait does not run one more step.
            if (this.finished) {
                break;
            }
            switch (this.state) {
                case 0:
                    // configUrl "0" is treated as having no config yet, so the loop stays in state
                    // 0.
                    if (this.session.serverConfigReady && this.session.configUrl.compareTo("0") != 0) {
                        this.configRequest = new ServerConfigRequest(this.session.configUrl);
                        ServerConfigRequest cr = this.configRequest;
                        // The request reports back to this object, which is how onResponse and
                        // onDelay are reached from a send.
                        cr.listener = this;
                        cr.session = this.session;
                        this.state = 1;
                    }
                    break;
                case 1:
                    // Nothing is done while the session network is stopped or the session does not
                    // allow sending.
                    if (this.session.networkRunning && this.session.isAllowedToSend()) {
                        boolean sendingDelayed;
                        // Example: after onDelay(30) at elapsedRealtime 100000 ms, a check at
                        // 125000 gives 25 seconds and waits. At 130999 integer division gives 30,
                        // which is not above 30, so it still waits. At 131000 it gives 31, so the
                        // pause is cleared and sending resumes.
                        if (this.delaySeconds <= 0) {
                            sendingDelayed = false;
                        } else if ((SystemClock.elapsedRealtime() - this.delayStartTime) / 1000 > this.delaySeconds) {
                            this.delaySeconds = 0;
                            sendingDelayed = false;
                        } else {
                            sendingDelayed = true;
                        }
                        if (sendingDelayed) {
                            break;
                        }

                        // Slot 1 is tried before slot 0, and slot 2 only when neither gave a
                        // message. Only one message is submitted per pass.
                        if (this.messageStore.hasMessage(1)) {
                            this.pendingMessage = loadMessage(1);
                            if (this.pendingMessage != null) {
                                // send the message
                                submitMessage(pendingMessage, 1);
                                this.session.saveState();
                                // State 2 holds further sends back until onResponse has handled
                                // this one.
                                this.state = 2;
                                break;
                            }
                        }

                        if (this.messageStore.hasMessage(0)) {
                            this.pendingMessage = loadMessage(0);
                            if (this.pendingMessage != null) {
                                // send the message
                                submitMessage(pendingMessage, 0);
                                this.session.saveState();
                                this.state = 2;
                                break;
                            }
                        }

                        // Slot 2 holds stored batch events. They are merged, promoted to normal
                        // events or queued back, and then the slot is deleted; nothing from it is
                        // posted here.
                        if (this.messageStore.hasMessage(2)) {
                            this.pendingMessage = loadMessage(2);
                            if (this.pendingMessage != null) {
                                try {
                                    JSONArray events = this.pendingMessage.json.getJSONArray("events");
                                    if (events.length() > 0) {
                                        // Set to 1 when any batch event becomes a normal event,
                                        // which later triggers the extra notifier event.
                                        int mbeacon = 0;

                                        for (int i = 0; i < events.length(); ++i) {
                                            // batch event
                                            int evType = ((JSONObject) events.get(i)).getInt("type");
                                            // The session's event config for this type gives its
                                            // batch_size and params; a missing entry throws and
                                            // ends the whole batch pass.
                                            JSONObject evConf = this.session.eventConfigs.getJSONObject("" + evType);

                                            int batchSize = evConf.getInt("batch_size");
                                            JSONArray evParams = evConf.getJSONArray("params");
                                            int evParamsCount = evParams.length();

                                            // A type counts as mbeacon when any of its params has
                                            // a batching key; those params are summed on merge and
                                            // not compared.
                                            boolean isMbeacon = false;
                                            for (int j = 0; j < evParamsCount; j++) {
                                                if (evParams.getJSONObject(j).has("batching")) {
                                                    isMbeacon = true;
                                                    break;
                                                }
                                            }

                                            boolean batchIterate = true;
                                            // Merges later events of the same type into event i,
                                            // one at a time, until none match or the count reaches
                                            // batch_size.
                                            while (batchIterate) {
                                                JSONObject jCurrData = ((JSONObject) events.get(i)).getJSONObject("data");
                                                // Below batch_size, and when the session is not
                                                // flushing, event i tries to absorb a matching
                                                // event. Otherwise it is promoted at once.
                                                if (!this.session.flushBatches && jCurrData.getInt("count") < batchSize) {
                                                    boolean merged = false;

                                                    for (int t = i + 1; t < events.length(); t++) {
                                                        if (((JSONObject) events.get(t)).getInt("type") == evType) {
                                                            //try merge
                                                            JSONObject jNextData = ((JSONObject) events.get(t)).getJSONObject("data");
                                                            boolean merge = true;
                                                            // Two events merge only when every non-batching
                                                            // param has an equal value.
                                                            for (int p = 0; p < evParamsCount; p++) {
                                                                JSONObject evParam = evParams.getJSONObject(p);
                                                                String pName = evParam.getString("p");
                                                                if (!evParam.has("batching")) {
                                                                    if (!jNextData.get(pName).equals(jCurrData.get(pName))) {
                                                                        merge = false;
                                                                        break;
                                                                    }
                                                                }
                                                            }
                                                            if (merge) {
                                                                // Example: batch_size 10, count 6 plus a matching
                                                                // count 5 gives 11. On the next pass 11 is not below
                                                                // 10, so the event is promoted.
                                                                jCurrData.put("count", jNextData.getInt("count") + jCurrData.getInt("count"));
                                                                if (isMbeacon) {
                                                                    // sum the batching parameters as well
                                                                    for (int p = 0; p < evParamsCount; p++) {
                                                                        JSONObject evParam = evParams.getJSONObject(p);
                                                                        String pName = evParam.getString("p");
                                                                        if (evParam.has("batching")) {
                                                                            jCurrData.put(pName, jNextData.getInt(pName) + jCurrData.getInt(pName));
                                                                        }
                                                                    }
                                                                }
                                                                // The merged event is removed and the scan starts
                                                                // again from i+1, because the array has changed.
                                                                events = Logger.removeAt(events, t);
                                                                merged = true;
                                                                break;
                                                            }
                                                        }
                                                    }
                                                    // keep merging while a matching event was found
                                                    batchIterate = merged;
                                                } else {
                                                    // On promotion an mbeacon event moves its total into
                                                    // count_sb and sends count 1; other types get
                                                    // count_sb 1 and keep their count.
                                                    if (isMbeacon) {
                                                        jCurrData.put("count_sb", jCurrData.getInt("count"));
                                                        jCurrData.put("count", 1);
                                                    } else {
                                                        jCurrData.put("count_sb", 1);
                                                    }
                                                    NetworkEvent nEv = new NetworkEvent();
                                                    nEv.type = 0;
                                                    nEv.id = evType;
                                                    nEv.data = (JSONObject) events.get(i);
                                                    // The whole event object becomes the normal event's
                                                    // data, stamped with the session token and current
                                                    // times.
                                                    nEv.data.put("token", this.session.getToken());
                                                    String tstamp = "" + SessionContext.getTimestamp();
                                                    String tstampLocal = "" + SessionContext.getLocalTimestamp();
                                                    nEv.data.put("ts", Integer.parseInt(tstamp));
                                                    nEv.data.put("ts_local", Integer.parseInt(tstampLocal));
                                                    this.session.eventQueue.add(nEv, false);
                                                    this.session.saveState();
                                                    Logger.log("Promoted batch event " + evType + " to normal events:" + nEv.toString(), 1);
                                                    // Removing event i shifts the next event into index
                                                    // i, so i is decremented to visit it.
                                                    events = Logger.removeAt(events, i);
                                                    --i;
                                                    mbeacon = 1;
                                                    batchIterate = false;
                                                }
                                            }
                                        }
                                        // Events left after merging are either all promoted, on
                                        // the session's first batch pass, or queued back as batch
                                        // events.
                                        for (int i = 0; i < events.length(); ++i) {
                                            int evType = ((JSONObject) events.get(i)).getInt("type");
                                            NetworkEvent nEv = new NetworkEvent();
                                            nEv.type = 2;
                                            nEv.id = evType;

                                            // On the first batch pass of the session every
                                            // remaining event is sent as a normal event, whatever
                                            // its count.
                                            if (!firstBatchDone) {
                                                // this is the first time we send the batch for this session

                                                boolean isMbeacon = false;
                                                JSONArray evParams = this.session.eventConfigs.getJSONObject("" + evType).getJSONArray("params");
                                                int evParamsCount = evParams.length();
                                                for (int j = 0; j < evParamsCount; j++) {
                                                    if (evParams.getJSONObject(j).has("batching")) {
                                                        isMbeacon = true;
                                                        break;
                                                    }
                                                }
                                                JSONObject jCurrData = ((JSONObject) events.get(i)).getJSONObject("data");
                                                // mbeacon, put global count in count_sb, flush at count=1
                                                if (isMbeacon) {
                                                    jCurrData.put("count_sb", jCurrData.getInt("count"));
                                                    jCurrData.put("count", 1);
                                                } else {
                                                    jCurrData.put("count_sb", 1);
                                                }
                                                // convert to normal event
                                                nEv.type = 0;
                                                nEv.data = (JSONObject) events.get(i);
                                                nEv.data.put("token", this.session.getToken());
                                                String tstamp = "" + SessionContext.getTimestamp();
                                                String tstampLocal = "" + SessionContext.getLocalTimestamp();
                                                nEv.data.put("ts", Integer.parseInt(tstamp));
                                                nEv.data.put("ts_local", Integer.parseInt(tstampLocal));
                                                this.session.eventQueue.add(nEv, false);
                                                mbeacon = 1;
                                                this.session.saveState();
                                                Logger.log("Promoted [first time] batch event " + evType + " to normal events:" + nEv.toString(), 1);
                                            } else {
                                                // Later passes queue the event back with type 2,
                                                // using the true flag that the promotions do not
                                                // pass.
                                                nEv.data = (JSONObject) events.get(i);
                                                this.session.eventQueue.add(nEv, true);
                                                Logger.log("Appended back batch event " + evType + ":" + nEv.toString(), 1);
                                            }
                                        }

                                        // Set once the remaining events have been handled, so
                                        // later passes in this session queue batch events back
                                        // instead of promoting them.
                                        this.firstBatchDone = true;
                                        if (mbeacon != 0) {
                                            // if we have any normal events emitted from batching, we must trigger the notifier
                                            NetworkEvent nEv2 = new NetworkEvent(0, 3);
                                            this.session.eventQueue.add(nEv2, false);
                                        }
                                    }

                                } catch (Exception batchEx) {
                                    Logger.logException(batchEx);
                                }
                                // the batch events were queued again, drop the stored batch message
                                messageStore.delete(2);
                                this.session.saveState();
                            }
                        }
                    }
                    break;
                // Waits on the in-flight request; polling it is what leads to onResponse or
                // onDelay.
                case 2:
                    if (this.configRequest != null) {
                        this.configRequest.poll();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Starts a sending pause of the given seconds measured on elapsedRealtime; state 1 checks it
     * before loading any message.
     */
    protected final void onDelay(int seconds) {
        this.delaySeconds = seconds;
        this.delayStartTime = SystemClock.elapsedRealtime();
        Logger.logInfo("[Network]: (!) ETS has delayed sending for " + this.delaySeconds + " second(s).");
    }
}
