// Stands in for the Flickr REST API (flickr.photosets.getPhotos) and its photo hosting: a local
// server on 127.0.0.1 that lists and serves the files of <root>/<photoset_id>/.
package com.renrerio.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.Arrays;

public class PhotosetServer {

    private final File root;
    private final HttpServer server;

    /** Starts serving root on 127.0.0.1:port; port 0 takes a free one. */
    public PhotosetServer(File root, int port) throws IOException {
        this.root = root;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/services/rest/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                listPhotos(exchange);
            }
        });
        server.createContext("/photos/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                servePhoto(exchange);
            }
        });
        server.start();
    }

    /** The value for the flickr.api setting, e.g. http://127.0.0.1:8080 */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Unlike Flickr, this stub checks no api_key and ignores format and nojsoncallback, so the
     * body is always bare JSON. It always gives url_o without extras=url_o being asked, and it
     * returns every file on one page, with neither photo ids nor paging fields.
     */
    private void listPhotos(HttpExchange exchange) throws IOException {
        String method = null, setId = null;
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : (query == null ? "" : query).split("&")) {
            String[] kv = pair.split("=", 2);
            String value = kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "";
            if (kv[0].equals("method")) method = value;
            if (kv[0].equals("photoset_id")) setId = value;
        }
        File setDir = new File(root, String.valueOf(setId));
        String body;
        if (!"flickr.photosets.getPhotos".equals(method)) {
            body = "{\"stat\": \"fail\", \"code\": 112, \"message\": \"Method \\\"" + json(String.valueOf(method)) + "\\\" not found\"}";
        } else if (setId == null || setId.contains("/") || setId.startsWith(".") || !setDir.isDirectory()) {
            body = "{\"stat\": \"fail\", \"code\": 1, \"message\": \"Photoset not found\"}";
        } else {
            String[] names = setDir.list();
            Arrays.sort(names);
            StringBuilder photos = new StringBuilder();
            for (String name : names) {
                if (!new File(setDir, name).isFile()) continue;
                int dot = name.lastIndexOf('.');
                String title = dot > 0 ? name.substring(0, dot) : name;
                photos.append(photos.length() == 0 ? "" : ", ")
                        .append("{\"title\": \"").append(json(title))
                        .append("\", \"url_o\": \"").append(json(baseUrl() + "/photos/" + setId + "/" + name)).append("\"}");
            }
            body = "{\"photoset\": {\"id\": \"" + json(setId) + "\", \"photo\": [" + photos + "]}, \"stat\": \"ok\"}";
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        send(exchange, 200, body.getBytes("UTF-8"));
    }

    private void servePhoto(HttpExchange exchange) throws IOException {
        // /photos/<photoset_id>/<file name>; only a file directly inside a set folder is served.
        String[] parts = exchange.getRequestURI().getPath().split("/");
        File file = parts.length == 4 ? new File(new File(root, parts[2]), parts[3]) : null;
        if (file == null || parts[2].startsWith(".") || parts[3].startsWith(".") || !file.isFile()) {
            send(exchange, 404, "Not found".getBytes("UTF-8"));
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", file.getName().endsWith(".png") ? "image/png" : "application/octet-stream");
        send(exchange, 200, Files.readAllBytes(file.toPath()));
    }

    private static void send(HttpExchange exchange, int status, byte[] bytes) throws IOException {
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static String json(String text) {
        return text.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    /** java com.renrerio.stubs.PhotosetServer <photosets folder> [port] */
    public static void main(String[] args) throws IOException {
        PhotosetServer server = new PhotosetServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("Photoset server on " + server.baseUrl() + " (run the app with -Dflickr.api=" + server.baseUrl() + ")");
    }
}
