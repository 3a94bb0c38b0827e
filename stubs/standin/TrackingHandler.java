// Stand-in for the tracking server, under /tracking/: GET config gives the server config (where to
// post, and the event types the game sends with their parameters); POST events takes a message and
// answers 200, or the tracking protocol's refusal codes: 997 a body that is no JSON object, 998 a
// message without "ver" or "platform", 996 an event without its "type" or "data".
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class TrackingHandler implements HttpHandler
{
    /** The event types and their parameters, as the game's CRM sends them. */
    private static final String[][] EVENTS = {
        { "51852", "campaign_list" },
        { "51853", "pointcut_id", "popup_id" },
        { "51854", "click_type", "pointcut_id", "popup_id" },
        { "51855", "pointcut_id", "reward_amount", "reward_name" } };

    /** The messages taken, in their order. */
    public static final List<JSONObject> received = Collections.synchronizedList(new ArrayList<JSONObject>());

    @Override
    public void handle(HttpExchange exchange) throws IOException
    {
        try
        {
            if (exchange.getRequestURI().getPath().endsWith("/config"))
                StandInServer.respond(exchange, 200, "application/json", config(exchange).toString());
            else
                StandInServer.respond(exchange, take(StandInServer.body(exchange)), "text/plain", "");
        }
        catch (JSONException ex)
        {
            throw new IOException(ex);
        }
    }

    private static JSONObject config(HttpExchange exchange) throws JSONException
    {
        JSONObject events = new JSONObject();
        for (String[] event : EVENTS)
        {
            JSONArray params = new JSONArray();
            for (int i = 1; i < event.length; i++)
                params.put(new JSONObject().put("p", event[i]));
            events.put(event[0], new JSONObject().put("batch_size", 0).put("params", params));
        }
        String url = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/tracking/events?game="
            + StandInServer.query(exchange).get("game");
        return new JSONObject().put("url", url).put("events", events);
    }

    private static int take(String body)
    {
        JSONObject message;
        try
        {
            message = new JSONObject(body);
        }
        catch (JSONException ex)
        {
            return 997;
        }
        if (!message.has("ver") || !message.has("platform"))
            return 998;
        JSONArray events = message.optJSONArray("events");
        for (int i = 0; events != null && i < events.length(); i++)
        {
            JSONObject event = events.optJSONObject(i);
            if (event == null || !event.has("type") || event.optJSONObject("data") == null)
                return 996;
        }
        received.add(message);
        return 200;
    }
}
