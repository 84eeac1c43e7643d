// Stand-in for the sticker host, which can't be had here: a small HTTP server that answers the
// sticker list POST with JSON built from a folder of image files (one sub-folder per JSON key, e.g.
// cap/a.png gives {"cap":[{"id":"a","url":...,"thumburl":...}]}) and serves those files. The app reaches it
// through the JVM's http.proxyHost / http.proxyPort; the URLs it hands out are on the host that was asked.
package raldano.makeupart.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class StickerHost {
    private final File folder;
    private final HttpServer server;

    /** Serves the image files under folder on a free port of 127.0.0.1 (or the port given). */
    public StickerHost(File folder, int port) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        exchange.getRequestBody().readAllBytes();
        String path = exchange.getRequestURI().getPath();
        String dir = path.substring(0, path.lastIndexOf('/') + 1);
        byte[] body = null;
        if ("POST".equals(exchange.getRequestMethod())) {
            try {
                body = list("http://" + exchange.getRequestHeaders().getFirst("Host") + dir).getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            } catch (JSONException e) {
                throw new IOException(e);
            }
        } else {
            String[] parts = path.split("/");
            File file = parts.length < 2 ? null : new File(new File(folder, parts[parts.length - 2]), parts[parts.length - 1]);
            if (file != null && file.isFile()) {
                body = Files.readAllBytes(file.toPath());
            }
        }
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (body != null) {
                out.write(body);
            }
        }
    }

    /** One key a sub-folder, each image file in it one sticker, its file name less the extension as id. */
    private String list(String base) throws JSONException {
        JSONObject json = new JSONObject();
        File[] keys = folder.listFiles(File::isDirectory);
        for (File key : keys == null ? new File[0] : keys) {
            JSONArray stickers = new JSONArray();
            String[] names = key.list((d, name) -> name.matches("(?i).+\\.(png|jpe?g)"));
            for (String name : names == null ? new String[0] : names) {
                String url = base + key.getName() + "/" + name;
                stickers.put(new JSONObject().put("id", name.substring(0, name.lastIndexOf('.')))
                        .put("url", url).put("thumburl", url));
            }
            json.put(key.getName(), stickers);
        }
        return json.toString();
    }

    /** java ... raldano.makeupart.host.StickerHost FOLDER [PORT]: serves FOLDER until stopped. */
    public static void main(String[] args) throws IOException {
        StickerHost host = new StickerHost(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("sticker host on 127.0.0.1:" + host.port());
    }
}
