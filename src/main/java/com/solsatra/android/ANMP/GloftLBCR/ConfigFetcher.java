/*
 * Sends one JSON payload by POST and records the outcome in the ServerConfigRequest it was built
 * with. response holds the body on a 2xx answer or the status code as text otherwise, success
 * marks only the 2xx case, and delay holds a Retry-After in whole seconds. Any exception is logged
 * and leaves response null and success false, matching NetworkTask's null for an unreachable
 * server.
 */
package com.solsatra.android.ANMP.GloftLBCR;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Posts a tracking message and records the server's answer in its request. */
final class ConfigFetcher {

    private final ServerConfigRequest request;

    ConfigFetcher(ServerConfigRequest request) {
        this.request = request;
    }

    /** Blocking; runs on the sender's thread. */
    void post(String url, String payload) {
        // Cleared first so a post that fails part way leaves no answer from an earlier post
        // behind.
        request.response = null;
        request.success = false;
        request.delay = 0;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Each wait, to connect and per read, is bounded to 15 seconds, after which the
            // exception path ends the post.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            OutputStream out = connection.getOutputStream();
            out.write(payload.getBytes("UTF-8"));
            out.close();
            int code = connection.getResponseCode();
            String retryAfter = connection.getHeaderField("Retry-After");
            // Only a whole number of seconds is taken, e.g. " 120 " gives 120; any other form
            // leaves delay at 0.
            if (retryAfter != null && retryAfter.trim().matches("[0-9]+")) {
                request.delay = Integer.parseInt(retryAfter.trim());
            }
            // Checked after Retry-After, so a refused post still carries its delay; e.g. 503 gives
            // response "503" with success false.
            if (code / 100 != 2) {
                request.response = "" + code;
                return;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n; (n = in.read(buffer)) > 0;) {
                body.write(buffer, 0, n);
            }
            in.close();
            request.response = body.toString("UTF-8");
            request.success = true;
        } catch (Exception ex) {
            Logger.logException(ex);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
