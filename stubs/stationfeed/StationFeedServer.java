// Stand-in for the station feed server, which is not reachable here: a small HTTP server on this
// machine. GET /stations.xml serves the station rows that HomeActivity.Parse reads, GET /images/N.png
// each station's picture (a plain square in its own colour); POST /register takes the push token
// that RegistrationIntentService sends as the "registrationid" form field.
// Run alone: java -cp target/classes stationfeed.StationFeedServer [port], port 8088 by default.
package stationfeed;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

public class StationFeedServer {

    /** Name, stream and picture colour of each station: HLS (.m3u8) and progressive streams. */
    private static final String[][] STATIONS = {
            {"Karachi Live 89", "streams/karachi.m3u8", "#1E88E5"},
            {"Lahore City 101", "streams/lahore.mp3", "#8E24AA"},
            {"Islamabad Talk 94", "streams/islamabad.aac", "#F4511E"},
            {"Peshawar Music 105", "streams/peshawar.m3u8", "#43A047"},
    };

    private final HttpServer server;
    private final List<String> registrations = new CopyOnWriteArrayList<String>();

    public StationFeedServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/stations.xml", exchange -> respond(exchange, 200, "text/xml", stationsXml().getBytes(StandardCharsets.UTF_8)));
        server.createContext("/images/", exchange -> {
            String number = exchange.getRequestURI().getPath().replaceAll("\\D", "");
            if (number.isEmpty() || Integer.parseInt(number) >= STATIONS.length) {
                respond(exchange, 404, "text/plain", "no such image".getBytes(StandardCharsets.UTF_8));
                return;
            }
            BufferedImage picture = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
            Graphics2D canvas = picture.createGraphics();
            canvas.setColor(Color.decode(STATIONS[Integer.parseInt(number)][2]));
            canvas.fillRect(0, 0, 96, 96);
            canvas.dispose();
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(picture, "png", png);
            respond(exchange, 200, "image/png", png.toByteArray());
        });
        server.createContext("/register", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String token = null;
            for (String field : body.split("&")) {
                if (field.startsWith("registrationid=")) {
                    token = URLDecoder.decode(field.substring("registrationid=".length()), StandardCharsets.UTF_8);
                }
            }
            if (!"POST".equals(exchange.getRequestMethod()) || token == null || token.isEmpty()) {
                respond(exchange, 400, "text/plain", "registrationid missing".getBytes(StandardCharsets.UTF_8));
                return;
            }
            registrations.add(token);
            respond(exchange, 200, "text/plain", "OK".getBytes(StandardCharsets.UTF_8));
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

    private static void respond(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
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
