/*
 * HTTP server on the loopback address that collects the form reports the app posts during a test.
 * The constructor sets the device's ANDROID_ID and identification, binds a free port, and points
 * the http.proxyPort property at it. Each POST to /game/index.php is decoded into a field map and
 * queued. await takes maps from the queue until one has the wanted MSG, and close restores the old
 * port and stops the server.
 */
package com.Norlabex.PuzzleCamera;

import android.provider.Settings;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.fail;

/**
 * A server on this machine that takes the reports GameNetwork posts: the tests point the http
 * proxy setting at it. The device gets its ANDROID_ID, as SplashScreen reads it.
 */
class Reports implements AutoCloseable {

    private final HttpServer server;
    private final BlockingQueue<Map<String, String>> received = new LinkedBlockingQueue<>();
    /**
     * Read before the constructor overwrites the property, so close can put the earlier value
     * back.
     */
    private final String port = System.getProperty("http.proxyPort");

    Reports() throws IOException {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "5a17e3c0d4b2f6a1");
        DeviceHwInfo.setDeviceIdentification(RuntimeEnvironment.getApplication());
        // Port 0 lets the system pick a free port, and backlog 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/game/index.php", exchange -> {
            Map<String, String> report = new HashMap<>();
            for (String field : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                // The limit of 2 keeps any '=' inside a value; for example
                // "MSG=Random+pick&a=b%3Dc" gives MSG "Random pick" and a "b=c".
                String[] pair = field.split("=", 2);
                report.put(URLDecoder.decode(pair[0], StandardCharsets.UTF_8), URLDecoder.decode(pair[1], StandardCharsets.UTF_8));
            }
            received.add(report);
            // A length of -1 sends the 200 with no body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    /** The report whose MSG is msg, waiting for it up to 10 s. */
    Map<String, String> await(String msg) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        // Each poll waits only for the time left until the deadline; after 4 s it waits at most 6
        // s more. Reports with another MSG are taken off the queue and dropped.
        for (Map<String, String> report; (report = received.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null; ) {
            if (msg.equals(report.get("MSG"))) {
                return report;
            }
        }
        // fail throws, so the return that follows only satisfies the compiler.
        fail("no report " + msg);
        return null;
    }

    @Override
    public void close() {
        System.setProperty("http.proxyPort", port);
        server.stop(0);
    }
}
