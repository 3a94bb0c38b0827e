// Stand-in for the profiling server of the network-probe SDK (com.net.probe), which can't be had
// here: the handshake socket on port 8080 (the port HandshakeTask uses) and the HTTPS probe on
// HTTPS_PORT, both on this machine's loopback, answering from what each request holds. The HTTPS
// side shows a self-signed certificate for "localhost", made once by the JDK's keytool into the
// keystore that the JDK's setting javax.net.ssl.trustStore names (its password in
// javax.net.ssl.trustStorePassword), so the probe trusts it through that setting and still checks it.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class ProbeServer
{
    public static final int HANDSHAKE_PORT = 8080;
    public static final int HTTPS_PORT = 18443;
    private static ServerSocket handshakeServer;
    private static HttpsServer httpsServer;

    private ProbeServer()
    {
    }

    /** Starts both servers once; later calls do nothing. */
    public static synchronized void start() throws Exception
    {
        if (httpsServer != null)
            return;
        String path = System.getProperty("javax.net.ssl.trustStore");
        String password = System.getProperty("javax.net.ssl.trustStorePassword");
        if (!new File(path).isFile())
        {
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-keystore", path, "-storetype", "PKCS12", "-storepass", password, "-alias", "probe", "-keyalg", "EC",
                "-dname", "CN=localhost", "-ext", "san=dns:localhost", "-validity", "3650").inheritIO().start();
            if (keytool.waitFor() != 0)
                throw new IOException("keytool could not make " + path);
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(path))
        {
            keyStore.load(in, password.toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);

        handshakeServer = new ServerSocket(HANDSHAKE_PORT, 50, InetAddress.getLoopbackAddress());
        Thread handshakes = new Thread(ProbeServer::acceptHandshakes, "probe handshake stand-in");
        handshakes.setDaemon(true);
        handshakes.start();

        httpsServer = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), HTTPS_PORT), 0);
        httpsServer.setHttpsConfigurator(new HttpsConfigurator(context));
        httpsServer.createContext("/probe", ProbeServer::answerProbe);
        httpsServer.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "probe stand-in");
            thread.setDaemon(true);
            return thread;
        }));
        httpsServer.start();
    }

    public static synchronized void stop() throws IOException
    {
        if (httpsServer == null)
            return;
        httpsServer.stop(0);
        handshakeServer.close();
        httpsServer = null;
    }

    private static void acceptHandshakes()
    {
        while (!handshakeServer.isClosed())
        {
            try (Socket socket = handshakeServer.accept())
            {
                socket.setSoTimeout(10000);
                answerHandshake(socket);
            }
            catch (IOException ex)
            {
                // a closed server ends the loop; a failed handshake only its connection
            }
        }
    }

    /**
     * Reads <handle sig=FF44EE55 session_id=... org_id=... w=... />; a signed handle with its ids is
     * answered with one char, and the 15 zero chars that follow with another. Anything else is closed.
     */
    private static void answerHandshake(Socket socket) throws IOException
    {
        Reader in = new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8);
        StringBuilder handle = new StringBuilder();
        for (int c; !handle.toString().endsWith("/>") && (c = in.read()) != -1;)
            handle.append((char) c);
        Map<String, String> fields = new HashMap<>();
        for (String part : handle.toString().split(" "))
        {
            int eq = part.indexOf('=');
            if (eq > 0)
                fields.put(part.substring(0, eq), part.substring(eq + 1));
        }
        if (!"FF44EE55".equals(fields.get("sig")) || !fields.containsKey("session_id") || !fields.containsKey("org_id"))
            return;
        Writer out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
        out.write('1');
        out.flush();
        for (int i = 0; i < 15; i++)
            if (in.read() != 0)
                return;
        out.write('1');
        out.flush();
    }

    /** /probe?org_id=...&session_id=...: names the session it profiled; 400 without both ids. */
    private static void answerProbe(HttpExchange exchange) throws IOException
    {
        Map<String, String> query = StandInServer.query(exchange);
        String orgId = query.get("org_id");
        String sessionId = query.get("session_id");
        if (orgId == null || sessionId == null)
            StandInServer.respond(exchange, 400, "text/plain", "org_id and session_id are needed");
        else
            StandInServer.respond(exchange, 200, "text/plain", "profiled session " + sessionId + " of " + orgId);
    }
}
