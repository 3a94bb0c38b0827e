// Stand-in for the cloud service SDK's client, which this project does not ship. It logs in to the
// cloud profile service with the device's id and sends the profile and device-info requests there
// over HTTP (serviceUrl: the stand-in server on this machine, standin.CloudHandler). Each answer
// goes to the callback the game sets, with the request's id (CloudOps), its tag and HTTP status.
package com.solsatra.android.ANMP.GloftLBCR.S800x480;

import com.solsatra.android.wrapper.DeviceUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public final class CloudClient
{
    /** Receives the answer to each request; error is set when the service could not be reached. */
    public interface Callback
    {
        void onResponse(int requestId, String body, String tag, int httpCode, Exception error);
    }

    /** A failed login is tried again after this many milliseconds. */
    static final long LOGIN_RETRY = 30000L;
    public static String serviceUrl = "http://localhost:18080/cloud/";
    public static volatile Callback callback;
    private static volatile String credential;
    /** The key the service gave at login (Session.getKey). */
    static volatile String key;
    private static boolean loggingIn;
    private static long nextLogin;

    private CloudClient()
    {
    }

    /** True once logged in. While not, a call starts the login on a thread of its own. */
    public static synchronized boolean isReady()
    {
        if (credential == null && !loggingIn && System.currentTimeMillis() >= nextLogin)
        {
            loggingIn = true;
            new Thread(CloudClient::logIn, "cloud login").start();
        }
        return credential != null;
    }

    public static boolean isLoggedIn()
    {
        return credential != null;
    }

    /** Sets the whole profile (key null) or one field of it, or merges fields in (operation "merge"). */
    public static void sendProfile(String id, String key, String data, String options, String operation, String tag)
    {
        send(CloudOps.requestSetProfile, "POST", "profile" + query("id", id, "key", key, "options", options, "op", operation), data, tag);
    }

    /** Deletes the logged-in player's profiles. */
    public static void removeProfile(String tag)
    {
        send(CloudOps.requestDeleteProfile, "DELETE", "profile" + query(), null, tag);
    }

    /** Asks for the profile, or for its one field key. */
    public static void requestProfile(String id, String key, String options, String tag)
    {
        send(CloudOps.requestGetProfile, "GET", "profile" + query("id", id, "key", key, "options", options), null, tag);
    }

    public static void sendDeviceInfo(String language, String id, String locale, String model, String tag)
    {
        send(CloudOps.requestSetDeviceInfo, "POST", "device" + query("language", language, "id", id, "locale", locale, "model", model), null, tag);
    }

    private static void logIn()
    {
        try
        {
            String[] answer = exchange("POST", "login?device=" + encode(DeviceUtils.getDeviceId()), null);
            if (answer[0].equals("200"))
            {
                JSONObject login = new JSONObject(answer[1]);
                key = login.getString("key");
                credential = login.getString("credential");
            }
        }
        catch (IOException | JSONException e)
        {
            // not logged in: tried again later
        }
        synchronized (CloudClient.class)
        {
            loggingIn = false;
            nextLogin = System.currentTimeMillis() + LOGIN_RETRY;
        }
    }

    private static void send(int requestId, String method, String path, String body, String tag)
    {
        new Thread(() -> {
            String[] answer = null;
            Exception error = null;
            try
            {
                answer = exchange(method, path, body);
            }
            catch (IOException e)
            {
                error = e;
            }
            Callback receiver = callback;
            if (receiver != null)
                receiver.onResponse(requestId, answer == null ? null : answer[1], tag,
                        answer == null ? -1 : Integer.parseInt(answer[0]), error);
        }, "cloud request").start();
    }

    /** One HTTP request to the service: its status and body. */
    static String[] exchange(String method, String path, String body) throws IOException
    {
        HttpURLConnection connection = (HttpURLConnection) new URL(serviceUrl + path).openConnection();
        try
        {
            connection.setRequestMethod(method);
            if (body != null)
            {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream())
                {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = connection.getResponseCode();
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            return new String[] { String.valueOf(status), in == null ? "" : readAll(in) };
        }
        finally
        {
            connection.disconnect();
        }
    }

    /** Reads the stream to its end as UTF-8 text and closes it. */
    static String readAll(InputStream in) throws IOException
    {
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        try (InputStream stream = in)
        {
            byte[] buffer = new byte[4096];
            for (int n; (n = stream.read(buffer)) > 0;)
                text.write(buffer, 0, n);
        }
        return new String(text.toByteArray(), StandardCharsets.UTF_8);
    }

    /** "?credential=...&name=value..." for the pairs whose value is set. */
    private static String query(String... pairs)
    {
        StringBuilder query = new StringBuilder("?credential=").append(encode(credential));
        for (int i = 0; i < pairs.length; i += 2)
        {
            if (pairs[i + 1] != null)
                query.append('&').append(pairs[i]).append('=').append(encode(pairs[i + 1]));
        }
        return query.toString();
    }

    static String encode(String value)
    {
        try
        {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        }
        catch (IOException e)
        {
            throw new IllegalStateException(e);
        }
    }
}
