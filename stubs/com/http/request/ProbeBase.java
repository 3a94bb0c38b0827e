// Stand-in for the HTTP request library the network-probe SDK (com.net.probe) is built on, which
// this project does not ship: a GET over the connection the subclass opens. A failure is handed to
// the subclass's checkResponse with whatever answer arrived (none when no HTTP status came back).
package com.http.request;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

public abstract class ProbeBase
{
    /** Whether the failed request still holds a usable answer. */
    public abstract boolean checkResponse(RequestException ex);

    public abstract HttpURLConnection openConnection(String url) throws IOException;

    /** Fetches the url: the answer, or null when the request failed and checkResponse refused it. */
    public final ResponseInfo get(String url, int timeoutMillis)
    {
        ResponseInfo response = null;
        try
        {
            HttpURLConnection connection = openConnection(url);
            connection.setConnectTimeout(timeoutMillis);
            connection.setReadTimeout(timeoutMillis);
            response = new ResponseInfo(connection.getResponseCode());
            InputStream in = response.status < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; in != null && (n = in.read(buffer)) > 0;)
                body.write(buffer, 0, n);
            response.body = new String(body.toByteArray(), StandardCharsets.UTF_8);
            return response;
        }
        catch (IOException e)
        {
            return checkResponse(new RequestException(e, response)) ? response : null;
        }
    }
}
