/*
 * Stand-in for the game's server, which can't be had here. It takes each report that
 * GameNetwork.sendMessage posts to /game/index.php, prints its fields on one line and answers
 * "OK". Start it with: java stubs/server/GameServer.java [port]   (default 8080)
 * and point the app's http:// requests at it with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT.
 */
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public class GameServer {
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/game/index.php", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            StringBuilder report = new StringBuilder("report:");
            for (String field : body.split("&")) {
                String[] pair = field.split("=", 2);
                report.append(' ').append(URLDecoder.decode(pair[0], StandardCharsets.UTF_8)).append('=')
                        .append(pair.length > 1 ? URLDecoder.decode(pair[1], StandardCharsets.UTF_8) : "");
            }
            System.out.println(report);
            byte[] answer = "OK".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        System.out.println("game server stand-in on 127.0.0.1:" + port + "/game/index.php");
    }
}
