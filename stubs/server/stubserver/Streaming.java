// Stand-in for the app's backends (stub server for tests and local runs, not the real product):
// the streaming backend (token validation, JSESSIONID session, book files, download info, markups,
// status, statistics), the shop web login and pages, and the images the other answers name.
package stubserver;

import static stubserver.Http.obj;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import stubserver.Catalog.Book;
import stubserver.Http.Reply;
import stubserver.Http.Req;
import stubserver.State.User;

final class Streaming {

    /** The key of the app's CryptUtils (AES/ECB/PKCS5Padding, what "AES" means on the JDK and Android). */
    private static final String AES_KEY = "AES_KEY_16_CHARS";
    private static final String ISBN = "([^/]+)/?";
    private final State state;
    private final Catalog catalog;

    Streaming(State state, Catalog catalog) {
        this.state = state;
        this.catalog = catalog;
    }

    void install(StubServer server) {
        server.on("GET", "security/validate_token", this::validateToken);
        server.on("GET", "enc(Original)?File/" + ISBN, this::file);
        server.on("GET", "rest/epub/(original)?[bB]ookSize/" + ISBN, this::size);
        server.on("GET", "rest/epub/bookType/" + ISBN, r -> withBook(r, 1, (u, b) -> Reply.ok(b.format())));
        server.on("GET", "rest/cdl/userStatistics/([^/]+)/?", this::statistics);
        server.on("GET", "rest/cdn/downloadInfo/" + ISBN, r -> owned(r, (u, b) -> downloadInfo(r, u, b)));
        server.on("POST", "rest/epub/finishBook/" + ISBN, r -> owned(r, (u, b) -> {
            u.finished.add(b.isbn());
            return Reply.ok(null);
        }));
        server.on("GET", "rest/epub/bookReview/([^/]+)/(\\d+)/(\\d+)/?", r -> withBook(r, 1, (u, b) -> review(r, b)));
        server.on("GET", "rest/epub/getMarkupsForSync/?", r -> session(r, u -> Reply.ok(obj("markups", u.markups.values()))));
        server.on("POST", "rest/epub/updateMarkupsForSync/?", r -> session(r, u -> updateMarkups(r, u)));
        server.on("POST", "rest/cdl/status/?", r -> session(r, u -> status(r, u)));
        server.on("GET", "rest/cdl/booksInPromotionDetailed", this::promotions);
        server.on("POST", "privacidad/loginTrans", this::shopLogin);
        server.on("GET", "login", r -> Reply.of(200, "text/html", loginPage("")));
        server.on("GET", "libro/" + ISBN, this::bookPage);
        server.on("GET", "covers/(small|medium|big|original)/([^/]+)\\.(png|jpg)", this::cover);
        server.on("GET", "charts/(read|hours)/(\\d+)\\.png", this::chart);
    }

    interface UserHandler {
        Reply handle(User user) throws Exception;
    }

    interface BookHandler {
        Reply handle(User user, Book book) throws Exception;
    }

    /** Runs the handler for the user of the JSESSIONID cookie; without a live session, header code 401. */
    private Reply session(Req r, UserHandler handler) throws Exception {
        User user = state.userOfSession(r.cookie("JSESSIONID"));
        return user == null ? Reply.envelope(401, "Session expired", null) : handler.handle(user);
    }

    private Reply withBook(Req r, int group, BookHandler handler) throws Exception {
        return session(r, u -> {
            Book book = Catalog.find(r.arg(group));
            return book == null ? Reply.envelope(404, "Unknown ISBN", null) : handler.handle(u, book);
        });
    }

    /** As withBook, for books in the user's library only (header 403 otherwise). */
    private Reply owned(Req r, BookHandler handler) throws Exception {
        return withBook(r, 1, (u, b) -> u.library.containsKey(b.isbn()) ? handler.handle(u, b)
                : Reply.envelope(403, "Book not in the user's library", null));
    }

    private Reply validateToken(Req r) {
        String token = r.q("token");
        return state.userOfToken(token) == null ? Reply.text(401, "Invalid token") : Reply.text(200, "OK").header("Set-Cookie", "JSESSIONID=" + state.openSession(token) + "; Path=/; HttpOnly");
    }

