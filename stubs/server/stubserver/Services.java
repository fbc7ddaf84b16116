// Stand-in for the app's backends (stub server for tests and local runs, not the real product):
// the services backend (talrenix-services), the reader JSON/XML backend (reader/), the CDL e-commerce
// backend (ecommerce-services) and the recommendations API, answered from State.
package stubserver;

import static stubserver.Http.obj;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import stubserver.Http.Reply;
import stubserver.Http.Req;
import stubserver.State.User;

final class Services {

    private static final String TALRENIX = "talrenix-services/rest/talrenix/";
    private static final String ECOMMERCE = "ecommerce-services/rest/appmovil/";
    private final State state;

    Services(State state) {
        this.state = state;
    }

    void install(StubServer server) {
        server.on("POST", TALRENIX + "registerUser", this::registerUser);
        server.on("GET", TALRENIX + "checkUser", this::checkUser);
        server.on("GET", TALRENIX + "findPartnerByPosition", this::findPartner);
        server.on("GET", TALRENIX + "listAllLibraryEbooks", this::listLibrary);
        server.on("GET", TALRENIX + "insertBook(Promo)?", this::insertBook);
        server.on("GET", "reader/auth", this::auth);
        server.on("GET", "reader/dameRedes", this::networks);
        server.on("GET", "reader/dameNotificaciones", this::notifications);
        server.on("GET", "reader/dameLectorExtendido", this::reader);
        server.on("GET", "reader/unbind", this::unbind);
        server.on("GET", "reader/dameResumenApp", this::bookSummary);
        server.on("GET", ECOMMERCE + "addWishlist", this::addWishlist);
        server.on("POST", ECOMMERCE + "altaIncidencia", this::incidence);
        server.on("GET", "api/[^/]+_ebooks_api\\.php", this::recommendations);
    }

    /** Why a signed request is refused (timestamp not yyyyMMddHHmmss, or signature), or null. */
    static String refusal(String signature, String source, String timestamp, String... parts) {
        if (timestamp == null || !timestamp.matches("\\d{14}")) {
            return "Invalid timestamp";
        }
        return State.signed(signature, source, parts) ? null : "Invalid signature";
    }

    /** refusal() for the requests signed over token, idsource and timestamp. */
    private static String tokenRefusal(Req r) {
        String source = r.q("idsource"), ts = r.q("timestamp");
        return refusal(r.q("signature"), source, ts, r.q("token"), source, ts);
    }

    private static String upper(String s) {
        return s == null ? null : s.toUpperCase(Locale.ROOT);
    }

    private Reply userBody(User user) {
        return Reply.ok(obj("token", state.issueToken(user, null), "userid", String.valueOf(user.id)));
    }

    // ---- talrenix-services ----

    private Reply registerUser(Req r) {
        JsonObject b = r.json();
        String email = State.string(b, "email"), source = State.string(b, "idsource"), ts = State.string(b, "timestamp");
        String pass = State.string(b, "pass");
        // The app signs the upper-cased e-mail and sends it as entered.
        String refused = refusal(State.string(b, "signature"), source, ts, upper(email), source, ts);
        if (refused != null) {
            return Reply.envelope(403, refused, Map.of());
        }
        if (email == null || !email.contains("@") || pass == null || pass.isEmpty() || !pass.equals(State.string(b, "newpass"))) {
            return Reply.envelope(400, "Invalid user data", Map.of());
        }
        return state.user(email) != null ? Reply.envelope(409, "User already exists", Map.of())
                : userBody(state.register(State.string(b, "nombre"), email, pass, State.string(b, "idShop")));
    }

    private Reply checkUser(Req r) {
        String email = r.q("email"), source = r.q("idsource"), ts = r.q("timestamp");
        String refused = refusal(r.q("signature"), source, ts, email, source, ts);
        User user = state.user(email);
        return refused != null ? Reply.envelope(403, refused, Map.of())
                : user == null ? Reply.envelope(401, "User not found", Map.of())
                : !user.password.equals(r.q("pass")) ? Reply.envelope(403, "Wrong password", Map.of()) : userBody(user);
    }

    private Reply findPartner(Req r) {
        String lat = r.q("lat", "latitude"), lon = r.q("lon", "longitude"), ts = r.q("ts", "timestamp"), source = r.q("idsource");
        String refused = refusal(r.q("signature"), source, ts, lat, lon, source, ts);
        if (refused != null) {
            return Reply.envelope(403, refused, null);
        }
        double la = Double.parseDouble(lat), lo = Double.parseDouble(lon);
        // Nearest by equirectangular distance (fine at these scales).
        State.Shop shop = State.SHOPS.stream().min(Comparator.comparingDouble(s -> Math.pow(s.lat() - la, 2)
                + Math.pow((s.lon() - lo) * Math.cos(Math.toRadians(la)), 2))).orElseThrow();
        return Reply.ok(obj("idShop", shop.id(), "name", shop.name()));
    }

