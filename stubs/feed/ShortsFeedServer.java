// Stand-in for the Shorts feed server (not to be had here): serves the video list of a data file
// (by default stubs/feed/shorts.json, read afresh on each request) as JSON at /shorts on 127.0.0.1.
// Start: java stubs/feed/ShortsFeedServer.java [port, default 8642] [file]
package feed;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

public class ShortsFeedServer {

    /** Port 0 takes a free port: see getAddress() of the server returned. */
    public static HttpServer start(int port, Path file) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/shorts", exchange -> {
            byte[] body = Files.readAllBytes(file);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8642,
                Path.of(args.length > 1 ? args[1] : "stubs/feed/shorts.json"));
        System.out.println("Shorts feed at http://127.0.0.1:" + server.getAddress().getPort() + "/shorts");
    }
}