    /** encFile (EPUB) and encOriginalFile (PDF): plain HTTP status errors, since the answer is the file. */
    private Reply file(Req r) {
        User user = state.userOfSession(r.cookie("JSESSIONID"));
        Book book = Catalog.find(r.arg(2));
        boolean pdf = r.arg(1) != null;
        return user == null ? Reply.text(401, "Session expired") : book == null || book.pdf() != pdf ? Reply.text(404, "No such file")
                : !user.library.containsKey(book.isbn()) ? Reply.text(403, "Book not in the user's library") : new Reply(200, pdf ? "application/pdf" : "application/epub+zip", catalog.file(book));
    }

    /** bookSize (EPUB books) and originalBookSize (PDF books): the file's length in bytes. */
    private Reply size(Req r) throws Exception {
        boolean pdf = r.arg(1) != null;
        return withBook(r, 2, (u, b) -> b.pdf() == pdf ? Reply.ok(catalog.file(b).length)
                : Reply.envelope(404, "No " + (pdf ? "PDF" : "EPUB") + " for this book", null));
    }

    private Reply statistics(Req r) throws Exception {
        return session(r, u -> {
            if (!String.valueOf(u.id).equals(r.arg(1))) {
                return Reply.envelope(403, "Statistics of another user", null);
            }
            double hours = state.secondsRead(u) / 3600.0;
            int syncs = java.util.Arrays.stream(u.syncsByHour).sum();
            return Reply.ok(obj("booksReaded", String.valueOf(u.finished.size()),
                    "chunksPerHour", decimal(hours > 0 ? syncs / hours : syncs),
                    "hoursPerBook", decimal(hours / Math.max(1, u.finished.size())),
                    "totalHoursReading", decimal(hours)));
        });
    }

    private static String decimal(double value) {
        return String.format(Locale.ROOT, "%.1f", value);
    }

