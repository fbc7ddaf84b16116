// Stand-in for the app's backends (stub server for tests and local runs, not the real product):
// the request and reply types the handlers share, and the JSON / envelope / JSONP helpers.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

final class Http {

    // No HTML escaping: JSONP answers go through the app's Utils.cleanCallBack, which drops every backslash.
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

    private Http() {
    }

    /** One request: path arguments, query and form parameters (merged), body text, headers. */
    static final class Req {
        final String method;
        final String base;
        final String body;
        final Map<String, String> params = new HashMap<>();
        private final HttpExchange exchange;
        private Matcher match;

        Req(HttpExchange exchange, String base) throws IOException {
            this.exchange = exchange;
            this.base = base;
            this.method = exchange.getRequestMethod();
            this.body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            parse(exchange.getRequestURI().getRawQuery());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parse(body);
            }
        }

        private void parse(String encoded) {
            if (encoded == null || encoded.isEmpty()) {
                return;
            }
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                params.putIfAbsent(URLDecoder.decode(key, StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }

        Req matched(Matcher m) {
            match = m;
            return this;
        }

        String arg(int group) {
            return match.group(group);
        }

        /** The first parameter present among the names, or null. */
        String q(String... names) {
            for (String name : names) {
                if (params.containsKey(name)) {
                    return params.get(name);
                }
            }
            return null;
        }

        JsonObject json() {
            return body.isBlank() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
        }

        /** The value of a cookie among every Cookie header (attributes such as Path are skipped). */
        String cookie(String name) {
            List<String> headers = exchange.getRequestHeaders().get("Cookie");
            if (headers != null) {
                for (String header : headers) {
                    for (String part : header.split(";")) {
                        String p = part.trim();
                        if (p.startsWith(name + "=")) {
                            return p.substring(name.length() + 1);
                        }
                    }
                }
            }
            return null;
        }
    }

    /** One answer: status, content type, bytes and extra headers. */
    static final class Reply {
        final int status;
        final String type;
        final byte[] bytes;
        final Map<String, String> headers = new LinkedHashMap<>();

        Reply(int status, String type, byte[] bytes) {
            this.status = status;
            this.type = type;
            this.bytes = bytes;
        }

        Reply header(String name, String value) {
            headers.put(name, value);
            return this;
        }

        static Reply text(int status, String text) {
            return of(status, "text/plain", text);
        }

        static Reply of(int status, String type, String text) {
            return new Reply(status, type + "; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        static Reply json(Object value) {
            return of(200, "application/json", GSON.toJson(value));
        }

        static Reply xml(String xml) {
            return of(200, "application/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + xml);
        }

        static Reply jsonp(String callback, Object value) {
            return of(200, "application/javascript", callback + "(" + GSON.toJson(value) + ");");
        }

        /** The backends' envelope {"header":{code,message,bodyType},"body":...}, always HTTP 200. */
        static Reply envelope(int code, String message, Object body) {
            Map<String, Object> header = new LinkedHashMap<>();
            header.put("code", code);
            header.put("message", message);
            header.put("bodyType", body == null ? null : body instanceof Map ? "Object" : body.getClass().getSimpleName());
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("header", header);
            answer.put("body", body);
            return json(answer);
        }

        static Reply ok(Object body) {
            return envelope(200, "OK", body);
        }
    }

    /** A JSON object from alternating keys and values. */
    static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }
}
