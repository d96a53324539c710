/*
 * Stand-in for the shop's web service, which can't be had here: a small HTTP server on 127.0.0.1
 * that answers POSTs to /admin/json/webservice.php. module_action=productsList replies "success",
 * the catalogue file's delivery_fee and its products whose cat_id is the posted one (all of them
 * when cat_id is empty), under the file's own array key ("Products" or "products"). Any other
 * module_action gets a reply whose message is not "success".
 * Start: mvn -B -q exec:java -Dexec.classpathScope=test -Dexec.mainClass=stubs.WebService -Dexec.args="PORT [CATALOGUE]"
 */
package stubs;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import static java.nio.charset.StandardCharsets.UTF_8;

public class WebService {

    /** Serves the catalogue file on the port (0: any free one); the file is read at each request. */
    public static HttpServer start(int port, String catalogue) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/admin/json/webservice.php", exchange -> {
            Map<String, String> form = new HashMap<>();
            for (String field : new String(exchange.getRequestBody().readAllBytes(), UTF_8).split("&")) {
                String[] pair = field.split("=", 2);
                form.put(URLDecoder.decode(pair[0], UTF_8), pair.length > 1 ? URLDecoder.decode(pair[1], UTF_8) : "");
            }
            String reply;
            try {
                if (!"POST".equals(exchange.getRequestMethod()) || !"productsList".equals(form.get("module_action"))) {
                    reply = new JSONObject().put("message", "unknown module_action").toString();
                } else {
                    JSONObject file = new JSONObject(new String(Files.readAllBytes(Paths.get(catalogue)), UTF_8));
                    String key = file.has("Products") ? "Products" : "products";
                    String catId = form.getOrDefault("cat_id", "");
                    JSONArray all = file.getJSONArray(key), products = new JSONArray();
                    for (int i = 0; i < all.length(); i++) {
                        if (catId.isEmpty() || catId.equals(all.getJSONObject(i).optString("cat_id"))) {
                            products.put(all.get(i));
                        }
                    }
                    reply = new JSONObject().put("message", "success")
                            .putOpt("delivery_fee", file.opt("delivery_fee")).put(key, products).toString();
                }
            } catch (Exception e) {
                reply = "{\"message\": \"" + e.getClass().getSimpleName() + "\"}";
            }
            byte[] body = reply.getBytes(UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), args.length > 1 ? args[1] : "stubs/products.json");
    }
}
