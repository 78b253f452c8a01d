/*
 * Stand-in for the publisher's servers: the search service (search-service.example: search over
 * all libraries, search in one library, the catalogue for the update check) and the media server
 * (www.prayer-media.example: prayer audio and library images). It answers the app's own URLs from
 * the app's catalogue and prayer texts (assets) and from the media files in stubs/media. Runs and
 * tests point the JVM's proxy (http.proxyHost/http.proxyPort) at it on loopback, so requests come
 * with an absolute URI for any host; only the path and the query decide the answer.
 */
package standin.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInServer {
    private static final int FIRST_HITS = 3;
    private static final int CONTEXT_BEFORE = 40;
    private static final int CONTEXT_AFTER = 60;

    /**
     * Group 1 is the library id's digits, which route parses with Long.parseLong; a number too
     * large for a long throws, and the handler answers that with a 500.
     */
    private static final Pattern LIBRARY_SEARCH = Pattern.compile("^/api/v1/methods/search/(\\d+)\\.json$");
    /**
     * Group 1 is a single path segment with no slash, taken as a file name inside the media folder
     * chosen by the route.
     */
    private static final Pattern AUDIO = Pattern.compile("^/audio/([A-Za-z0-9._-]+)$");
    private static final Pattern IMAGE = Pattern.compile("^/images/([A-Za-z0-9._-]+)$");

    /** One prayer of the catalogue with its plain text. */
    private static class Text {
        long elementId;
        String title;
        String text;
        /**
         * Holds text lower-cased once at load time; search finds offsets in it and then cuts the
         * snippet from text at those same offsets.
         */
        String lowerText;
    }

    /** A hit as the app's SearchData.Prayer reads it. */
    private static class Hit {
        /**
         * Gson writes field names as they stand, so these names are the JSON keys the app reads;
         * renaming one changes the answer.
         */
        Long elementID;
        String title;
        String context;
        int allContextCount;
    }

    /** One library's hits as the app's SearchData reads it. */
    private static class LibraryHits {
        Long libraryId;
        int allResultsCount;
        List<Hit> prayers;
    }

    /**
     * Wraps every JSON answer so its payload sits under a single "data" key.
     */
    private static class Body {
        final Object data;

        Body(Object data) {
            this.data = data;
        }
    }

    private final HttpServer server;
    private final File mediaDir;
    private final JsonElement catalogue;
    /** Prayers per library id, in catalogue order (libraries) and order number (prayers). */
    private final Map<Long, List<Text>> textsByLibrary = new LinkedHashMap<>();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    private StandInServer(File assetsDir, File mediaDir) throws IOException {
        this.mediaDir = mediaDir;
        // The catalogue must be parsed before loadTexts, which reads its libraries and prayers
        // arrays.
        String json = new String(Files.readAllBytes(new File(assetsDir, "catalogue.json").toPath()), StandardCharsets.UTF_8);
        this.catalogue = JsonParser.parseString(json);
        loadTexts(new File(assetsDir, "prayers/text"));

        // Daemon threads keep a running server from holding the JVM open after a test run. The
        // cached pool serves concurrent requests on separate threads.
        ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "StandInServer");
                thread.setDaemon(true);
                return thread;
            }
        });
        // Port 0 lets the system pick a free port, which getPort then reports. Backlog 0 selects
        // the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setExecutor(executor);
        // The single context "/" receives every path, and route dispatches on it. A
        // RuntimeException becomes a 500, an IOException propagates to the server, and finally
        // closes the exchange in every case.
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    route(exchange);
                } catch (RuntimeException e) {
                    sendText(exchange, 500, "Internal error: " + e);
                } finally {
                    exchange.close();
                }
            }
        });
        server.start();
    }

    /**
     * Starts a server on a free loopback port. assetsDir holds catalogue.json and
     * prayers/text/&lt;id&gt;.html, mediaDir holds audio/ and images/.
     */
    public static StandInServer start(File assetsDir, File mediaDir) {
        try {
            return new StandInServer(assetsDir, mediaDir);
        } catch (IOException e) {
            // An IOException here, such as a missing catalogue.json or an unreadable page, is
            // rethrown unchecked so callers need no throws clause.
            throw new IllegalStateException("Cannot start the stand-in server", e);
        }
    }

    public int getPort() {
        // This is the port the system chose; it is what a run sets as http.proxyPort.
        return server.getAddress().getPort();
    }

    private void loadTexts(File textDir) throws IOException {
        JsonObject root = catalogue.getAsJsonObject();
        // Each library gets an empty list first, so the map keeps catalogue order and also holds
        // libraries without texts; searchAll reports those with a count of 0.
        for (JsonElement library : root.getAsJsonArray("libraries")) {
            textsByLibrary.put(library.getAsJsonObject().get("libraryId").getAsLong(), new ArrayList<Text>());
        }

        List<JsonObject> prayers = new ArrayList<>();
        for (JsonElement prayer : root.getAsJsonArray("prayers")) {
            prayers.add(prayer.getAsJsonObject());
        }
        // Prayers are sorted by orderNumber, with a missing or null number counting as 0.
        // List.sort is stable, so prayers with equal numbers keep their catalogue order.
        prayers.sort((a, b) -> Integer.compare(intOf(a, "orderNumber"), intOf(b, "orderNumber")));

        for (JsonObject prayer : prayers) {
            List<Text> texts = textsByLibrary.get(prayer.get("libraryId").getAsLong());
            File page = new File(textDir, prayer.get("elementId").getAsLong() + ".html");
            // A prayer of an unlisted library, or one without an .html page, is skipped and never
            // found by search.
            if (texts == null || !page.isFile()) {
                continue;
            }
            Text text = new Text();
            text.elementId = prayer.get("elementId").getAsLong();
            text.title = prayer.has("title") ? prayer.get("title").getAsString() : "";
            text.text = plainText(new String(Files.readAllBytes(page.toPath()), StandardCharsets.UTF_8));
            text.lowerText = text.text.toLowerCase(Locale.ROOT);
            texts.add(text);
        }
    }

    private static int intOf(JsonObject object, String name) {
        return object.has(name) && !object.get(name).isJsonNull() ? object.get(name).getAsInt() : 0;
    }

    /** The page's text without head, scripts, styles and tags, whitespace collapsed. */
    static String plainText(String html) {
        // Head, script and style blocks are removed with their contents first, because the tag
        // pass alone would keep their inner text. Each removal leaves a space so words don't join,
        // e.g. "<p>Our<br>Father</p>" gives "Our Father" after collapsing. Entities such as &amp;
        // stay as written.
        String text = html.replaceAll("(?is)<head\\b.*?</head>", " ")
                .replaceAll("(?is)<script\\b.*?</script>", " ")
                .replaceAll("(?is)<style\\b.*?</style>", " ")
                .replaceAll("(?s)<[^>]*>", " ");
        return text.replaceAll("\\s+", " ").trim();
    }

    private void route(HttpExchange exchange) throws IOException {
        if (!"GET".equals(exchange.getRequestMethod())) {
            sendText(exchange, 405, "Method not allowed");
            return;
        }

        // In proxy mode the request line carries an absolute URI; only its path and query count.
        String path = decode(exchange.getRequestURI().getRawPath());
        // If a parameter name repeats, the last value wins.
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());

        Matcher matcher;
        if ("/api/v1/methods/search.json".equals(path)) {
            sendJson(exchange, searchAll(query.get("searchString")));
        } else if ((matcher = LIBRARY_SEARCH.matcher(path)).matches()) {
            // A missing searchString arrives as null, and search turns that into an empty hit
            // list.
            sendJson(exchange, searchLibrary(Long.parseLong(matcher.group(1)), query.get("searchString")));
        } else if ("/api/v1/methods/catalogue.json".equals(path)) {
            sendJson(exchange, catalogue);
        } else if ((matcher = AUDIO.matcher(path)).matches()) {
            // The content type is fixed per folder, whatever the file's extension.
            sendFile(exchange, new File(new File(mediaDir, "audio"), matcher.group(1)), "audio/mpeg");
        } else if ((matcher = IMAGE.matcher(path)).matches()) {
            sendFile(exchange, new File(new File(mediaDir, "images"), matcher.group(1)), "image/png");
        } else {
            sendText(exchange, 404, "Not found: " + path);
        }
    }

    /**
     * Every library of the map appears in the result, including those with no hits.
     */
    private List<LibraryHits> searchAll(String query) {
        List<LibraryHits> result = new ArrayList<>();
        for (Map.Entry<Long, List<Text>> library : textsByLibrary.entrySet()) {
            List<Hit> hits = search(library.getValue(), query);
            LibraryHits libraryHits = new LibraryHits();
            libraryHits.libraryId = library.getKey();
            libraryHits.allResultsCount = hits.size();
            // The subList view is copied into its own list before being serialized.
            libraryHits.prayers = new ArrayList<>(hits.subList(0, Math.min(FIRST_HITS, hits.size())));
            result.add(libraryHits);
        }
        return result;
    }

    private List<Hit> searchLibrary(long libraryId, String query) {
        List<Text> texts = textsByLibrary.get(libraryId);
        // An unknown library id gets an empty list, not a 404.
        return texts == null ? new ArrayList<Hit>() : search(texts, query);
    }

    /** Case-insensitive search: one hit per prayer that holds the query. */
    private static List<Hit> search(List<Text> texts, String query) {
        List<Hit> hits = new ArrayList<>();
        // A null or blank query, after trimming, gives no hits.
        String needle = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
        if (needle.isEmpty()) {
            return hits;
        }
        for (Text text : texts) {
            int first = text.lowerText.indexOf(needle);
            if (first < 0) {
                continue;
            }
            int count = 0;
            // Each search resumes after the previous match's end, so only non-overlapping matches
            // are counted: "aa" in "aaaa" counts 2.
            for (int at = first; at >= 0; at = text.lowerText.indexOf(needle, at + needle.length())) {
                count++;
            }
            Hit hit = new Hit();
            hit.elementID = text.elementId;
            hit.title = text.title;
            // The snippet is always taken around the first match.
            hit.context = context(text.text, first, first + needle.length());
            hit.allContextCount = count;
            hits.add(hit);
        }
        return hits;
    }

    /** A snippet around [start, end) cut at word boundaries, with ellipses where text was cut. */
    static String context(String text, int start, int end) {
        // Example with text length 200, start 100, end 105: from becomes 60. The search for a
        // space begins at 59, so a word starting exactly at 60 is kept whole. A space found at 63
        // gives from 64; with no space before 100, the snippet starts at the match itself.
        int from = Math.max(0, start - CONTEXT_BEFORE);
        if (from > 0) {
            int space = text.indexOf(' ', from - 1);
            from = (space >= 0 && space < start) ? space + 1 : start;
        }
        // Continuing the example: to = min(200, 165) = 165. The last space at or before 165, if at
        // least 105, becomes the end; otherwise the cut stays at 165, mid-word. The result is an
        // ellipsis, then text[from, to), then an ellipsis.
        int to = Math.min(text.length(), end + CONTEXT_AFTER);
        if (to < text.length()) {
            int space = text.lastIndexOf(' ', to);
            if (space >= end) {
                to = space;
            }
        }
        return (from > 0 ? "\u2026" : "") + text.substring(from, to) + (to < text.length() ? "\u2026" : "");
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> parameters = new HashMap<>();
        if (rawQuery == null || rawQuery.isEmpty()) {
            return parameters;
        }
        for (String pair : rawQuery.split("&")) {
            int equals = pair.indexOf('=');
            String name = equals < 0 ? pair : pair.substring(0, equals);
            // A part without '=' counts as a name with value "".
            String value = equals < 0 ? "" : pair.substring(equals + 1);
            parameters.put(decodeQuery(name), decodeQuery(value));
        }
        return parameters;
    }

    /** Percent-decoding of a query part as UTF-8 ('+' is a space there). */
    private static String decodeQuery(String value) {
        try {
            // URLDecoder turns '+' into a space. A malformed percent escape throws
            // IllegalArgumentException, and then the raw value is kept.
            return URLDecoder.decode(value, StandardCharsets.UTF_8.name());
        } catch (IOException | IllegalArgumentException e) {
            return value;
        }
    }

    /** Percent-decoding of a path as UTF-8 ('+' stays). */
    private static String decode(String rawPath) {
        if (rawPath == null) {
            // A missing path becomes "/", which no route matches, so the answer is a 404.
            return "/";
        }
        // '+' is first turned into %2B so the decoder keeps it literal in paths.
        return decodeQuery(rawPath.replace("+", "%2B"));
    }

    private void sendJson(HttpExchange exchange, Object data) throws IOException {
        byte[] body = gson.toJson(new Body(data)).getBytes(StandardCharsets.UTF_8);
        send(exchange, 200, "application/json; charset=utf-8", body);
    }

    private static void sendText(HttpExchange exchange, int status, String text) throws IOException {
        send(exchange, status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        // The exact length is declared up front. With HttpServer, a length of 0 means a chunked
        // response, so an empty body is sent chunked.
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        // Closing the body stream completes the response; the handler's close then releases the
        // exchange.
        out.close();
    }

    /**
     * Sends a file with its Content-Length.
     */
    private static void sendFile(HttpExchange exchange, File file, String contentType) throws IOException {
        // isFile is false both for missing files and for directories, so both answer 404.
        if (!file.isFile()) {
            sendText(exchange, 404, "Not found: " + file.getName());
            return;
        }
        // The whole file is read into memory before it is sent.
        send(exchange, 200, contentType, Files.readAllBytes(file.toPath()));
    }
}