    private Reply listLibrary(Req r) {
        String refused = tokenRefusal(r);
        User user = state.userOfToken(r.q("token"));
        if (refused != null || user == null) {
            return Reply.envelope(refused != null ? 403 : 401, refused != null ? refused : "Invalid token", null);
        }
        List<Object> products = new ArrayList<>();
        user.library.forEach((isbn, date) -> {
            Catalog.Book b = Catalog.find(isbn);
            products.add(obj("sourceId", r.q("idsource"), "id", String.valueOf(b.productId()), "isbn", isbn, "title", b.title(),
                    "saleDate", date, "countPurchased", 1, "isDRM", false, "covers", covers(r.base, b, "png")));
        });
        return Reply.ok(obj("count", products.size(), "productList", products));
    }

    static Map<String, Object> covers(String base, Catalog.Book b, String ext) {
        String at = base + "covers/%s/" + b.isbn() + "." + ext;
        return obj("smallImage", String.format(at, "small"), "mediumImage", String.format(at, "medium"),
                "bigImage", String.format(at, "big"), "originalImage", String.format(at, "original"));
    }

    /** insertBook and insertBookPromo: only a free catalog book goes into the library. */
    private Reply insertBook(Req r) {
        String refused = tokenRefusal(r);
        User user = state.userOfToken(r.q("token"));
        Catalog.Book book = Catalog.find(r.q("isbn"));
        String error = refused != null ? refused : user == null ? "Invalid token" : book == null ? "Unknown ISBN"
                : !book.free() ? "Book is not free: " + book.price() : null;
        if (error != null) {
            return Reply.text(200, "ERROR: " + error);
        }
        state.addToLibrary(user, book);
        return Reply.text(200, "OK");
    }

    // ---- reader ----

    private Reply auth(Req r) {
        User user = state.user(r.q("email"));
        if (user == null || !user.password.equals(r.q("pwd"))) {
            return Reply.envelope(403, "Usuario o contraseña incorrectos", Map.of());
        }
        String token = state.issueToken(user, r.q("sn"));
        return Reply.ok(obj("token", token, "userid", String.valueOf(user.id), "idPartner", user.partner,
                "mostrar_tienda", "true", "mostrar_favorito", "true"));
    }

    private User byId(String id) {
        return id != null && id.matches("\\d{1,9}") ? state.usersById.get(Integer.parseInt(id)) : null;
    }

    private Reply networks(Req r) {
        User user = byId(r.q("idUsuario"));
        if (user == null) {
            return Reply.text(404, "Unknown user");
        }
        List<Object> shareable = new ArrayList<>();
        for (String isbn : user.finished) {
            shareable.add(obj("isbn", isbn, "titulo", Catalog.find(isbn).title()));
        }
        return Reply.jsonp(r.q("callback"), obj("idUsuario", user.id, "redes",
                List.of(obj("red", "facebook", "activa", false), obj("red", "twitter", "activa", false)),
                "compartibles", shareable));
    }

    private Reply notifications(Req r) {
        User user = byId(r.q("idlector"));
        return user == null ? Reply.text(404, "Unknown user") : Reply.jsonp(r.q("callback"),
                obj("idlector", user.id, "total", user.notifications.size(), "notificaciones", user.notifications));
    }

    /** XML with the chart URLs, or (with isbn, token, nlibros, callback) JSONP about one book. */
    private Reply reader(Req r) {
        User user = byId(r.q("idlector"));
        if (user == null) {
            return Reply.text(404, "Unknown user");
        }
        String isbn = r.q("isbn");
        if (isbn == null) {
            return Reply.xml("<lector><idlector>" + user.id + "</idlector><nombre>"
                    + Catalog.esc(String.valueOf(user.name)) + "</nombre><email>" + Catalog.esc(user.email) + "</email><libros>"
                    + user.library.size() + "</libros><leidos>" + user.finished.size() + "</leidos><graficaleidos>" + r.base
                    + "charts/read/" + user.id + ".png</graficaleidos><horarioslectura>" + r.base + "charts/hours/" + user.id
                    + ".png</horarioslectura></lector>");
        }
        if (state.userOfToken(r.q("token")) != user) {
            return Reply.text(401, "Invalid token");
        }
        Catalog.Book book = Catalog.find(isbn);
        int count = r.q("nlibros") == null ? 6 : Integer.parseInt(r.q("nlibros"));
        List<Object> others = new ArrayList<>();
        for (String other : user.library.keySet()) {
            if (!other.equals(isbn) && others.size() < count) {
                others.add(obj("isbn", other, "titulo", Catalog.find(other).title(), "autor", Catalog.find(other).author()));
            }
        }
        return Reply.jsonp(r.q("callback"), obj("idlector", user.id, "isbn", isbn, "titulo", book == null ? null : book.title(),
                "estado", state.status(user, isbn), "porcentaje", state.percentRead(user, isbn), "libros", others));
    }

