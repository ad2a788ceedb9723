// Stand-in for the promotion server (AppModule's base URL, which can't be had): it serves the one
// route the app calls, GET <base>/promo/v1/cross-promotions/, from a JSON data file of promotions
// (an array in the form of PromotionResponse), read afresh on each request.
// Start: java -cp target/classes promo.PromoServer stubs/promo/cross-promotions.json 8089
// and run the app with -Dpromo.base.url=http://127.0.0.1:8089/api/
package promo;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public final class PromoServer {
    private static final String ROUTE = "/promo/v1/cross-promotions/";

    public static void main(String[] args) throws IOException {
        String dataFile = args.length > 0 ? args[0] : "stubs/promo/cross-promotions.json";
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8089;
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            try {
                if (!exchange.getRequestURI().getPath().endsWith(ROUTE)) {
                    send(exchange, 404, "{\"display_message\":[\"Not found\"]}");
                } else if (!"GET".equals(exchange.getRequestMethod())) {
                    send(exchange, 405, "{\"display_message\":[\"Method not allowed\"]}");
                } else {
                    send(exchange, 200, new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
                }
            } catch (IOException e) {
                send(exchange, 500, "{\"display_message\":[\"Can't read the promotions\"]}");
            }
        });
        server.start();
        System.out.println("Promotions of " + dataFile + " at http://127.0.0.1:" + port + "/api" + ROUTE);
    }

    private static void send(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
