package com.elmemex.stub;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Stand-in for the ad-config server behind AdService: answers GET /ad/config on the loopback
 * address with the JSON file it is started with (read again on each request).
 * Usage: java com.elmemex.stub.AdConfigServer CONFIG.json [PORT] (port 8089 by default, 0 = any
 * free port); the app finds it through the system property elmemex.ad.baseUrl.
 */
public class AdConfigServer {

    public static HttpServer start(int port, Path config) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/ad/config", exchange -> {
            byte[] body = Files.readAllBytes(config);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    /** The base URL to put into elmemex.ad.baseUrl for this server. */
    public static String baseUrl(HttpServer server) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 1 ? Integer.parseInt(args[1]) : 8089, Paths.get(args[0]));
        System.out.println("ad config: " + baseUrl(server) + "ad/config");
    }
}
