/*
 * Performs one HTTP GET or POST to a shop server and keeps its outcome in fields that the caller
 * reads once done turns true. send clears done, runs execute once (twice when retryEnabled is set
 * and the first attempt gets no answer), and then sets done. In threaded mode the caller must poll
 * isDone, isPostFinished or isGetFinished before reading the status, body, signature or date.
 * Headers come from an optional JSON object set beforehand, and the proxy comes from
 * ConnectionSettings.
 */
package com.solsatra.android2d.iap.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * One HTTP request to a shop server, polled by its caller until it is done. A threaded request
 * runs on a thread of its own, another one in the call that sends it. The status is 0 for a 2xx
 * answer, the HTTP status for another answer and -1 when none came.
 */
public final class NetworkRequest {
    /** When set, a request that gets no answer is sent once more. */
    public static boolean retryEnabled = false;
    /**
     * One DeviceInfo shared by all requests; its methods are static.
     */
    private static final DeviceInfo deviceInfo = new DeviceInfo();
    /**
     * Used for both the connect and the read timeout, in milliseconds.
     */
    private static final int TIMEOUT = 15000;

    private final ConnectionSettings settings;
    private final boolean threaded;
    private String extraHeaders;
    /**
     * Volatile, so that a polling thread which sees done become true also sees the fields the
     * worker wrote before it.
     */
    private volatile boolean done;
    /**
     * Starts at -1, so a request that was never sent reads as having had no answer.
     */
    private int status = -1;
    private String body = "";
    private String signature = "";
    private String date = "";

    public NetworkRequest(ConnectionSettings settings, boolean threaded) {
        this.settings = settings;
        this.threaded = threaded;
    }

    public static DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    /** Token number index of a '|'-separated answer, "" when it has fewer. */
    public static String getToken(String text, int index) {
        if (text == null) {
            return "";
        }
        // The limit of -1 keeps trailing empty tokens. For example, "a|b|" splits into three
        // tokens and index 2 gives "" from the text itself, while index 5 gives "" from the bounds
        // check.
        String[] tokens = text.split("\\|", -1);
        return index < tokens.length ? tokens[index] : "";
    }

    /** Headers to send, as a JSON object of names and values. */
    public void setExtraHeader(String headers) {
        this.extraHeaders = headers;
    }

    public void post(String url, String data) {
        send(url, data, 1);
    }

    public void get(String url) {
        send(url, null, 0);
    }

    /** method 1 posts body, 0 gets. */
    public void send(final String url, final String data, final int method) {
        // Cleared before starting, so a poll right after send does not see the previous request as
        // done.
        done = false;
        Runnable request = new Runnable() {
            public void run() {
                execute(url, method == 1 ? data : null);
                // A retry happens only on -1 (an exception or no connection); an HTTP error status
                // is final.
                if (status == -1 && retryEnabled) {
                    execute(url, method == 1 ? data : null);
                }
                done = true;
            }
        };
        if (threaded) {
            // The worker writes the result fields while the caller may be polling; they are meant
            // to be read only after done.
            new Thread(request).start();
        } else {
            request.run();
        }
    }

    private void execute(String url, String data) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection(settings.proxy);
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            if (extraHeaders != null) {
                // The header JSON is parsed on every execute, and malformed JSON throws, which
                // makes the status -1.
                JSONObject headers = new JSONObject(extraHeaders);
                for (Iterator<String> names = headers.keys(); names.hasNext();) {
                    String name = names.next();
                    connection.setRequestProperty(name, headers.getString(name));
                }
            }
            if (data != null) {
                connection.setDoOutput(true);
                // Any data, even "", makes the request a POST; null leaves the default GET.
                connection.setRequestMethod("POST");
                OutputStream out = connection.getOutputStream();
                out.write(data.getBytes("UTF-8"));
                out.close();
            }
            int code = connection.getResponseCode();
            // Statuses of 400 and above are read from the error stream, which can be null; in that
            // case the body stays empty.
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[4096];
                // The loop reads until read returns -1. The bytes are collected first, so a UTF-8
                // character split across two buffers still decodes correctly.
                for (int n; (n = in.read(buffer)) > 0;) {
                    text.write(buffer, 0, n);
                }
                in.close();
            }
            body = text.toString("UTF-8");
            // A missing header gives null here, replacing the "" default.
            signature = connection.getHeaderField("X-Signature");
            date = connection.getHeaderField("Date");
            // For example, 204 gives 0, 302 gives 302 and 500 gives 500.
            status = code / 100 == 2 ? 0 : code;
        } catch (Exception e) {
            // body, signature and date keep any values from an earlier successful execute on this
            // object.
            status = -1;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public boolean isDone(String action) {
        return done;
    }

    public boolean isPostFinished() {
        return done;
    }

    public boolean isGetFinished() {
        return done;
    }

    public int getStatus() {
        return status;
    }

    public String getResponseBody() {
        return body;
    }

    public String getResponseSignature() {
        return signature;
    }

    public String getResponseDate() {
        return date;
    }

    /** A field of the JSON answer, "" when it has none. */
    public String getResponseField(String key) {
        try {
            // The body is parsed on every call; a non-JSON body or a missing key gives "".
            return new JSONObject(body).optString(key);
        } catch (Exception e) {
            return "";
        }
    }
}
