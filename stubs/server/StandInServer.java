// Stand-in for the app's backend: answers the app's requests by their "action" from the in-memory Store, whatever the host.
package server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.format.DateTimeParseException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reached through the JVM proxy setting (http.proxyHost=127.0.0.1, http.proxyPort=the port). The
 * reply is the envelope {"err","desc","dat"}. An action registered with {@link #action} runs for the
 * session of the "token" parameter, whose secret signs the request: sign = sha1(salt + secret +
 * token + the query from "&action="). Requests without an action are served by path prefix.
 */
public class StandInServer {
    interface Action {
        Object run(Call c);
    }

    static class Fail extends RuntimeException {
        final int err;

        Fail(int err, String desc) {
            super(desc, null, false, false);
            this.err = err;
        }
    }

    static final Fail UNKNOWN_ACTION = new Fail(2, "ERR_UNKNOWN_ACTION");
    static final Fail FORMAT = new Fail(6, "ERR_FORMAT_ERROR");
    static final Fail MISSING = new Fail(7, "ERR_MISSING_PARAMETER");
    static final Fail FORBIDDEN = new Fail(12, "ERR_FORBIDDEN");
    static final Fail INVALID_TOKEN = new Fail(13, "ERR_INVALID_TOKEN");
    static final Fail SIGN = new Fail(14, "ERR_SIGN_VERIF_FAIL");
    static final Fail PASSWORD = new Fail(16, "ERR_PASSWORD_VERIF_FAIL");

    /** One request: its parameters (query, then form body), the caller's account and an uploaded file. */
    static class Call {
        final Store store;
        final Map<String, String> p = new HashMap<>();
        JsonObject me;
        String host, path, query;
        byte[] file;

        Call(Store store) {
            this.store = store;
        }

        String p(String k) {
            String v = p.get(k);
            return v == null ? "" : v;
        }

        String need(String k) {
            if (p(k).isEmpty()) throw MISSING;
            return p(k);
        }

        /** Fails for a read-only caller (the demo or a viewer). */
        void writable() {
            if (store.readOnly(me)) throw FORBIDDEN;
        }

        /** Whether sign = sha1(salt + key + the query from "&action="). */
        boolean signed(String key) {
            int a = query.indexOf("&action=");
            return a >= 0 && sha1(p("salt") + key + query.substring(a)).equals(p("sign"));
        }
    }

    final Store store;
    private final Map<String, Action> actions = new HashMap<>(), open = new HashMap<>(), paths = new LinkedHashMap<>();
    private HttpServer http;

    public StandInServer(String dataFile) throws IOException {
        store = new Store(dataFile);
        AccountActions.register(this);
        UpdateFiles.register(this);
        DeviceActions.register(this);
        PlantDataActions.register(this);
        OwnerActions.register(this);
        VendorActions.register(this);
        PlantEditActions.register(this);
        CameraActions.register(this);
        RechargeActions.register(this);
        SecurityActions.register(this);
    }

    public StandInServer() throws IOException {
        this("stubs/server/data.json");
    }

    /** An action for a signed-in caller. */
    void action(String name, Action a) {
        actions.put(name, a);
    }

    /** An action that needs no session. */
    void openAction(String name, Action a) {
        open.put(name, a);
    }

    /** A request without an action whose path starts with prefix; the result is the whole body (byte[] raw, else JSON), null is 404. */
    void path(String prefix, Action a) {
        paths.put(prefix, a);
    }

    public int start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String type = "application/json; charset=utf-8";
        Object body;
        try {
            Call c = read(ex);
            if (c.p.containsKey("action")) {
                body = answer(c, c.p("action"));
            } else {
                body = null;
                for (Map.Entry<String, Action> e : paths.entrySet()) {
                    if (!c.path.startsWith(e.getKey())) continue;
                    body = e.getValue().run(c);
                    break;
                }
                if (body == null) status = 404;
                else if (body instanceof byte[]) type = "application/octet-stream";
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            body = null;
        }
        byte[] out = body instanceof byte[] ? (byte[]) body
                : body == null ? new byte[0] : Store.GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private JsonObject answer(Call c, String name) {
        JsonObject o = new JsonObject();
        try {
            Action a = open.get(name);
            if (a == null) {
                a = actions.get(name);
                if (a == null) throw UNKNOWN_ACTION;
                JsonObject s = store.sessions.get(c.p("token"));
                if (s == null) throw INVALID_TOKEN;
                if (!c.signed(Store.s(s, "secret") + c.p("token"))) throw SIGN;
                c.me = store.account(Store.i(s, "uid"));
            }
            Object dat = a.run(c);
            o.addProperty("err", 0);
            o.addProperty("desc", "ERR_NONE");
            o.add("dat", Store.GSON.toJsonTree(dat == null ? new JsonObject() : dat));
        } catch (Fail f) {
            o.addProperty("err", f.err);
            o.addProperty("desc", f.getMessage());
        } catch (NumberFormatException | DateTimeParseException e) {
            o.addProperty("err", FORMAT.err);
            o.addProperty("desc", FORMAT.getMessage());
        }
        return o;
    }

    private Call read(HttpExchange ex) throws IOException {
        Call c = new Call(store);
        URI u = ex.getRequestURI();
        c.path = u.getPath() == null ? "/" : u.getPath();
        c.query = u.getRawQuery() == null ? "" : u.getRawQuery();
        c.host = ex.getRequestHeaders().getFirst("Host");
        form(c.p, c.query);
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        InputStream in = ex.getRequestBody();
        byte[] chunk = new byte[8192];
        for (int n; (n = in.read(chunk)) > 0; ) buf.write(chunk, 0, n);
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        if (ct == null) return c;
        if (ct.startsWith("application/x-www-form-urlencoded")) form(c.p, new String(buf.toByteArray(), StandardCharsets.UTF_8));
        if (ct.startsWith("multipart/")) multipart(c, new String(buf.toByteArray(), StandardCharsets.ISO_8859_1), ct);
        return c;
    }

    private static void form(Map<String, String> p, String s) {
        for (String kv : s.split("&")) {
            int e = kv.indexOf('=');
            if (!kv.isEmpty()) p.putIfAbsent(decode(e < 0 ? kv : kv.substring(0, e)), e < 0 ? "" : decode(kv.substring(e + 1)));
        }
    }

    /** Parts with a filename become the call's file, the others parameters. The body is read as ISO-8859-1 to keep its bytes. */
    private static void multipart(Call c, String body, String ct) {
        String boundary = ct.substring(ct.indexOf("boundary=") + 9).replace("\"", "");
        for (String part : body.split("--" + boundary)) {
            int h = part.indexOf("\r\n\r\n");
            if (h < 0 || !part.endsWith("\r\n")) continue;
            String head = part.substring(0, h), value = part.substring(h + 4, part.length() - 2);
            byte[] bytes = value.getBytes(StandardCharsets.ISO_8859_1);
            int n = head.indexOf("name=\"");
            if (head.contains("filename=")) c.file = bytes;
            else if (n >= 0) c.p.putIfAbsent(head.substring(n + 6, head.indexOf('"', n + 6)), new String(bytes, StandardCharsets.UTF_8));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException | UnsupportedEncodingException e) {
            return s;
        }
    }

    static String sha1(String s) {
        return digest("SHA-1", s);
    }

    static String md5(String s) {
        return digest("MD5", s);
    }

    /** The lower-case hex digest of s in UTF-8. */
    static String digest(String algorithm, String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance(algorithm).digest(s.getBytes(StandardCharsets.UTF_8))) b.append(String.format("%02x", x));
            return b.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Arguments: the port (0 picks a free one), then optionally the data file. */
    public static void main(String[] args) throws IOException {
        StandInServer s = args.length > 1 ? new StandInServer(args[1]) : new StandInServer();
        System.out.println("Stand-in server on 127.0.0.1:" + s.start(args.length > 0 ? Integer.parseInt(args[0]) : 0));
    }
}
