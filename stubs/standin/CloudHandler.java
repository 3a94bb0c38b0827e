// The cloud profile service's answers for the stand-in server, under /cloud/: logins by device
// id, the players' profiles and device info, and the games' feeds (published with PUT or POST,
// read with GET), all kept in memory. A feed not published is the file NAME.json in the folder the
// server runs in, else the game's initial feed (src/main/assets/InitialFeed.bin).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

final class CloudHandler implements HttpHandler
{
    private static final String INITIAL_FEED = "src/main/assets/InitialFeed.bin";
    private final SecureRandom random = new SecureRandom();
    /** credential -> key */
    private final Map<String, String> keys = new HashMap<>();
    /** credential + "/" + profile id -> profile */
    private final Map<String, JSONObject> profiles = new HashMap<>();
    /** credential -> device info */
    private final Map<String, JSONObject> devices = new HashMap<>();
    /** feed name + "?lang=" + language -> feed */
    private final Map<String, String> feeds = new HashMap<>();

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException
    {
        String path = exchange.getRequestURI().getPath().substring("/cloud/".length());
        String method = exchange.getRequestMethod();
        Map<String, String> query = StandInServer.query(exchange);
        try
        {
            if (path.startsWith("feed/"))
            {
                String name = path.substring("feed/".length());
                String feed = name + "?lang=" + query.get("lang");
                if (!method.equals("GET"))
                    feeds.put(feed, StandInServer.body(exchange));
                answer(exchange, feeds.containsKey(feed) ? feeds.get(feed) : feedFile(name));
                return;
            }
            if (path.equals("login"))
            {
                String credential = "device:" + query.get("device");
                keys.putIfAbsent(credential, Long.toHexString(random.nextLong()));
                answer(exchange, new JSONObject().put("credential", credential).put("key", keys.get(credential)).toString());
                return;
            }
            String credential = query.remove("credential");
            if (!keys.containsKey(credential))
            {
                StandInServer.respond(exchange, 401, "text/plain", "not logged in");
                return;
            }
            if (path.equals("device"))
            {
                devices.put(credential, new JSONObject(query));
                answer(exchange, devices.get(credential).toString());
            }
            else if (path.equals("profile"))
                answer(exchange, profile(method, credential, query, StandInServer.body(exchange)));
            else
                answer(exchange, null);
        }
        catch (JSONException e)
        {
            StandInServer.respond(exchange, 400, "text/plain", e.getMessage());
        }
    }

    /** The profile after the request, or null when there is none. */
    private String profile(String method, String credential, Map<String, String> query, String body) throws JSONException
    {
        String id = credential + "/" + query.get("id");
        String key = query.get("key");
        JSONObject profile = profiles.get(id);
        if (method.equals("DELETE"))
        {
            profiles.keySet().removeIf(name -> name.startsWith(credential + "/"));
            return "";
        }
        if (method.equals("POST"))
        {
            if (key != null || "merge".equals(query.get("op")))
            {
                if (profile == null)
                    profiles.put(id, profile = new JSONObject());
                JSONObject fields = key != null ? new JSONObject().put(key, value(body)) : new JSONObject(body);
                for (Iterator<String> names = fields.keys(); names.hasNext();)
                {
                    String name = names.next();
                    profile.put(name, fields.get(name));
                }
            }
            else
                profiles.put(id, profile = new JSONObject(body));
        }
        if (profile == null || key != null && !profile.has(key))
            return null;
        return key == null ? profile.toString() : new JSONObject().put(key, profile.get(key)).toString();
    }

    /** The feed's file beside the server, else the initial feed; null when neither is there. */
    private static String feedFile(String name) throws IOException
    {
        File file = new File(name + ".json");
        if (!file.isFile())
            file = new File(INITIAL_FEED);
        return file.isFile() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : null;
    }

    /** A field's value as sent: a JSON value when the text is one whole, else the text itself. */
    private static Object value(String text)
    {
        try
        {
            JSONTokener tokener = new JSONTokener(text);
            Object value = tokener.nextValue();
            if (!tokener.more())
                return value;
        }
        catch (JSONException e)
        {
            // not JSON: plain text
        }
        return text;
    }

    private static void answer(HttpExchange exchange, String json) throws IOException
    {
        if (json == null)
            StandInServer.respond(exchange, 404, "text/plain", "");
        else
            StandInServer.respond(exchange, 200, "application/json", json);
    }
}
