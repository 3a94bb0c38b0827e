/*
 * Keeps a tracking session's persisted counters (the session id and the sending and tracking
 * flags, stored in the "tracking" preferences), fetches the server config on a background thread
 * and turns game events into JSON entries. sendEvent only queues entries into eventQueue. The
 * NetworkSender, started by start, calls isAllowedToSend between posts, and that call is where
 * EventQueue.write appends the queued entries to the stored messages of slots 0 and 2. Each new
 * session increments sessionId, which every event carries as its token. Instances come only from
 * create, since the constructor is private.
 */
package com.solsatra.android.ANMP.GloftLBCR;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.solsatra.android.wrapper.DeviceInfo;

import java.util.ArrayList;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A tracking session: it loads the server config (the tracking server's URL and the event types),
 * turns the game's events into stored messages and runs the NetworkSender that posts them.
 */
public final class SessionContext {

    private static final String PROTOCOL_VERSION = "1";
    private static String gameVersion;
    /** The federation's access token, once the game has one. */
    static String fedAccessToken;

    /**
     * Loaded from the preferences, incremented by start and saved again, so each launch gets the
     * next number; every event carries it as its token.
     */
    int sessionId;
    boolean sendingBlocked;
    boolean trackingDisabled;
    /**
     * volatile so a change made by pause or resume is seen by other threads at once.
     */
    volatile boolean networkRunning;
    /**
     * Set by the loader thread once the config is parsed; volatile so other threads see the new
     * value.
     */
    volatile boolean serverConfigReady;
    boolean flushBatches;
    /** The tracking server's URL from the server config; "0" for none. */
    String configUrl = "0";
    /** Per event type ("" + id): {"batch_size": n, "params": [{"p": name, "batching": ...}]}. */
    JSONObject eventConfigs = new JSONObject();
    final EventQueue eventQueue = new EventQueue();

    private final String gameCode;
    private final String serverConfigUrl;
    private final String distributionCode;
    private final NetworkSender sender;
    private JSONObject serverConfig = new JSONObject();
    private long startTime;
    /** 0 not started, 1 running, 2 paused. */
    private int status;

    private SessionContext(String gameCode, String version, String serverConfigUrl, String distributionCode) {
        this.gameCode = gameCode;
        gameVersion = version;
        this.serverConfigUrl = serverConfigUrl;
        this.distributionCode = distributionCode;
        // Restores the counters that an earlier launch saved; with no saved state the id starts
        // from 0 and both flags are false.
        SharedPreferences state = preferences();
        this.sessionId = state.getInt("session", 0);
        this.sendingBlocked = state.getBoolean("sendingBlocked", false);
        this.trackingDisabled = state.getBoolean("trackingDisabled", false);
        this.sender = new NetworkSender(this);
    }

    /** Creates the session and starts it. */
    public static SessionContext create(String gameCode, String version, String serverConfigUrl, String distributionCode) {
        SessionContext session = new SessionContext(gameCode, version, serverConfigUrl, distributionCode);
        session.start();
        return session;
    }

    private static SharedPreferences preferences() {
        return DeviceInfo.getContext().getSharedPreferences("tracking", Context.MODE_PRIVATE);
    }

    /** A new session: a new id, the server config loaded on a thread of its own, the sender running. */
    public void start() {
        // status never returns to 0, so start acts only once for each instance; pause and resume
        // switch between 1 and 2.
        if (status != 0) {
            return;
        }
        status = 1;
        // Counts sessions across launches: a saved 4 becomes 5 here and is written back by
        // saveState straight away.
        sessionId++;
        startTime = System.currentTimeMillis();
        networkRunning = true;
        saveState();
        Thread loader = new Thread(new Runnable() {
            public void run() {
                loadServerConfig();
            }
        });
        // As a daemon thread, the loader does not keep the process alive while it waits between
        // attempts.
        loader.setDaemon(true);
        loader.start();
        sender.start();
    }

    /** Tries every 30 seconds until the server config is read. */
    private void loadServerConfig() {
        // A null answer or JSON that cannot be parsed leads to a 30 second sleep and another GET;
        // interrupting the thread ends the attempts with the config still unloaded.
        while (!serverConfigReady) {
            String text = DeviceInfo.httpGet(serverConfigUrl + "?game=" + gameCode + "&ver=" + gameVersion);
            try {
                if (text != null) {
                    JSONObject config = new JSONObject(text);
                    serverConfig = config;
                    // With no "events" object the map stays empty, so sendEvent falls back to the
                    // names p0, p1 and so on, and to non-batch events.
                    eventConfigs = config.optJSONObject("events") == null ? new JSONObject() : config.getJSONObject("events");
                    configUrl = config.optString("url", "0");
                    // The volatile flag is written after serverConfig, eventConfigs and configUrl,
                    // so any thread that sees it set also sees those values.
                    serverConfigReady = true;
                    return;
                }
            } catch (JSONException ex) {
                Logger.logException(ex);
            }
            try {
                Thread.sleep(30000L);
            } catch (InterruptedException ex) {
                return;
            }
        }
    }

    /** Sending stops until resume; events are still kept. */
    public void pause() {
        if (status == 1) {
            status = 2;
            // Only a running session can pause; its state is saved so the counters survive if the
            // process ends while paused.
            networkRunning = false;
            saveState();
        }
    }

    public void resume() {
        // Only a paused session resumes; no persisted value changes here, so nothing is saved.
        if (status == 2) {
            status = 1;
            networkRunning = true;
        }
    }

    public int getStatus() {
        return status;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getElapsedTime() {
        return System.currentTimeMillis() - startTime;
    }

    /** A value of the server config, or defaultValue. */
    public String getValue(String key, String defaultValue) {
        return serverConfig.optString(key, defaultValue);
    }

    /**
     * Queues an event: params are named by the event type's config ("p0", "p1" ... before it is
     * loaded), a value "INT:n" is the number n. A type with a batch_size is a batch event.
     */
    public void sendEvent(int eventId, String[] params) {
        if (trackingDisabled) {
            return;
        }
        try {
            JSONObject config = eventConfigs.optJSONObject("" + eventId);
            JSONArray names = config == null ? null : config.optJSONArray("params");
            JSONObject data = new JSONObject();
            data.put("ver", gameVersion);
            data.put("count", 1);
            for (int i = 0; i < params.length; i++) {
                // Names come from the type's "params" list by position. A parameter beyond that
                // list, or any parameter before the config has loaded, is named "p" plus its
                // index, so the third becomes "p2".
                String name = names != null && i < names.length() ? names.getJSONObject(i).getString("p") : "p" + i;
                // "INT:42" is stored as the number 42; a tail that is not a number throws, and the
                // catch below drops the whole event.
                if (params[i].startsWith("INT:")) {
                    data.put(name, Integer.parseInt(params[i].substring(4)));
                } else {
                    data.put(name, params[i]);
                }
            }
            // 2 marks a type whose batch_size is above 0 and 0 marks any other; EventQueue.write
            // files type 2 in the batch slot and type 0 in the normal slot.
            NetworkEvent event = new NetworkEvent(eventId, config != null && config.optInt("batch_size") > 0 ? 2 : 0);
            event.data = new JSONObject();
            event.data.put("type", eventId);
            event.data.put("data", data);
            event.data.put("token", getToken());
            event.data.put("ts", getTimestamp());
            event.data.put("ts_local", Integer.parseInt(getLocalTimestamp()));
            event.data.put("uuid", UUID.randomUUID().toString());
            // hold is false, so the queue is marked ready and the next isAllowedToSend writes it.
            eventQueue.add(event, false);
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    /**
     * Asked by the sender between two posts, so the queued events are written to the store here,
     * where no stored message is in flight.
     */
    boolean isAllowedToSend() {
        // Writing happens before the blocked check, so queued events reach the store even while
        // sending is blocked.
        eventQueue.write();
        return !sendingBlocked;
    }

    void saveState() {
        // apply writes the three values to the preferences in the background; the constructor
        // reads them back at the next launch.
        preferences().edit().putInt("session", sessionId).putBoolean("sendingBlocked", sendingBlocked)
                .putBoolean("trackingDisabled", trackingDisabled).apply();
    }

    void reportSendError(int code, String text, String packageUuid) {
        Logger.logError(code + " " + text + " (package " + packageUuid + ")");
    }

    /** An event's "reverify" entry is only logged: nothing in this project re-verifies it. */
    static void reverify(JSONObject data) {
        Logger.logInfo("reverify: " + data.opt("reverify"));
    }

    static String getGameVersion() {
        return gameVersion;
    }

    @SuppressWarnings("deprecation")
    static String getSerialNumber() {
        return Build.SERIAL;
    }

    /** Seconds since the epoch. */
    static int getTimestamp() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    /** Seconds since the epoch on the device's local clock (its time zone's offset added). */
    static String getLocalTimestamp() {
        long now = System.currentTimeMillis();
        // The zone offset is added before dividing: at 1,000,000,000,000 ms with a +3,600,000 ms
        // offset the result is "1000003600".
        return "" + (now + TimeZone.getDefault().getOffset(now)) / 1000;
    }

    static boolean hasFedAccessToken() {
        return fedAccessToken != null;
    }

    String getFedAccessToken() {
        return fedAccessToken;
    }

    String getProtocolVersion() {
        return PROTOCOL_VERSION;
    }

    String getImei() {
        return DeviceInfo.getDeviceId();
    }

    String getAndroidId() {
        return DeviceInfo.getAndroidId();
    }

    String getClientId() {
        // Joins the code, version and distribution code, so "ABC", "1.0" and "x" give
        // "ABC:1.0:android:x".
        return gameCode + ":" + gameVersion + ":android:" + distributionCode;
    }

    String getGdid() {
        return DeviceInfo.getHdidfv();
    }

    int getToken() {
        return sessionId;
    }

    /** A message with no events yet and the header fields a sent message carries. */
    private NetworkMessage newMessage() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("events", new JSONArray());
        json.put("glot_rev", "314");
        json.put("ver", gameVersion);
        json.put("platform", "android");
        json.put("uuid", UUID.randomUUID().toString());
        json.put("proto_ver", getProtocolVersion());
        // The device ids and the client id are sent Base64-encoded through StringEncoder.
        json.put("imei", StringEncoder.encode(getImei()));
        json.put("aid", StringEncoder.encode(getAndroidId()));
        json.put("client_id", StringEncoder.encode(getClientId()));
        json.put("sn", StringEncoder.encode(getSerialNumber()));
        return new NetworkMessage(json);
    }

    /**
     * The events on their way to the store. An event added with hold true waits until one added
     * without it; the queue is written only by write().
     */
    final class EventQueue {

        private final ArrayList<NetworkEvent> events = new ArrayList<NetworkEvent>();
        /**
         * Set when an event arrives without hold; until then held events stay queued and write
         * does nothing.
         */
        private boolean ready;

        synchronized void add(NetworkEvent event, boolean hold) {
            events.add(event);
            if (!hold) {
                ready = true;
            }
        }

        /** Appends the queued events to the message of slot 0 (normal) or 2 (batch). */
        synchronized void write() {
            if (!ready) {
                return;
            }
            ready = false;
            MessageStore store = MessageStore.getInstance();
            for (int slot = 0; slot <= 2; slot += 2) {
                try {
                    NetworkMessage message = null;
                    for (NetworkEvent event : events) {
                        if (event.type == slot && event.data != null) {
                            if (message == null) {
                                // The stored message is loaded only when the slot has an event,
                                // and a new one with the header fields is made if the store has
                                // none, so new events are appended after any unsent ones.
                                message = store.load(slot);
                                if (message == null) {
                                    message = newMessage();
                                }
                            }
                            message.json.getJSONArray("events").put(event.data);
                        }
                    }
                    if (message != null) {
                        store.save(message, slot);
                    }
                } catch (JSONException ex) {
                    Logger.logException(ex);
                }
            }
            // The list is cleared even after a JSON error, so such events are not retried; events
            // with null data are dropped here too.
            events.clear();
        }
    }
}
