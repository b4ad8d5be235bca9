// The stand-in server's connectivity probe (what a walled-garden check such as the app's no-internet
// board asks, like generate_204): an empty 204 answer means the network reaches the internet.
package mailserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;

public final class ConnectivityHandler implements HttpHandler {

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        exchange.sendResponseHeaders(204, -1);
        exchange.close();
    }
}
