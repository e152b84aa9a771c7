// Stand-in for the station feed server, which is not reachable here: a small HTTP server on this
// machine. GET /stations.xml serves the station rows that HomeActivity.Parse reads; POST /register
// takes the push token that RegistrationIntentService sends as the "registrationid" form field.
// Run alone: java -cp target/classes stationfeed.StationFeedServer [port], port 8088 by default.
package stationfeed;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class StationFeedServer {

    /** Name and stream of each station: HLS (.m3u8) and progressive streams. */
    private static final String[][] STATIONS = {
            {"Karachi Live 89", "streams/karachi.m3u8"},
            {"Lahore City 101", "streams/lahore.mp3"},
            {"Islamabad Talk 94", "streams/islamabad.aac"},
            {"Peshawar Music 105", "streams/peshawar.m3u8"},
    };

    private final HttpServer server;
    private final List<String> registrations = new CopyOnWriteArrayList<String>();

    public StationFeedServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/stations.xml", exchange -> respond(exchange, 200, "text/xml", stationsXml()));
        server.createContext("/register", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String token = null;
            for (String field : body.split("&")) {
                if (field.startsWith("registrationid=")) {
                    token = URLDecoder.decode(field.substring("registrationid=".length()), StandardCharsets.UTF_8);
                }
            }
            if (!"POST".equals(exchange.getRequestMethod()) || token == null || token.isEmpty()) {
                respond(exchange, 400, "text/plain", "registrationid missing");
                return;
            }
            registrations.add(token);
            respond(exchange, 200, "text/plain", "OK");
        });
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String url(String path) {
        return "http://localhost:" + getPort() + "/" + path;
    }

    /** The tokens posted to /register, oldest first. */
    public List<String> getRegistrations() {
        return registrations;
    }

    public void stop() {
        server.stop(0);
    }

    private String stationsXml() {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<stations>\n");
        for (int i = 0; i < STATIONS.length; i++) {
            xml.append("    <station name=\"").append(STATIONS[i][0])
                    .append("\" image=\"").append(url("images/" + i + ".png"))
                    .append("\" link=\"").append(url(STATIONS[i][1])).append("\"/>\n");
        }
        return xml.append("</stations>\n").toString();
    }

    private static void respond(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        StationFeedServer feed = new StationFeedServer(args.length > 0 ? Integer.parseInt(args[0]) : 8088);
        System.out.println("Station feed at " + feed.url("stations.xml"));
    }
}
