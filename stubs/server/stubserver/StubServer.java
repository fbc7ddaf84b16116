// Stand-in for the app's backends (stub server for tests and local runs, not the real product):
// one loopback HTTP server answering every endpoint of the streaming, services, reader, CDL e-commerce
// and recommendations backends and the shop web login (paths are distinct, see shared/API.md),
// computed from its own in-memory state. Tests start it in-process: StubServer.start(0).
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.Http.Reply;
import stubserver.Http.Req;

public final class StubServer {

    interface Handler {
        Reply handle(Req request) throws Exception;
    }

    private record Route(String method, Pattern path, Handler handler) {
    }

    private final State state = new State();
    private final List<Route> routes = new ArrayList<>();
    private final HttpServer http;
    private volatile boolean available = true;
    private final ExecutorService pool = Executors.newFixedThreadPool(4);

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setExecutor(pool);
        http.createContext("/", this::serve);
        new Services(state).install(this);
        new Streaming(state, new Catalog()).install(this);
    }

    /** Starts a server on 127.0.0.1 (port 0: a free port). */
    public static StubServer start(int port) throws IOException {
        StubServer server = new StubServer(port);
        server.http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The base URL every backend is served under, ending in "/". */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Registers a user as registerUser would; returns the user id. */
    public int addUser(String email, String password) {
        synchronized (state) {
            return state.register(null, email, password, null).id;
        }
    }

    /** Seeds a user's library with a catalog book, free or not (for tests). */
    public void addToLibrary(String email, String isbn) {
        synchronized (state) {
            State.User user = state.user(email);
            Catalog.Book book = Catalog.find(isbn);
            if (user == null || book == null) {
                throw new IllegalArgumentException("Unknown user or ISBN: " + email + " " + isbn);
            }
            state.addToLibrary(user, book);
        }
    }

    /** Expires every token of a user, as a server does after a while (for tests). */
    public void expireTokens(String email) {
        synchronized (state) {
            int id = state.user(email).id;
            state.tokens.values().removeIf(token -> token.userId() == id);
        }
    }

    /** The incidences altaIncidencia accepted, oldest first (for tests). */
    public List<Map<String, Object>> incidences() {
        synchronized (state) {
            return new ArrayList<>(state.incidences);
        }
    }

    /** Switches the whole server off (every request answers 503) or back on (for tests). */
    public void setAvailable(boolean available) {
        this.available = available;
    }

    /** The markups the server keeps for a user's book, as JSON ({"isbn", "position", "highlights", "notes", "bookmarks"}), or null. */
    public String markups(String email, String isbn) {
        synchronized (state) {
            State.User user = state.user(email);
            return user == null || !user.markups.containsKey(isbn) ? null : user.markups.get(isbn).toString();
        }
    }

    /** Stores a Markup JSON for a user as updateMarkupsForSync would (for tests: markups saved from another device). */
    public void addMarkup(String email, String markupJson) {
        synchronized (state) {
            state.mergeMarkup(state.user(email), Http.GSON.fromJson(markupJson, com.google.gson.JsonObject.class));
        }
    }

    /** Whether the user has finished the book (for tests). */
    public boolean finished(String email, String isbn) {
        synchronized (state) {
            State.User user = state.user(email);
            return user != null && user.finished.contains(isbn);
        }
    }

    /** The product ids in a user's wishlist (for tests). */
    public List<Long> wishlist(String email) {
        synchronized (state) {
            return new ArrayList<>(state.user(email).wishlist);
        }
    }

    void on(String method, String path, Handler handler) {
        routes.add(new Route(method, Pattern.compile(path), handler));
    }

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Req request = new Req(exchange, baseUrl());
            String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
            reply = available ? Reply.text(404, "No such endpoint: " + path) : Reply.text(503, "Unavailable");
            for (Route route : routes) {
                Matcher m = route.path().matcher(path);
                if (available && route.method().equals(request.method) && m.matches()) {
                    synchronized (state) {
                        reply = route.handler().handle(request.matched(m));
                    }
                    break;
                }
            }
        } catch (Exception e) {
            reply = Reply.text(500, e.toString());
        }
        reply.headers.forEach((name, value) -> exchange.getResponseHeaders().add(name, value));
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.status, reply.bytes.length == 0 ? -1 : reply.bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.bytes);
        }
    }

    public static void main(String[] args) throws Exception {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("Stub server listening on " + server.baseUrl());
        Thread.currentThread().join();
    }
}
