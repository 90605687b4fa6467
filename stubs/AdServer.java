/*
 * A stand-in for the ad server: it serves both ad SDKs (AppMidlet in the default package,
 * unnamed.MainForm) on localhost with fixed sample content, so that their flows can run.
 * Start it with: java stubs/AdServer.java [port]
 * (port 8080 by default; the JAD property Ad-Server-URL points at http://localhost:PORT/gateway).
 *
 * Every request goes to the one gateway, with the page it wants in the Url header. A reply is the
 * header bytes 'A' 'D' 'S' 1 and then parts, each of UTF key/value pairs, an empty key, the UTF
 * content type, the long length and the body. Each request is printed as one line.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;

public class AdServer {

    static final String MENU_TYPE = "application/vnd.hovr.menu+options";
    static final String PAGE_TYPE = "application/vnd.hovr.binary+xhtml";

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/gateway", AdServer::handle);
        server.start();
        System.out.println("Ad server stand-in on http://localhost:" + port + "/gateway");
    }

    static void handle(HttpExchange exchange) throws IOException {
        String url = exchange.getRequestHeaders().getFirst("Url");
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        System.out.println("Url=" + url + " Key=" + exchange.getRequestHeaders().getFirst("Key")
                + " Events=" + exchange.getRequestHeaders().getFirst("Events") + " Body=" + body);
        String path = url == null ? "" : URLDecoder.decode(url.split("\\?")[0], StandardCharsets.UTF_8);
        String query = url != null && url.contains("?") ? url.substring(url.indexOf('?') + 1) : body;

        Reply reply = new Reply();
        switch (path) {
            case "/start":
                reply.part(Map.of("Interval", "5", "ConcurrentAds", "1", "MaxReports", "1024",
                        "ShowAdsImmediately", "true"), MENU_TYPE, menuOptions());
                reply.part(ad("st", "Welcome", "st-1,st-2,st-3"), "image/png", image(0xdddddd));
                reply.part(ad("en", "Thanks for playing", "en-1,en-2,en-3"), "image/png", image(0xbbbbbb));
                break;
            case "/main":
                reply.part(Map.of("ID", "main"), PAGE_TYPE, new Page()
                        .text("Welcome to the game.")
                        .link("More news", "/more", "")
                        .link("Call us", "tel:5550100", "Call").bytes());
                break;
            case "/more":
                reply.part(Map.of("ID", "more"), PAGE_TYPE, new Page().text("No more news today.").bytes());
                break;
            case "/splash":
                reply.part(Map.of(), "image/png", image(0x999999));
                reply.part(Map.of("ID", "splash"), PAGE_TYPE, new Page().text("Thanks for playing.").bytes());
                break;
            case "/submit":
                Page echo = new Page().text("Received:");
                for (Map.Entry<String, String> field : fields(query).entrySet()) {
                    echo.text(field.getKey() + " = " + field.getValue());
                }
                reply.part(Map.of("ID", "submit"), PAGE_TYPE, echo.bytes());
                break;
            default:
                reply.part(Map.of("ID", "page"), PAGE_TYPE, new Page()
                        .text("Page " + path)
                        .link("More news", "/more", "")
                        .form("post", "/submit")
                        .choice("color", "Red", "Green", "Blue")
                        .submit("Send").bytes());
        }
        byte[] bytes = reply.bytes.toByteArray();
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static Map<String, String> ad(String placement, String title, String callbacks) {
        Map<String, String> headers = new LinkedHashMap<>();
        headers.put("Count", "3");
        headers.put("TransactionIDs", callbacks);
        headers.put("GamePlacement", placement);
        headers.put("ExpiryDate", Long.toString(System.currentTimeMillis() + 86_400_000L));
        headers.put("Title", title);
        headers.put("Text0", "Visit");
        headers.put("Uri0", "/page");
        headers.put("Priority0", "1");
        return headers;
    }

    /** A count byte, then a UTF uri and a UTF label per item. */
    static byte[] menuOptions() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        String[][] items = { { "cmd:start", "Start" }, { "/help", "Help" }, { "cmd:exit", "Exit" } };
        out.writeByte(items.length);
        for (String[] item : items) {
            out.writeUTF(item[0]);
            out.writeUTF(item[1]);
        }
        return bytes.toByteArray();
    }

    /** A blank placeholder image. */
    static byte[] image(int rgb) throws IOException {
        BufferedImage img = new BufferedImage(120, 80, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(rgb));
        g.fillRect(0, 0, 120, 80);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(img, "png", bytes);
        return bytes.toByteArray();
    }

    static Map<String, String> fields(String query) {
        Map<String, String> fields = new LinkedHashMap<>();
        for (String pair : query.split("&")) {
            String[] nv = pair.split("=", 2);
            if (nv[0].length() > 0) {
                fields.put(URLDecoder.decode(nv[0], StandardCharsets.UTF_8),
                        nv.length > 1 ? URLDecoder.decode(nv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return fields;
    }

    static class Reply {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final DataOutputStream out = new DataOutputStream(bytes);

        Reply() throws IOException {
            out.write(new byte[] { 'A', 'D', 'S', 1 });
        }

        void part(Map<String, String> headers, String contentType, byte[] body) throws IOException {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                out.writeUTF(header.getKey());
                out.writeUTF(header.getValue());
            }
            out.writeUTF("");
            out.writeUTF(contentType);
            out.writeLong(body.length);
            out.write(body);
        }
    }

    /** Items of a page: a tag byte and UTF fields. */
    static class Page {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final DataOutputStream out = new DataOutputStream(bytes);

        Page item(char tag, String... fields) {
            bytes.write(tag);
            return utf(fields);
        }

        Page utf(String... fields) {
            try {
                for (String field : fields) {
                    out.writeUTF(field);
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return this;
        }

        Page text(String text) { return item('t', text); }

        Page link(String text, String url, String target) { return item('a', text, url, target); }

        Page form(String method, String url) { return item('f', method, url); }

        Page submit(String label) { return item('s', label); }

        Page choice(String name, String... options) {
            item('c', name);
            bytes.write(options.length);
            return utf(options);
        }

        byte[] bytes() {
            return bytes.toByteArray();
        }
    }
}
