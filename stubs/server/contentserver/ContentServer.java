// Stand-in for the radio station's content server: serves the feeds in stubs/content/, the media bridge, audio, streams and images on 127.0.0.1.
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sydavo.bluradio.utils.Constants;

import org.robolectric.shadows.ShadowMediaPlayer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;

public class ContentServer {

    // Feed files mirror the URL path: /a/b.json or /a/b → a/b.json; an args[1] query value adds a last segment.
    static final File CONTENT = new File("stubs/content");
    static HttpServer server;
    static String base;

    /** Starts the server on a free port and returns its base URL (http://127.0.0.1:PORT). */
    public static String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", ContentServer::handle);
        server.start();
        return base;
    }

    /** Swaps the scheme and host of every URL in Constants for base, keeping path and query. */
    public static void pointConstantsAt(String base) throws IllegalAccessException {
        for (Field field : Constants.class.getFields()) {
            if (field.getType() == String.class && Modifier.isStatic(field.getModifiers())) {
                field.set(null, ((String) field.get(null)).replaceFirst("^https?://[^/]+", base));
            }
        }
    }

    /** Lets Robolectric's media player prepare any source as a 60-second item. */
    public static void registerStreams() {
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
    }

    static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        if (path.equals("/media")) {
            String id = arg(query, "id");
            if (!isKnownMedia(id)) {
                notFound(exchange);
                return;
            }
            int seconds = 60 + Math.floorMod(id.hashCode(), 10) * 30;
            send(exchange, "application/json; charset=utf-8", ("{\"data\":{\"duration\":\"" + seconds + "\",\"meta\":[{\"url\":\""
                    + base + "/hls/" + id + ".m3u8\"},{\"url\":\"" + base + "/audio/" + id + ".mp3\"}]}}").getBytes(StandardCharsets.UTF_8));
        } else if ((path.startsWith("/audio/") && isKnownMedia(path.substring(7).replaceFirst("\\.mp3$", "")))
                || path.startsWith("/stream/")) {
            send(exchange, "audio/wav", audio());
        } else if (path.startsWith("/img/")) {
            send(exchange, "image/png", image());
        } else {
            String term = arg(query, "args[1]");
            File file = new File(CONTENT, path.replaceFirst("\\.json$", "") + (term == null ? "" : "/" + term) + ".json");
            if (!file.isFile()) {
                notFound(exchange);
                return;
            }
            String feed = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).replace("{base}", base);
            send(exchange, "application/json; charset=utf-8", feed.getBytes(StandardCharsets.UTF_8));
        }
    }

    static String arg(String query, String name) {
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith(name + "=")) {
                    return pair.substring(name.length() + 1);
                }
            }
        }
        return null;
    }

    static boolean isKnownMedia(String id) throws IOException {
        return Files.readAllLines(new File(CONTENT, "media-ids.txt").toPath()).contains(id);
    }

    /** Half a second of a 440 Hz tone as an 8 kHz, 8-bit mono WAV. */
    static byte[] audio() {
        int samples = 4000;
        ByteBuffer wav = ByteBuffer.allocate(44 + samples).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes()).putInt(36 + samples).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes()).putInt(samples);
        for (int i = 0; i < samples; i++) {
            wav.put((byte) (128 + 100 * Math.sin(2 * Math.PI * 440 * i / 8000)));
        }
        return wav.array();
    }

    /** A plain grey 16x9 thumbnail. */
    static byte[] image() throws IOException {
        BufferedImage image = new BufferedImage(16, 9, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 16; x++) {
            for (int y = 0; y < 9; y++) {
                image.setRGB(x, y, 0x9E9E9E);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    static void notFound(HttpExchange exchange) throws IOException {
        exchange.sendResponseHeaders(404, -1);
        exchange.close();
    }
}
