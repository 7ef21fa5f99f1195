// Stand-in for the verification backend (the maker's server), which can't be had here.
package standin.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * Small HTTP server on 127.0.0.1 that keeps each session's state in memory and computes every
 * answer from what it received. Tests start it in-process with
 * {@code new StandInBackend().start(0)}; run alone, {@link #main} takes the port from the system
 * property {@code standin.port} (default 0, any free port).
 */
public class StandInBackend {

    /*
     * Inflow thresholds. image_is_not_too_dark passes when the mean luma (0.299 R + 0.587 G +
     * 0.114 B, 0..255) is at least 50: photos in a lit room average well above 80, photos in the
     * dark stay under 40. is_color_check (photo types starting with "document") passes when the
     * mean HSV saturation ((max - min) / max per pixel, 0..1) is at least 0.08: grey copies and
     * black-and-white prints stay under 0.05, colour documents lie well above 0.1.
     */
    static final double MIN_MEAN_LUMA = 50;
    static final double MIN_MEAN_SATURATION = 0.08;

    private static final List<String> WEBRTC_EVENTS = Arrays.asList("connect", "start", "stop", "close");
    private static final String HOST = "127.0.0.1";

    private final Gson gson = new Gson();
    private final JsonArray countries;
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private HttpServer server;
    private ExecutorService executor;

    /** Serves the countries of the bundled {@code countries.json} (from the class path). */
    public StandInBackend() throws IOException {
        this(null);
    }

    /**
     * Serves the countries of the given file: an object with a "countries" array, or a bare
     * array, of {"code", "names": {lang: name}, "documents": [...]}.
     */
    public StandInBackend(Path countriesFile) throws IOException {
        Reader reader;
        if (countriesFile != null) {
            reader = Files.newBufferedReader(countriesFile, StandardCharsets.UTF_8);
        } else {
            InputStream in = StandInBackend.class.getResourceAsStream("countries.json");
            if (in == null) {
                throw new FileNotFoundException("standin/backend/countries.json is not on the class path");
            }
            reader = new InputStreamReader(in, StandardCharsets.UTF_8);
        }
        try (Reader r = reader) {
            JsonElement root = JsonParser.parseReader(r);
            countries = root.isJsonArray() ? root.getAsJsonArray()
                    : root.getAsJsonObject().getAsJsonArray("countries");
        }
    }

    /** Binds 127.0.0.1 on the given port (0 = any free port) and starts serving. */
    public StandInBackend start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(HOST, port), 0);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The base URL B, e.g. http://127.0.0.1:12345. */
    public String getBaseUrl() {
        return "http://" + HOST + ":" + server.getAddress().getPort();
    }

    /**
     * Creates a session as POST B/sessions does, from the same optional JSON (null for none), and
     * returns its URL S.
     */
    public String createSession(String optionsJson) {
        return sessionUrl(newSession(optionsJson == null ? JsonNull.INSTANCE : JsonParser.parseString(optionsJson)));
    }

    /** The session with this URL S or id, or null when there is none. */
    public Session getSession(String sessionUrlOrId) {
        return sessions.get(sessionUrlOrId.substring(sessionUrlOrId.lastIndexOf('/') + 1));
    }

    public static void main(String[] args) throws IOException {
        StandInBackend backend = new StandInBackend().start(Integer.getInteger("standin.port", 0));
        System.out.println(backend.getBaseUrl());
    }

    /** What one session received; the getters give copies. */
    public static final class Session {
        final String id;
        String lang;
        JsonObject featureFlags;
        String preselectedDocumentCountry;
        String preselectedDocumentType;
        String vendorPublicName;
        String state = "created";
        String documentType;
        String documentCountry;
        String status;
        boolean submitted;
        boolean started;
        boolean webRtcConnected;
        int inflowCount;
        final Map<String, byte[]> media = new LinkedHashMap<>();
        final List<String> events = new ArrayList<>();
        final List<String> webRtcMessages = new ArrayList<>();

        Session(String id) {
            this.id = id;
        }

        public synchronized String getDocumentType() {
            return documentType;
        }

        public synchronized String getDocumentCountry() {
            return documentCountry;
        }

        /** The last status that POST S/status set, or null. */
        public synchronized String getStatus() {
            return status;
        }

        public synchronized boolean isSubmitted() {
            return submitted;
        }

        public synchronized boolean isStarted() {
            return started;
        }

        /** Uploaded media by context, as sent (a later upload to a context replaces the earlier). */
        public synchronized Map<String, byte[]> getMedia() {
            return new LinkedHashMap<>(media);
        }

        /** Each received event as compact JSON, in the order received. */
        public synchronized List<String> getEvents() {
            return new ArrayList<>(events);
        }

        /** Each accepted webrtc message as compact JSON, in the order received. */
        public synchronized List<String> getWebRtcMessages() {
            return new ArrayList<>(webRtcMessages);
        }

        /** Number of inflow uploads that were checked (answered 200). */
        public synchronized int getInflowCount() {
            return inflowCount;
        }
    }

    /** An error answer: thrown by the handlers, sent as {"error": message}. */
    private static final class Failure extends RuntimeException {
        final int code;

        Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        int code = 200;
        JsonElement answer;
        try {
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            byte[] body = readBody(exchange);
            if (path.equals("/sessions")) {
                require(method, "POST");
                Session session = newSession(body.length == 0 ? JsonNull.INSTANCE : parse(body));
                JsonObject created = new JsonObject();
                created.addProperty("id", session.id);
                created.addProperty("url", sessionUrl(session));
                created.addProperty("baseUrl", getBaseUrl());
                code = 201;
                answer = created;
            } else if (path.equals("/countries")) {
                require(method, "GET");
                answer = countries(query.get("lang"));
            } else if (path.startsWith("/sessions/")) {
                String[] parts = path.substring("/sessions/".length()).split("/", -1);
                Session session = parts.length <= 2 ? sessions.get(parts[0]) : null;
                if (session == null) {
                    throw new Failure(404, "unknown session " + path);
                }
                synchronized (session) {
                    if (parts.length == 1) {
                        require(method, "GET");
                        answer = sessionAnswer(session);
                    } else {
                        require(method, "POST");
                        if (parts[1].equals("media")) {
                            code = 201;
                        }
                        answer = sessionAction(session, parts[1], query, body);
                    }
                }
            } else {
                throw new Failure(404, "no such path " + path);
            }
        } catch (Failure f) {
            code = f.code;
            answer = error(f.getMessage());
        } catch (JsonParseException | IllegalStateException | ClassCastException | UnsupportedOperationException e) {
            code = 400;
            answer = error("malformed JSON: " + e.getMessage());
        } catch (RuntimeException e) {
            code = 500;
            answer = error(e.toString());
        }
        byte[] out = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, out.length);
        exchange.getResponseBody().write(out);
        exchange.close();
    }

    private JsonElement sessionAction(Session s, String action, Map<String, String> query, byte[] body) {
        switch (action) {
            case "document": {
                JsonObject document = parse(body).getAsJsonObject().getAsJsonObject("document");
                if (document == null) {
                    throw new Failure(400, "no document");
                }
                String type = string(document, "type");
                String country = string(document, "code");
                JsonObject entry = findCountry(country);
                if (entry == null) {
                    throw new Failure(400, "unknown country " + country);
                }
                if (type == null || !entry.getAsJsonArray("documents").contains(new JsonPrimitive(type))) {
                    throw new Failure(400, "country " + country + " has no document type " + type);
                }
                s.documentType = type;
                s.documentCountry = country;
                return verification(s);
            }
            case "status": {
                String status = string(parse(body).getAsJsonObject(), "status");
                if (status == null) {
                    throw new Failure(400, "no status");
                }
                if (s.documentType == null) {
                    throw new Failure(409, "no document selected yet");
                }
                s.status = status;
                s.state = status;
                return verification(s);
            }
            case "inflow":
                return inflow(s, required(query, "type"), body);
            case "media": {
                String context = required(query, "context");
                if (body.length == 0) {
                    throw new Failure(400, "empty media");
                }
                s.media.put(context, body);
                JsonObject uploaded = new JsonObject();
                uploaded.addProperty("status", "uploaded");
                return uploaded;
            }
            case "submit": {
                if (s.documentType == null) {
                    throw new Failure(409, "no document selected yet");
                }
                List<String> missing = new ArrayList<>();
                List<String> steps = s.documentType.equals("PASSPORT")
                        ? Arrays.asList("face", "document-front")
                        : Arrays.asList("face", "document-front", "document-back");
                for (String step : steps) {
                    if (!s.media.containsKey(step) && !s.media.containsKey(step + "-pre")) {
                        missing.add(step);
                    }
                }
                if (!missing.isEmpty()) {
                    throw new Failure(409, "media missing for " + missing);
                }
                s.submitted = true;
                s.state = "submitted";
                return verification(s);
            }
            case "start":
                if (body.length > 0) {
                    parse(body).getAsJsonObject();
                }
                if (!s.submitted) {
                    throw new Failure(409, "not submitted yet");
                }
                s.started = true;
                return sessionAnswer(s);
            case "events": {
                JsonArray events = parse(body).getAsJsonObject().getAsJsonArray("events");
                if (events == null) {
                    throw new Failure(400, "no events");
                }
                for (JsonElement event : events) {
                    s.events.add(gson.toJson(event));
                }
                return new JsonObject();
            }
            case "webrtc": {
                JsonObject message = parse(body).getAsJsonObject();
                String event = string(message, "event");
                if (!WEBRTC_EVENTS.contains(event)) {
                    throw new Failure(400, "unknown webrtc event " + event);
                }
                if (event.equals("start") && !s.webRtcConnected) {
                    throw new Failure(409, "webrtc start before connect");
                }
                s.webRtcConnected |= event.equals("connect");
                s.webRtcMessages.add(gson.toJson(message));
                JsonObject ok = new JsonObject();
                ok.addProperty("status", "ok");
                return ok;
            }
            default:
                throw new Failure(404, "no such call " + action);
        }
    }

    private JsonObject inflow(Session s, String photoType, byte[] body) {
        BufferedImage image;
        try {
            image = ImageIO.read(new ByteArrayInputStream(body));
        } catch (IOException e) {
            image = null;
        }
        if (image == null) {
            throw new Failure(400, "not an image");
        }
        int width = image.getWidth();
        int height = image.getHeight();
        // Samples about 250,000 pixels at most, evenly spread.
        int step = Math.max(1, (int) Math.sqrt((double) width * height / 250000));
        double luma = 0;
        double saturation = 0;
        int count = 0;
        for (int y = 0; y < height; y += step) {
            for (int x = 0; x < width; x += step) {
                int rgb = image.getRGB(x, y);
                int r = (rgb >> 16) & 0xff;
                int g = (rgb >> 8) & 0xff;
                int b = rgb & 0xff;
                int max = Math.max(r, Math.max(g, b));
                int min = Math.min(r, Math.min(g, b));
                luma += 0.299 * r + 0.587 * g + 0.114 * b;
                saturation += max == 0 ? 0 : (max - min) / (double) max;
                count++;
            }
        }
        JsonArray checks = new JsonArray();
        boolean all = addCheck(checks, "image_is_not_too_dark", luma / count >= MIN_MEAN_LUMA);
        if (photoType.startsWith("document")) {
            all &= addCheck(checks, "is_color_check", saturation / count >= MIN_MEAN_SATURATION);
        }
        s.inflowCount++;
        JsonObject combined = new JsonObject();
        combined.addProperty("result", all);
        JsonObject answer = new JsonObject();
        answer.add("combined", combined);
        answer.add("checks", checks);
        return answer;
    }

    private static boolean addCheck(JsonArray checks, String name, boolean result) {
        JsonObject check = new JsonObject();
        check.addProperty("name", name);
        check.addProperty("result", result);
        checks.add(check);
        return result;
    }

    private Session newSession(JsonElement options) {
        JsonObject o = options.isJsonNull() ? new JsonObject() : options.getAsJsonObject();
        Session s = new Session(UUID.randomUUID().toString());
        String lang = string(o, "lang");
        s.lang = lang == null ? "en" : lang;
        JsonElement flags = o.get("featureFlags");
        s.featureFlags = flags == null || flags.isJsonNull() ? new JsonObject() : flags.getAsJsonObject().deepCopy();
        s.preselectedDocumentCountry = string(o, "preselectedDocumentCountry");
        s.preselectedDocumentType = string(o, "preselectedDocumentType");
        s.vendorPublicName = string(o, "vendorPublicName");
        sessions.put(s.id, s);
        return s;
    }

    private String sessionUrl(Session s) {
        return getBaseUrl() + "/sessions/" + s.id;
    }

    /** StartSessionResponse. */
    private JsonObject sessionAnswer(Session s) {
        JsonObject answer = verification(s);
        JsonObject v = answer.getAsJsonObject("verification");
        v.addProperty("lang", s.lang);
        v.add("featureFlags", s.featureFlags.deepCopy());
        v.addProperty("documentCountry", s.documentCountry);
        v.addProperty("preselectedDocumentCountry", s.preselectedDocumentCountry);
        v.addProperty("preselectedDocumentType", s.preselectedDocumentType);
        v.addProperty("vendorPublicName", s.vendorPublicName);
        return answer;
    }

    /** DocumentResponse / SubmissionResponse; null values are left out of the JSON. */
    private static JsonObject verification(Session s) {
        JsonObject v = new JsonObject();
        v.addProperty("id", s.id);
        v.addProperty("state", s.state);
        v.addProperty("documentType", s.documentType);
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "success");
        answer.add("verification", v);
        return answer;
    }

    /** CountriesResponse with the names in the language of "xx", "xx-YY" or "xx_YY", else en. */
    private JsonObject countries(String lang) {
        String language = lang == null ? "en" : lang.toLowerCase(Locale.ROOT).split("[-_]")[0];
        JsonArray data = new JsonArray();
        for (JsonElement element : countries) {
            JsonObject country = element.getAsJsonObject();
            JsonObject names = country.getAsJsonObject("names");
            JsonObject item = new JsonObject();
            item.addProperty("code", string(country, "code"));
            item.add("name", names.has(language) ? names.get(language) : names.get("en"));
            item.add("documents", country.getAsJsonArray("documents").deepCopy());
            data.add(item);
        }
        JsonObject answer = new JsonObject();
        answer.add("data", data);
        return answer;
    }

    private JsonObject findCountry(String code) {
        for (JsonElement element : countries) {
            if (element.getAsJsonObject().get("code").getAsString().equals(code)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject error(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("error", message);
        return error;
    }

    private static void require(String method, String expected) {
        if (!method.equals(expected)) {
            throw new Failure(405, method + " not allowed here, use " + expected);
        }
    }

    private static String required(Map<String, String> query, String name) {
        String value = query.get(name);
        if (value == null || value.isEmpty()) {
            throw new Failure(400, "query parameter " + name + " missing");
        }
        return value;
    }

    /** The member as a string, or null when it is absent or JSON null. */
    private static String string(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static JsonElement parse(byte[] body) {
        return JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
    }

    private static byte[] readBody(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        InputStream in = exchange.getRequestBody();
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static Map<String, String> parseQuery(String rawQuery) throws UnsupportedEncodingException {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                query.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return query;
    }
}
