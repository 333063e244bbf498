/*
 * Stand-in for the game's purchase verification server (not part of this project): an HTTP server
 * on this machine that takes the POSTed form (sign_data, sign, userid) and answers
 * {"result":0,"order":<orderId in sign_data>}, or a non-zero result when sign_data has no orderId
 * or userid is empty. It checks no signature.
 */
package verifyserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseVerifyServer {
    private final HttpServer server;

    private PurchaseVerifyServer(HttpServer server) {
        this.server = server;
    }

    /** Serves the path of url on its port, on 127.0.0.1. */
    public static PurchaseVerifyServer start(String url) throws IOException {
        URI uri = URI.create(url);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", uri.getPort()), 0);
        server.createContext(uri.getPath(), PurchaseVerifyServer::verify);
        server.start();
        return new PurchaseVerifyServer(server);
    }

    public void stop() {
        server.stop(0);
    }

    private static void verify(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<String, String>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String order = "";
        try {
            order = new JSONObject(form.getOrDefault("sign_data", "")).optString("orderId");
        } catch (JSONException e) {
            // no purchase JSON: no order
        }
        String reply;
        try {
            reply = order.isEmpty() || form.getOrDefault("userid", "").isEmpty()
                    ? new JSONObject().put("result", 1).toString()
                    : new JSONObject().put("result", 0).put("order", order).toString();
        } catch (JSONException e) {
            throw new IOException(e);
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
