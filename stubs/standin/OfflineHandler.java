// Stand-in for the CRM server of the offline web-store pages, under /offline/: GET /offline/<id>
// answers the page of that id, 404 for an id of other than letters, digits, '_' and '-'.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;

public final class OfflineHandler implements HttpHandler
{
    @Override
    public void handle(HttpExchange exchange) throws IOException
    {
        String id = exchange.getRequestURI().getPath().substring("/offline/".length());
        if (!id.matches("[A-Za-z0-9_-]+"))
            StandInServer.respond(exchange, 404, "text/plain", "");
        else
            StandInServer.respond(exchange, 200, "text/html", "<html><body><h1>" + id + "</h1></body></html>");
    }
}