    private Reply unbind(Req r) {
        return state.unbind(r.q("token"), r.q("sn")) ? Reply.text(200, "OK") : Reply.text(401, "Invalid token");
    }

    private Reply bookSummary(Req r) {
        Catalog.Book b = Catalog.find(r.q("isbn"));
        if (b == null) {
            return Reply.text(404, "Unknown ISBN");
        }
        Map<String, Object> covers = covers(r.base, b, "png");
        StringBuilder authors = new StringBuilder();
        for (String a : b.authors()) {
            authors.append("<autor><nombre>").append(Catalog.esc(a)).append("</nombre></autor>");
        }
        return Reply.xml("<libro><idproducto>" + b.productId() + "</idproducto><titulo>"
                + Catalog.esc(b.title()) + "</titulo><sinopsis>" + Catalog.esc(b.synopsis()) + "</sinopsis><precio>"
                + b.priceText() + "</precio><anio>" + b.year() + "</anio><editorial><nombre>"
                + Catalog.esc(b.publisher()) + "</nombre></editorial><fotooriginal>" + covers.get("originalImage")
                + "</fotooriginal><fotogrande>" + covers.get("bigImage") + "</fotogrande><fotomediana>" + covers.get("mediumImage")
                + "</fotomediana><fotopequenia>" + covers.get("smallImage") + "</fotopequenia><autores>" + authors
                + "</autores><preview>" + !b.pdf() + "</preview><url>" + r.base + "libro/" + b.isbn() + "</url></libro>");
    }

    // ---- CDL e-commerce ----

    private Reply addWishlist(Req r) {
        String refused = tokenRefusal(r), id = r.q("idproduct");
        User user = state.userOfToken(r.q("token"));
        Catalog.Book book = id != null && id.matches("\\d+") ? Catalog.byProductId(Long.parseLong(id)) : null;
        if (refused != null || user == null || book == null) {
            return refused != null ? Reply.envelope(403, refused, false)
                    : Reply.envelope(user == null ? 401 : 404, user == null ? "Invalid token" : "Unknown product", false);
        }
        user.wishlist.add(book.productId());
        return Reply.ok(true);
    }

    private Reply incidence(Req r) {
        JsonObject b = r.json();
        String email = State.string(b, "email"), source = State.string(b, "idsource"), ts = State.string(b, "timestamp");
        String refused = refusal(State.string(b, "signature"), source, ts, upper(email), State.string(b, "idTienda"), source, ts,
                State.string(b, "descDispo"));
        if (refused != null || State.string(b, "tipoIncidencia") == null) {
            return Reply.json(obj("codIncidencia", null, "errorCode", refused != null ? "SIGNATURE" : "INVALID",
                    "code", refused != null ? "403" : "400"));
        }
        String code = String.format("INC%06d", state.incidences.size() + 1);
        state.incidences.add(obj("codIncidencia", code, "email", email, "tipo", State.string(b, "tipoIncidencia"),
                "comentario", State.string(b, "comentario"), "fecha", State.now()));
        User user = state.user(email);
        if (user != null) {
            user.notify("Incidencia " + code, "Hemos recibido tu mensaje.");
        }
        return Reply.json(obj("codIncidencia", code, "errorCode", null, "code", "200"));
    }

    // ---- recommendations ----

    /** Up to nt catalog books, without e itself (an ISBN: books related to it) or what user e (an e-mail) has. */
    private Reply recommendations(Req r) {
        int count = r.q("nt") == null ? 4 : Integer.parseInt(r.q("nt"));
        String e = r.q("e");
        User user = e == null ? null : state.user(e);
        List<Object> items = new ArrayList<>();
        for (Catalog.Book b : Catalog.BOOKS) {
            if (items.size() < count && !b.isbn().equals(e) && (user == null || !user.library.containsKey(b.isbn()))) {
                items.add(obj("p_pid_orig", b.productId(), "p_img", covers(r.base, b, "jpg").get("mediumImage"), "p_name",
                        b.title(), "p_url", r.base + "libro/" + b.isbn(), "p_price", b.priceText()));
            }
        }
        return Reply.json(items);
    }
}
