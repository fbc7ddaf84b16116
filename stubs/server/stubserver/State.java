// Stand-in for the app's backends (stub server for tests and local runs, not the real product):
// the in-memory state every answer is computed from (users, tokens, sessions, libraries, markups),
// and the request-signature rule the app's RestHelpers follows.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class State {

    static final String OWN_SOURCE = "3001", CDL = "1007";

    /** A partner shop, found by position at registration. */
    record Shop(String id, String name, double lat, double lon) {
    }

    static final List<Shop> SHOPS = List.of(
            new Shop("2101", "Librería Centro", 40.4168, -3.7038),
            new Shop("2102", "Llibreria del Port", 41.3874, 2.1686),
            new Shop("2103", "Librería Giralda", 37.3891, -5.9845),
            new Shop("2104", "Liburutegia Ría", 43.2630, -2.9350));

    /** A token, issued by auth (bound to a device serial) or by register / checkUser (no device). */
    record Token(String value, int userId, String device) {
    }

    static final class User {
        final int id;
        final String email;
        String name, password, partner;
        final Map<String, String> library = new LinkedHashMap<>();       // isbn -> sale date
        final Set<String> finished = new LinkedHashSet<>();
        final Map<String, JsonObject> markups = new LinkedHashMap<>();   // isbn -> Markup
        final Set<Long> wishlist = new LinkedHashSet<>();
        final List<Map<String, Object>> notifications = new ArrayList<>();
        final int[] syncsByHour = new int[24];                           // markup syncs per hour of the day

        User(int id, String email) {
            this.id = id;
            this.email = email;
        }

        void notify(String title, String text) {
            notifications.add(Http.obj("id", notifications.size() + 1, "titulo", title, "texto", text, "fecha", now()));
        }
    }

    final Map<String, User> usersByEmail = new HashMap<>();
    final Map<Integer, User> usersById = new HashMap<>();
    final Map<String, Token> tokens = new HashMap<>();
    final Map<String, String> sessions = new HashMap<>();      // JSESSIONID -> token
    final Map<String, Integer> shopSessions = new HashMap<>(); // shop cookie -> user id
    final List<Map<String, Object>> incidences = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private int nextUserId = 1001;

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static String key(String email) {
        return email == null ? "" : email.trim().toUpperCase(Locale.ROOT);
    }

    String newId() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        return HexFormat.of().formatHex(bytes);
    }

    User register(String name, String email, String password, String shop) {
        User user = new User(nextUserId++, email.trim());
        user.name = name;
        user.password = password;
        user.partner = SHOPS.stream().anyMatch(s -> s.id().equals(shop)) ? shop : CDL;
        usersByEmail.put(key(email), user);
        usersById.put(user.id, user);
        user.notify("Bienvenida", "Hola " + (name == null ? user.email : name) + ", tu cuenta está lista.");
        return user;
    }

    User user(String email) {
        return usersByEmail.get(key(email));
    }

    String issueToken(User user, String device) {
        String value = newId();
        tokens.put(value, new Token(value, user.id, device));
        return value;
    }

    User userOfToken(String token) {
        Token t = token == null ? null : tokens.get(token);
        return t == null ? null : usersById.get(t.userId());
    }

    String openSession(String token) {
        String id = newId().toUpperCase(Locale.ROOT);
        sessions.put(id, token);
        return id;
    }

    /** The user of a JSESSIONID whose token is still valid, else null. */
    User userOfSession(String sessionId) {
        return sessionId == null ? null : userOfToken(sessions.get(sessionId));
    }

    /** Forgets the device: its tokens and their sessions stop working. */
    boolean unbind(String token, String device) {
        User user = userOfToken(token);
        if (user == null) {
            return false;
        }
        String dev = device == null || device.isEmpty() ? tokens.get(token).device() : device;
        tokens.values().removeIf(t -> t.userId() == user.id && (t.value().equals(token) || dev != null && dev.equals(t.device())));
        sessions.values().removeIf(t -> !tokens.containsKey(t));
        return true;
    }

    boolean addToLibrary(User user, Catalog.Book book) {
        if (user.library.containsKey(book.isbn())) {
            return false;
        }
        user.library.put(book.isbn(), now());
        user.notify("Nuevo libro", book.title() + " ya está en tu biblioteca.");
        return true;
    }

    // ---- markups ----

    /** Merges one Markup into the user's: position replaced, highlights/notes/bookmarks by start location. */
    void mergeMarkup(User user, JsonObject incoming) {
        String isbn = incoming.get("isbn").getAsString();
        JsonObject stored = user.markups.computeIfAbsent(isbn, k -> {
            JsonObject m = new JsonObject();
            m.addProperty("isbn", k);
            m.add("position", null);
            for (String list : new String[]{"highlights", "notes", "bookmarks"}) {
                m.add(list, new JsonArray());
            }
            return m;
        });
        if (incoming.has("position") && incoming.get("position").isJsonObject()) {
            stored.add("position", incoming.get("position"));
        }
        for (String list : new String[]{"highlights", "notes", "bookmarks"}) {
            if (!incoming.has(list) || !incoming.get(list).isJsonArray()) {
                continue;
            }
            JsonArray merged = stored.getAsJsonArray(list);
            for (JsonElement e : incoming.getAsJsonArray(list)) {
                JsonObject item = e.getAsJsonObject();
                String at = string(item, "startLocation");
                for (int i = merged.size() - 1; i >= 0; i--) {
                    if (at != null && at.equals(string(merged.get(i).getAsJsonObject(), "startLocation"))) {
                        merged.remove(i);
                    }
                }
                if (!"DELETE".equalsIgnoreCase(string(item, "operationType"))) {
                    merged.add(item);
                }
            }
        }
    }

    static String string(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /** Percent read from the stored position's Readium locator (locations.totalProgression), 100 if finished. */
    int percentRead(User user, String isbn) {
        if (user.finished.contains(isbn)) {
            return 100;
        }
        JsonObject locations = locations(user, isbn);
        return locations != null && locations.has("totalProgression")
                ? (int) Math.round(100 * locations.get("totalProgression").getAsDouble()) : 0;
    }

    /** The locator's "locations" of the stored position, or null. */
    JsonObject locations(User user, String isbn) {
        JsonObject markup = user.markups.get(isbn);
        JsonElement position = markup == null ? null : markup.get("position");
        if (position == null || !position.isJsonObject()) {
            return null;
        }
        try {
            JsonObject locator = JsonParser.parseString(string(position.getAsJsonObject(), "startLocation")).getAsJsonObject();
            return locator.has("locations") ? locator.getAsJsonObject("locations") : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    String status(User user, String isbn) {
        return user.finished.contains(isbn) ? "FINISHED" : locations(user, isbn) != null ? "STARTED" : "NON_STARTED";
    }

    /** Seconds read: the sum of the stored positions' timeBeingReaded. */
    long secondsRead(User user) {
        long seconds = 0;
        for (JsonObject m : user.markups.values()) {
            JsonElement p = m.get("position");
            if (p != null && p.isJsonObject() && p.getAsJsonObject().has("timeBeingReaded")) {
                seconds += p.getAsJsonObject().get("timeBeingReaded").getAsLong();
            }
        }
        return seconds;
    }

    // ---- signatures: the rule of the app's RestHelpers ----

    /** Upper-case hex SHA-256 of the key followed by the parts (null as empty), in order. */
    static String sign(String key, String... parts) {
        StringBuilder text = new StringBuilder(key);
        for (String part : parts) {
            if (part != null) {
                text.append(part);
            }
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.toString().getBytes(StandardCharsets.UTF_8));
            return HexFormat.of().withUpperCase().formatHex(digest);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The app's own source has its own key; CDL and every partner shop sign with the CDL key. */
    static String keyOf(String source) {
        return OWN_SOURCE.equals(source) ? "SIGNATURE_KEY_OWN_SOURCE" : "SIGNATURE_KEY_PLACEHOLDER";
    }

    static boolean signed(String signature, String source, String... parts) {
        return signature != null && signature.equals(sign(keyOf(source), parts));
    }
}