    private Reply downloadInfo(Req r, User user, Book book) throws Exception {
        String url = r.base + (book.pdf() ? "encOriginalFile/" : "encFile/") + book.isbn() + "/";
        String json = Http.GSON.toJson(obj("url", url, "password", State.sign(AES_KEY, user.id + book.isbn()).substring(0, 16),
                "cdnRouted", true));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(AES_KEY.getBytes(StandardCharsets.US_ASCII), "AES"));
        return Reply.ok(Base64.getEncoder().encodeToString(cipher.doFinal(json.getBytes(StandardCharsets.UTF_8))));
    }

    /** The book's table of contents (the chapters its EPUB / PDF is built from), from first, at most max (0 = all). */
    private Reply review(Req r, Book book) {
        int first = Integer.parseInt(r.arg(2)), max = Integer.parseInt(r.arg(3));
        List<Object> sections = new ArrayList<>();
        for (int i = first; i < book.chapters().size() && (max == 0 || sections.size() < max); i++) {
            sections.add(obj("position", i + 1, "title", book.chapters().get(i)));
        }
        return Reply.ok(obj("content", obj("isbn", book.isbn(), "title", book.title(), "sections", sections)));
    }

    private Reply updateMarkups(Req r, User user) {
        List<Object> merged = new ArrayList<>();
        JsonElement list = r.json().get("markups");
        if (list != null && list.isJsonArray()) {
            for (JsonElement e : list.getAsJsonArray()) {
                JsonObject markup = e.getAsJsonObject();
                String isbn = State.string(markup, "isbn");
                if (isbn != null && user.library.containsKey(isbn)) {
                    state.mergeMarkup(user, markup);
                    merged.add(user.markups.get(isbn));
                }
            }
        }
        user.syncsByHour[LocalTime.now().getHour()]++;
        return Reply.ok(obj("markups", merged));
    }

    private Reply status(Req r, User user) {
        JsonObject body = r.json();
        if (!body.has("reader") || body.get("reader").getAsInt() != user.id) {
            return Reply.envelope(403, "Status of another reader", null);
        }
        Map<String, Object> statuses = new LinkedHashMap<>();
        if (body.has("isbnList") && body.get("isbnList").isJsonArray()) {
            for (JsonElement e : body.getAsJsonArray("isbnList")) {
                String isbn = e.isJsonNull() ? null : e.getAsString();
                if (isbn != null && user.library.containsKey(isbn)) {
                    statuses.put(isbn, obj("statusType", state.status(user, isbn), "percentReaded", state.percentRead(user, isbn)));
                }
            }
        }
        return Reply.ok(obj("bookStatusMap", statuses));
    }

    /** The free books, for a known partner (the sources and the partner shops); [] for any other. */
    private Reply promotions(Req r) {
        String partner = r.q("idPartner");
        boolean known = State.CDL.equals(partner) || State.OWN_SOURCE.equals(partner)
                || State.SHOPS.stream().anyMatch(s -> s.id().equals(partner));
        List<Object> books = new ArrayList<>();
        for (Book b : Catalog.BOOKS) {
            if (known && b.free()) {
                books.add(obj("isbn", b.isbn(), "productId", b.productId(), "title", b.title(), "author", b.author(),
                        "price", b.price(), "idPartner", partner, "coverUrl", Services.covers(r.base, b, "png").get("mediumImage")));
            }
        }
        return Reply.json(books);
    }

    // ---- shop web ----

    private Reply shopLogin(Req r) {
        User user = state.user(r.q("emailCab"));
        if (user == null || !user.password.equals(r.q("passwordCab"))) {
            return Reply.of(401, "text/html", loginPage("Usuario o contraseña incorrectos"));
        }
        String id = state.newId();
        state.shopSessions.put(id, user.id);
        return Reply.text(302, "").header("Location", r.base)
                .header("Set-Cookie", "SHOPSESSION=" + id + "; Path=/; HttpOnly" + ("1".equals(r.q("remember")) ? "; Max-Age=2592000" : ""));
    }

    /** The login page: hands the credentials to the app's NativeLoginBridge when present, else posts the shop login. */
    private static String loginPage(String error) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Iniciar sesión</title></head><body>"
                + "<h1>Iniciar sesión</h1><p id=\"error\">" + Catalog.esc(error) + "</p>"
                + "<form id=\"login\" method=\"post\" action=\"privacidad/loginTrans\">"
                + "<input type=\"email\" id=\"email\" name=\"emailCab\" placeholder=\"Correo\">"
                + "<input type=\"password\" id=\"password\" name=\"passwordCab\" placeholder=\"Contraseña\">"
                + "<input type=\"hidden\" name=\"remember\" value=\"1\"><button type=\"submit\" id=\"submit\">Entrar</button></form>"
                + "<script>document.getElementById('login').onsubmit=function(){if(window.NativeLoginBridge){"
                + "NativeLoginBridge.onLogin(document.getElementById('email').value,document.getElementById('password').value);"
                + "return false;}return true;};</script></body></html>";
    }

    private Reply bookPage(Req r) {
        Book b = Catalog.find(r.arg(1));
        return b == null ? Reply.text(404, "Unknown ISBN") : Reply.of(200, "text/html", "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "</head><body><h1>" + Catalog.esc(b.title()) + "</h1><p>" + Catalog.esc(b.synopsis()) + "</p><p>"
                + b.priceText() + " €" + "</p></body></html>");
    }

    private Reply cover(Req r) {
        Book b = Catalog.find(r.arg(2));
        int width = 60 << List.of("small", "medium", "big", "original").indexOf(r.arg(1)); // 60, 120, 240, 480
        return b == null ? Reply.text(404, "Unknown ISBN")
                : new Reply(200, "png".equals(r.arg(3)) ? "image/png" : "image/jpeg", Catalog.cover(b, width, r.arg(3)));
    }

    /** read: percent read of each library book; hours: markup syncs per hour of the day. */
    private Reply chart(Req r) {
        User user = state.usersById.get(Integer.parseInt(r.arg(2)));
        return user == null ? Reply.text(404, "Unknown user") : new Reply(200, "image/png", Catalog.chart("hours".equals(r.arg(1))
                ? user.syncsByHour : user.library.keySet().stream().mapToInt(isbn -> state.percentRead(user, isbn)).toArray()));
    }
}
