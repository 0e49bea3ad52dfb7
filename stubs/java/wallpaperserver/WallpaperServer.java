/*
 * Small working replacement for the wallpaper search server that RetrofitApi.URL names, which
 * cannot be reached here. It answers the search that ApiInterface.getSearchList sends, from the
 * catalogue wallpaper-catalogue.tsv that ships with it, and serves each hit's image, a plain
 * solid-colour PNG. Start it with
 *   mvn -q compile exec:java -Dexec.mainClass=wallpaperserver.WallpaperServer
 * which listens on port 8080, and point RetrofitApi.URL at http://127.0.0.1:8080/api/.
 */
package wallpaperserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Serves wallpaper searches and images over HTTP from a tab-separated catalogue that the
 * constructor reads once. The catalogue's first line, after its first two characters, names the
 * columns, and each later line becomes a map from column name to value. Requests under /api/ are
 * filtered with matches, sorted from highest to lowest id ("latest") or likes (any other order),
 * cut to the requested page and sent as JSON with total, totalHits and hits. A missing key,
 * per_page outside 3 to 200, or page below 1 gives a 400 instead. Each hit's largeImageURL points
 * back through the request's Host header to /images/<id>.png, which answers with a 64×36 PNG
 * filled with that row's hex rgb colour.
 */
public class WallpaperServer {
    private final HttpServer server;
    private final List<Map<String, String>> catalogue = new ArrayList<>();

    /** Listens on 127.0.0.1 at the port given, or at a free one for 0. */
    public WallpaperServer(int port) throws IOException {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                WallpaperServer.class.getResourceAsStream("/wallpaper-catalogue.tsv"), StandardCharsets.UTF_8))) {
            String[] columns = reader.readLine().substring(2).split("\t");
            for (String line; (line = reader.readLine()) != null; ) {
                String[] values = line.split("\t");
                Map<String, String> wallpaper = new HashMap<>();
                for (int i = 0; i < columns.length; i++) {
                    wallpaper.put(columns[i], values[i]);
                }
                catalogue.add(wallpaper);
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/", this::search);
        server.createContext("/images/", this::image);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> params = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            params.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return params;
    }

    private static int number(Map<String, String> params, String name, int fallback) {
        String value = params.get(name);
        return value == null || value.isEmpty() ? fallback : Integer.parseInt(value);
    }

    private static boolean matches(Map<String, String> w, Map<String, String> params) {
        String words = params.getOrDefault("q", "").toLowerCase(Locale.ROOT).trim();
        for (String word : words.isEmpty() ? new String[0] : words.split("[\\s+]+")) {
            if (!w.get("tags").toLowerCase(Locale.ROOT).contains(word)) return false;
        }
        String category = params.getOrDefault("category", "");
        if (!category.isEmpty() && !category.equals(w.get("category"))) return false;
        String colors = params.getOrDefault("colors", "");
        if (!colors.isEmpty() && Arrays.stream(colors.split(",")).noneMatch(
                Arrays.asList(w.get("colors").split(","))::contains)) return false;
        int width = Integer.parseInt(w.get("width"));
        int height = Integer.parseInt(w.get("height"));
        String orientation = params.getOrDefault("orientation", "all");
        if (orientation.equals("horizontal") && width < height) return false;
        if (orientation.equals("vertical") && height < width) return false;
        String type = params.getOrDefault("image_type", "all");
        if (!type.equals("all") && !type.equals("photo")) return false;
        if (width < number(params, "min_width", 0) || height < number(params, "min_height", 0)) return false;
        return !params.getOrDefault("editors_choice", "false").equals("true") || w.get("editors_choice").equals("true");
    }

    private void search(HttpExchange exchange) throws IOException {
        Map<String, String> params = query(exchange);
        if (params.getOrDefault("key", "").isEmpty()) {
            send(exchange, 400, "text/plain", "[ERROR 400] \"key\" is a required parameter.".getBytes(StandardCharsets.UTF_8));
            return;
        }
        int perPage = number(params, "per_page", 20);
        int page = number(params, "page", 1);
        if (perPage < 3 || perPage > 200 || page < 1) {
            send(exchange, 400, "text/plain", "[ERROR 400] Invalid page or per_page.".getBytes(StandardCharsets.UTF_8));
            return;
        }
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> wallpaper : catalogue) {
            if (matches(wallpaper, params)) found.add(wallpaper);
        }
        // "latest" puts the newest first (the highest id), "popular" the most liked.
        found.sort(Comparator.comparingInt((Map<String, String> w) -> Integer.parseInt(
                w.get(params.getOrDefault("order", "popular").equals("latest") ? "id" : "likes"))).reversed());
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/images/";
        List<Map<String, Object>> hits = new ArrayList<>();
        for (Map<String, String> w : found.subList(Math.min(found.size(), (page - 1) * perPage), Math.min(found.size(), page * perPage))) {
            Map<String, Object> hit = new LinkedHashMap<>();
            hit.put("id", Integer.parseInt(w.get("id")));
            hit.put("tags", w.get("tags"));
            hit.put("imageWidth", Integer.parseInt(w.get("width")));
            hit.put("imageHeight", Integer.parseInt(w.get("height")));
            hit.put("largeImageURL", base + w.get("id") + ".png");
            hit.put("likes", Integer.parseInt(w.get("likes")));
            hit.put("user", w.get("user"));
            hits.add(hit);
        }
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("total", found.size());
        body.put("totalHits", found.size());
        body.put("hits", hits);
        send(exchange, 200, "application/json", new Gson().toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private void image(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/images/".length());
        for (Map<String, String> w : catalogue) {
            if (name.equals(w.get("id") + ".png")) {
                send(exchange, 200, "image/png", png(64, 36, Integer.parseInt(w.get("rgb"), 16)));
                return;
            }
        }
        send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** A PNG of one colour, RGB 8 bits a channel. */
    static byte[] png(int width, int height, int rgb) throws IOException {
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream deflate = new DeflaterOutputStream(pixels)) {
            for (int y = 0; y < height; y++) {
                deflate.write(0);
                for (int x = 0; x < width; x++) {
                    deflate.write(new byte[]{(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb});
                }
            }
        }
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream ihdr = new DataOutputStream(header);
        ihdr.writeInt(width);
        ihdr.writeInt(height);
        ihdr.write(new byte[]{8, 2, 0, 0, 0});
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        file.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(file, "IHDR", header.toByteArray());
        chunk(file, "IDAT", pixels.toByteArray());
        chunk(file, "IEND", new byte[0]);
        return file.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream file, String type, byte[] data) throws IOException {
        DataOutputStream out = new DataOutputStream(file);
        out.writeInt(data.length);
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        out.write(typeBytes);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        out.writeInt((int) crc.getValue());
    }

    public static void main(String[] args) throws IOException {
        WallpaperServer server = new WallpaperServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Wallpaper server at http://127.0.0.1:" + server.getPort() + "/api/");
    }
}
