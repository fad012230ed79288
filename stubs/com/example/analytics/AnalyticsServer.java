/*
 * Stand-in for the analytics server: takes POSTs to /sdk/app/ on 127.0.0.1, prints each event body
 * on one line, answers 200, and keeps what it took for a caller in the same process.
 * Run: java -cp target/classes com.example.analytics.AnalyticsServer [port]
 */
package com.example.analytics;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class AnalyticsServer {

    private final HttpServer server;
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();

    /**
     * Starts on the given port, or on a free one for 0.
     */
    public AnalyticsServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/sdk/app/", exchange -> {
            String line = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)
                    .replace('\n', ' ');
            System.out.println(line);
            events.add(line);
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
    }

    /**
     * The URL that the library's "bdconvert.analytics.url" property takes to post here.
     */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/sdk/app/";
    }

    /**
     * The next event body taken, waiting up to timeoutMs for it; null when none came.
     */
    public String nextEvent(long timeoutMs) throws InterruptedException {
        return events.poll(timeoutMs, TimeUnit.MILLISECONDS);
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        AnalyticsServer server = new AnalyticsServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("listening on " + server.url());
    }
}
