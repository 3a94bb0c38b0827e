// Stand-in for the app's outside servers (ads, rewards, shop feed and purchase validation,
// tracking, cloud profile), which can't be had here: one small HTTP server on this
// machine's loopback that answers the app's calls from what each request holds. The app's
// configuration (strings.xml, app properties, DeviceInfo.linkBase) points at http://localhost:18080/.
// Each area answers in a handler of its own, added to start() with its path. The profiling
// server, which speaks a raw socket and HTTPS, is ProbeServer.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public final class StandInServer
{
    public static final int PORT = 18080;
    private static HttpServer server;

    // The areas keep what they hold while the process runs, also when the server is stopped and started again.
    // They load with the first start, so a caller of query and respond alone (ProbeServer) needs none of them.
    private static final class Areas
    {
        static final TrackingHandler TRACKING = new TrackingHandler();
        static final OfflineHandler OFFLINE = new OfflineHandler();
        static final AdHandler ADS = new AdHandler();
        static final CloudHandler CLOUD = new CloudHandler();
        static final IapHandler IAP = new IapHandler();
    }

    private StandInServer()
    {
    }

    /** Starts the server once; later calls do nothing. */
    public static synchronized void start() throws IOException
    {
        if (server != null)
            return;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        server.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "stand-in server");
            thread.setDaemon(true);
            return thread;
        }));
        server.createContext("/tracking/", Areas.TRACKING);
        server.createContext("/offline/", Areas.OFFLINE);
        server.createContext("/ads/", Areas.ADS);
        server.createContext("/cloud/", Areas.CLOUD);
        server.createContext("/iap/", Areas.IAP);
        server.start();
    }

    public static synchronized void stop()
    {
        if (server != null)
            server.stop(0);
        server = null;
    }

    /** The query parameters of a request, decoded, in their order. */
    public static Map<String, String> query(HttpExchange exchange)
    {
        return parameters(exchange.getRequestURI().getRawQuery());
    }

    /** Parameters of the form a=1&b=2, decoded. */
    public static Map<String, String> parameters(String raw)
    {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty())
            return map;
        for (String pair : raw.split("&"))
        {
            int eq = pair.indexOf('=');
            try
            {
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                map.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
            catch (IOException ex)
            {
                throw new IllegalArgumentException(ex);
            }
        }
        return map;
    }

    public static String body(HttpExchange exchange) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody())
        {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0;)
                out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    public static void respond(HttpExchange exchange, int status, String contentType, String text) throws IOException
    {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody())
        {
            out.write(bytes);
        }
    }
}
