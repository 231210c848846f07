/*
 * Stand-in for the YouTube Data API v3 server: a small local HTTP server that answers GET
 * .../youtube/v3/search from videos.tsv beside this file (video id, publishedAt, title; one video a
 * line). It keeps the videos whose title holds every word of q, newest first, maxResults at a
 * time, with a nextPageToken while more remain. It serves no thumbnails.
 * Run: java stubs/server/youtube/YouTubeDataApi.java PORT (from the project's root).
 */
package youtube;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class YouTubeDataApi {

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]));
        System.out.println("YouTube Data API stand-in on http://127.0.0.1:" + args[0] + "/youtube/v3");
    }

    public static HttpServer start(int port) throws IOException {
        List<String[]> videos = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get("stubs/server/youtube/videos.tsv"))) {
            if (!line.isBlank()) videos.add(line.split("\t"));
        }
        // publishedAt is ISO 8601 in UTC, so text order is time order.
        videos.sort((a, b) -> b[1].compareTo(a[1]));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/youtube/v3/search", exchange -> search(exchange, videos));
        server.start();
        return server;
    }

    private static void search(HttpExchange exchange, List<String[]> videos) throws IOException {
        Map<String, String> params = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        List<String> words = Arrays.asList(params.getOrDefault("q", "").toLowerCase().split("\\s+"));
        List<String[]> found = new ArrayList<>();
        for (String[] video : videos) {
            if (Arrays.asList(video[2].toLowerCase().split("\\W+")).containsAll(words)) found.add(video);
        }
        String token = params.getOrDefault("pageToken", "");
        int from = token.isEmpty() ? 0 : Integer.parseInt(token);
        int to = Math.min(found.size(), from + Integer.parseInt(params.getOrDefault("maxResults", "5")));
        String thumbnails = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/vi/";

        StringBuilder json = new StringBuilder("{\"kind\":\"youtube#searchListResponse\",");
        if (to < found.size()) json.append("\"nextPageToken\":\"").append(to).append("\",");
        json.append("\"pageInfo\":{\"totalResults\":").append(found.size()).append("},\"items\":[");
        for (int i = from; i < to; i++) {
            String[] video = found.get(i);
            json.append(i > from ? "," : "")
                    .append("{\"id\":{\"kind\":\"youtube#video\",\"videoId\":\"").append(video[0])
                    .append("\"},\"snippet\":{\"publishedAt\":\"").append(video[1])
                    .append("\",\"title\":\"").append(video[2].replace("\\", "\\\\").replace("\"", "\\\""))
                    .append("\",\"thumbnails\":{\"default\":{\"url\":\"").append(thumbnails).append(video[0])
                    .append("/default.jpg\"}}}}");
        }
        byte[] body = json.append("]}").toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
