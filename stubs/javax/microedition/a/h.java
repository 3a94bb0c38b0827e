// Stand-in for the J2ME-on-Android runtime's stream connection (obfuscated StreamConnection /
// HttpConnection), which this project does not ship. "socket://host:port" opens a TCP socket;
// any other URL goes through java.net (HttpURLConnection for http/https, file and the rest).
package javax.microedition.a;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;

public class h
{
    /** Connect and read timeout in milliseconds. */
    public static final int TIMEOUT = 15000;

    private final String url;
    private Socket socket;
    private URLConnection connection;
    private InputStream in;
    private OutputStream out;
    private boolean closed;

    /** Opens the connection; throws b (ConnectionNotFoundException) when the target is unusable. */
    public h(String url) throws IOException
    {
        if (url == null)
        {
            throw new IllegalArgumentException("url is null");
        }
        this.url = url;
        if (url.startsWith("socket://"))
        {
            String target = url.substring("socket://".length());
            int colon = target.lastIndexOf(':');
            int port;
            try
            {
                port = Integer.parseInt(target.substring(colon + 1));
            }
            catch (RuntimeException e)
            {
                throw new IllegalArgumentException("socket URL needs host:port: " + url);
            }
            socket = new Socket();
            try
            {
                socket.connect(new InetSocketAddress(target.substring(0, colon), port), TIMEOUT);
            }
            catch (IOException e)
            {
                socket.close();
                throw new b(url + ": " + e);
            }
            socket.setSoTimeout(0);
        }
        else
        {
            try
            {
                connection = new URL(url).openConnection();
            }
            catch (MalformedURLException e)
            {
                throw new b("unsupported URL: " + url);
            }
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
        }
    }

    /** openInputStream(): the socket's input, or the URL's content (the response for http). */
    public InputStream rE() throws IOException
    {
        checkOpen();
        if (in == null)
        {
            in = socket != null ? socket.getInputStream() : connection.getInputStream();
        }
        return in;
    }

    /** openOutputStream(): the socket's output, or the request body (http then sends a POST). */
    public OutputStream rF() throws IOException
    {
        checkOpen();
        if (out == null)
        {
            if (socket != null)
            {
                out = socket.getOutputStream();
            }
            else if ("file".equals(connection.getURL().getProtocol()))
            {
                out = new FileOutputStream(new File(connection.getURL().getPath()));
            }
            else
            {
                connection.setDoOutput(true);
                out = connection.getOutputStream();
            }
        }
        return out;
    }

    /** Releases the connection; streams already handed out are closed by their users. */
    public void close() throws IOException
    {
        if (closed)
        {
            return;
        }
        closed = true;
        // Closing the socket also closes the streams it already handed out, unlike MIDP, where
        // open streams keep the connection open until they are closed themselves.
        if (socket != null)
        {
            socket.close();
        }
        else if (connection instanceof HttpURLConnection)
        {
            ((HttpURLConnection) connection).disconnect();
        }
    }

    private void checkOpen() throws IOException
    {
        if (closed)
        {
            throw new IOException("connection closed: " + url);
        }
    }
}
