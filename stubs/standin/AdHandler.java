// Stand-in for the ad server (AdManager.serverUrl): the ad page, the video page and its videos,
// tracked links and the rewards a player earns by watching a video, kept per user while the
// server runs.
//   interstitial?game_code=G&lang=L    the ad page, one link of each kind AdWebViewClient knows
//   videos?game_code=G&lang=L&user=U   the video page: plays video/G.mp4; its end grants a reward
//   splash?lang=L                      the splash page, with tracked links
//   video/NAME                         a video (an empty MP4: its file type box only)
//   grant?user=U&game_code=G&type=T&amount=N  records a reward for U
//   redir/?to=URL&from=G               a tracked link: redirects to URL
//   redir/rewards.php?action=retrieveItems&user=U  hands over U's rewards, as RewardsFetcher reads them
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AdHandler implements HttpHandler
{
    private final Map<String, List<String>> rewards = new HashMap<>();
    private int lastRewardId;

    @Override
    public void handle(HttpExchange exchange) throws IOException
    {
        String path = exchange.getRequestURI().getPath().substring("/ads/".length());
        Map<String, String> query = StandInServer.query(exchange);
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/ads/";
        String game = query.getOrDefault("game_code", "");
        String redirect = base + "redir/?from=" + encode(game) + "&to=" + encode(base + "splash?lang=" + query.get("lang"));
        String tracked = "link:" + redirect;
        if (path.equals("interstitial"))
            page(exchange, "<a href=\"exit:\">close</a> <a href=\"goto:" + game + "\">play</a> <a href=\"play:" + game
                + "\">open</a> <a href=\"" + tracked + "\">more</a> <a href=\"market://details?id=" + game + "\">store</a> <a href=\"amzn://apps/android?p="
                + game + "\">appstore</a> <a href=\"vnd.youtube:" + game + "\">trailer</a> <a href=\"skt:" + game + "\">T store</a> <a href=\"" + redirect + "\">site</a>");
        else if (path.equals("videos"))
            page(exchange, "<script>function onVideoComplete() { new Image().src = '" + base + "grant?user=" + encode(query.get("user"))
                + "&game_code=" + encode(game) + "&type=cash&amount=1'; }\nfunction onVideoError() { }\nfunction onResume() { }</script>"
                + "<a href=\"javascript:JSInterface.playVideo('" + base + "video/" + encode(game) + ".mp4', 'onVideoError', 'onVideoComplete', '')\">watch</a> "
                + "<a href=\"" + tracked + "\">more</a>");
        else if (path.equals("splash"))
            page(exchange, "<a href=\"" + tracked + "\">more</a>");
        else if (path.startsWith("video/"))
            StandInServer.respond(exchange, 200, "video/mp4", "\0\0\0\u0018ftypisom\0\0\u0002\0isommp41");
        else if (path.equals("grant"))
        {
            synchronized (rewards)
            {
                rewards.computeIfAbsent(query.get("user"), user -> new ArrayList<>()).add("{\"id\":" + ++lastRewardId + ",\"type\":\""
                    + query.get("type") + "\",\"amount\":" + Integer.parseInt(query.get("amount")) + ",\"isInstall\":0,\"destGameCode\":\""
                    + game + "\",\"creation\":\"" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + "\"}");
            }
            StandInServer.respond(exchange, 200, "application/json", "{\"status\":0}");
        }
        else if (path.equals("redir/rewards.php"))
            StandInServer.respond(exchange, 200, "application/json", retrieve(query));
        else if (path.equals("redir/") && query.containsKey("to"))
        {
            exchange.getResponseHeaders().set("Location", query.get("to"));
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
        }
        else
            StandInServer.respond(exchange, 404, "text/plain", "no such page");
    }

    /** The user's rewards, handed over once: status 0 and the items, or status 1 and why not. */
    private String retrieve(Map<String, String> query)
    {
        if (!"retrieveItems".equals(query.get("action")))
            return "{\"status\":1,\"message\":\"unknown action\"}";
        List<String> items;
        synchronized (rewards)
        {
            items = rewards.remove(query.get("user"));
        }
        if (items == null)
            items = new ArrayList<>();
        return "{\"status\":0,\"items\":[" + String.join(",", items) + "],\"message\":{\"title\":\"Rewards\",\"content\":\""
            + items.size() + " reward(s) for watching videos\"}}";
    }

    private static void page(HttpExchange exchange, String body) throws IOException
    {
        StandInServer.respond(exchange, 200, "text/html", "<html><body>" + body + "</body></html>");
    }

    private static String encode(String text) throws IOException
    {
        return URLEncoder.encode(String.valueOf(text), "UTF-8");
    }
}
