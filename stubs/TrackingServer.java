/*
 * Stand-in for the course's tracking server (the mobileapp.php endpoint that Tracking sends its
 * datapoints to), which can't be had here. Not that server: it only checks that each datapoint
 * has the fields Tracking and WebRequest send, records it as one line and answers 200; a request
 * missing a field gets 400 and is not recorded.
 *
 * Start it with: java stubs/TrackingServer.java PORT
 * and point the app at it with the system property
 * tracking.url=http://127.0.0.1:PORT/mobile/mobileapp.php
 */
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TrackingServer {
    static final List<String> FIELDS =
            List.of("date", "install", "event", "video", "cert", "course", "version", "city", "state");

    /** Every datapoint accepted, one line each, in the order they arrived. */
    public static final List<String> datapoints = Collections.synchronizedList(new ArrayList<>());

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/mobile/mobileapp.php", exchange -> {
            Map<String, String> fields = new LinkedHashMap<>();
            String query = exchange.getRequestURI().getRawQuery();
            for (String pair : query == null ? new String[0] : query.split("&")) {
                String[] field = pair.split("=", 2);
                fields.put(field[0], field.length > 1 ? URLDecoder.decode(field[1], StandardCharsets.UTF_8) : "");
            }
            boolean accepted = "GET".equals(exchange.getRequestMethod()) && fields.keySet().containsAll(FIELDS);
            if (accepted) {
                StringBuilder line = new StringBuilder();
                for (String name : FIELDS)
                    line.append(line.length() > 0 ? " " : "").append(name).append('=').append(fields.get(name));
                datapoints.add(line.toString());
                System.out.println("datapoint: " + line);
            }
            exchange.sendResponseHeaders(accepted ? 200 : 400, -1);
            exchange.close();
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]));
        System.out.println("tracking stand-in listening on 127.0.0.1:" + args[0]);
    }
}
