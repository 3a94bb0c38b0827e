// Stand-in for the shop's servers (feed, limit check, purchase validation, purchase confirmation
// and delivery, hash keys), answering under /iap/ from what each request holds.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class IapHandler implements HttpHandler
{
    /** A validation of a higher price is refused, as over the player's spending limit. */
    static final float PRICE_LIMIT = 2.5f;

    @Override
    public void handle(HttpExchange exchange) throws IOException
    {
        String path = exchange.getRequestURI().getPath();
        String body = StandInServer.body(exchange);
        try
        {
            if (path.endsWith("/feed"))
                StandInServer.respond(exchange, 200, "application/json", feed(StandInServer.query(exchange)));
            else if (path.endsWith("/checklimit"))
                StandInServer.respond(exchange, 200, "application/json",
                    "{\"enabled\":\"" + (new JSONObject(body).optString("x-app").length() > 0) + "\"}");
            else if (path.endsWith("/validate"))
                validate(exchange, body.split("\\|", -1));
            else if (path.endsWith("/purchase"))
                StandInServer.respond(exchange, 200, "text/plain", confirm(body));
            else if (path.endsWith("/delivery") || path.endsWith("/hashkeys"))
                StandInServer.respond(exchange, 200, "text/plain", path.endsWith("/delivery") ? "OK" : "[]");
            else
                StandInServer.respond(exchange, 404, "text/plain", "");
        }
        catch (Exception ex)
        {
            StandInServer.respond(exchange, 400, "text/plain", String.valueOf(ex));
        }
    }

    /**
     * count (default 3) cash items of the game named by "game", priced (i+1) * 0.99 in
     * "currency" (default USD), sold through Google billing.
     */
    static String feed(Map<String, String> query) throws Exception
    {
        String game = query.containsKey("game") ? query.get("game") : "game";
        String currency = query.containsKey("currency") ? query.get("currency") : "USD";
        int count = query.containsKey("count") ? Integer.parseInt(query.get("count")) : 3;
        String base = "http://localhost:" + StandInServer.PORT + "/iap/";
        JSONArray items = new JSONArray();
        for (int i = 0; i < count; i++)
        {
            String price = String.format(Locale.US, "%.2f", (i + 1) * 0.99f);
            String name = (i + 1) * 100 + " cash";
            JSONObject texts = new JSONObject().put("purchase_confirm", "Buy " + name + " for " + price + " " + currency + "?")
                .put("ok", "Buy").put("later", "Later");
            items.put(new JSONObject().put("id", game + "_cash_" + i).put("type", "cash").put("index", i).put("name", name)
                .put("detail", name + " for your city").put("sku", game.toLowerCase(Locale.US) + ".cash." + i).put("billing", "google")
                .put("price", price).put("currency", currency).put("formatted_price", price + " " + currency)
                .put("tnc", base + "terms").put("url", base + "purchase").put("texts", texts));
        }
        return new JSONObject().put("billing_type", 16).put("validation_url", base + "validate").put("support_url", base + "support")
            .put("support_number", "600").put("store_key", game).put("texts", new JSONObject().put("tnc_title", "Terms"))
            .put("items", items).toString();
    }

    /** "|id|price|currency|lang|order": 403 over the price limit, else 200. */
    static void validate(HttpExchange exchange, String[] fields) throws Exception
    {
        if (Float.parseFloat(fields[2]) > PRICE_LIMIT)
            StandInServer.respond(exchange, 403, "application/json", new JSONObject().put("code", "limit")
                .put("message", "This purchase is over your spending limit.").put("next_transaction_time", "")
                .put("seconds_before_next_transaction", "86400").toString());
        else
            StandInServer.respond(exchange, 200, "application/json", "{}");
    }

    /**
     * "req=content_purchase|content|order|price|shop|purchase data|token&...": SUCCESS with the order
     * when the purchase data is a purchase of that token, else FAILURE.
     */
    static String confirm(String body) throws Exception
    {
        String[] fields = body.split("&")[0].split("\\|", -1);
        String order = URLDecoder.decode(fields[2], "UTF-8");
        String token = URLDecoder.decode(fields[6], "UTF-8");
        JSONObject purchase = new JSONObject(URLDecoder.decode(fields[5], "UTF-8"));
        boolean paid = token.length() > 0 && token.equals(purchase.optString("purchaseToken"));
        return paid ? "SUCCESS||" + order + "|" + fields[1] : "FAILURE";
    }
}
