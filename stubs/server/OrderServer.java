/*
 * Stand-in for the app's order server, which can't be had here. It verifies payments as the app
 * asks through OrderApi and answers {"code":1,"msg":...} or {"code":0,"msg":...}.
 * Start: java -cp target/classes server.OrderServer [port]   (8080 by default, loopback only)
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OrderServer {
    /** Purchase tokens and PayPal payment ids verified so far. */
    public final Set<String> verified = ConcurrentHashMap.newKeySet();
    public final HttpServer http;

    public OrderServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/order/verifyGooglePay", exchange -> {
            Map<String, String> form = form(exchange);
            String purchase = form.get("purchaseData");
            String why = !Objects.equals(form.get("orderId"), field(purchase, "developerPayload"))
                    ? "the purchase is not for this order"
                    : !"0".equals(field(purchase, "purchaseState")) ? "the purchase is not completed"
                    : Objects.toString(form.get("signature"), "").isEmpty() ? "the purchase is not signed"
                    : !verified.add(field(purchase, "purchaseToken")) ? "the purchase was verified before" : null;
            answer(exchange, why);
        });
        http.createContext("/order/verifyPayPal", exchange -> answer(exchange,
                verified.add(form(exchange).get("orderId")) ? null : "the payment was verified before"));
        http.start();
    }

    public static void main(String[] args) throws IOException {
        OrderServer server = new OrderServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("order server on http://localhost:" + server.http.getAddress().getPort() + "/");
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            String[] nameValue = pair.split("=", 2);
            if (nameValue.length == 2) {
                form.put(nameValue[0], URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    /** A string or number field of the flat purchase JSON. */
    private static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"?([^\",}]*)").matcher(String.valueOf(json));
        return m.find() ? m.group(1).trim() : null;
    }

    private static void answer(HttpExchange exchange, String why) throws IOException {
        byte[] body = (why == null ? "{\"code\":1,\"msg\":\"verified\"}" : "{\"code\":0,\"msg\":\"" + why + "\"}")
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
