// Stand-in for the app's backend: its in-memory store, seeded from one data file (stubs/server/data.json).
package server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Random;

/**
 * Every array in the data file is a table of JSON rows, changed in place by the actions. A row's
 * "ago" (minutes before the start) becomes its "time". An account's "parent" is the account above
 * it: vendor, dealer, owner, then the owner's group accounts (role 3) and viewers (role 5), who see
 * the owner's plants. Devices hang on collectors by "pn", collectors on plants by "pid" (0: in the
 * stock of the account "uid"), alarms on devices by "sn". Readings are generated from a device's
 * "rated" power in kW.
 */
class Store {
    static final Gson GSON = new Gson();
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final double[] SHAPE = new double[288];

    static {
        for (int k = 73; k < 216; k++) SHAPE[k] = Math.sin(Math.PI * (k / 12.0 - 6) / 12);
    }

    private final Map<String, List<JsonObject>> tables = new HashMap<>();
    private final Map<String, Double> dayEnergy = new HashMap<>();
    final Map<String, JsonObject> sessions = new HashMap<>();
    final Map<String, byte[]> files = new HashMap<>();

    Store(String dataFile) throws IOException {
        LocalDateTime now = LocalDateTime.now();
        try (Reader r = new InputStreamReader(Files.newInputStream(Paths.get(dataFile)), StandardCharsets.UTF_8)) {
            for (Entry<String, JsonElement> t : JsonParser.parseReader(r).getAsJsonObject().entrySet()) {
                if (!t.getValue().isJsonArray()) continue;
                for (JsonElement e : t.getValue().getAsJsonArray()) {
                    JsonObject row = e.getAsJsonObject();
                    if (row.has("ago")) row.addProperty("time", now.minusMinutes(row.remove("ago").getAsLong()).format(TIME));
                    rows(t.getKey()).add(row);
                }
            }
        }
    }

    List<JsonObject> rows(String table) {
        return tables.computeIfAbsent(table, k -> new ArrayList<>());
    }

    JsonObject find(String table, String key, Object value) {
        for (JsonObject row : rows(table)) if (s(row, key).equals(String.valueOf(value))) return row;
        return null;
    }

    int nextId(String table, String key) {
        int max = 0;
        for (JsonObject row : rows(table)) max = Math.max(max, i(row, key));
        return max + 1;
    }

    JsonObject account(Object uid) {
        return find("accounts", "uid", uid);
    }

    /** Adds a new account (next uid, enabled, no group, photo or bound phone, created now) and answers its row. */
    JsonObject addAccount(String usr, String pwd, int role, int parentUid, String mobile, String email, boolean pushOpen) {
        JsonObject a = obj("uid", nextId("accounts", "uid"), "usr", usr, "pwd", pwd, "role", role, "parent", parentUid, "qname", usr,
                "mobile", mobile, "email", email, "photo", "", "groupid", 0, "enable", true, "pushOpen", pushOpen, "bindMobile", false,
                "desc", "", "time", LocalDateTime.now().format(TIME));
        rows("accounts").add(a);
        return a;
    }

    /** A vendor (role 1) or dealer (role 2). */
    static boolean seller(JsonObject acc) {
        return i(acc, "role") == 1 || i(acc, "role") == 2;
    }

    /** True when boss stands somewhere above acc. */
    boolean under(JsonObject acc, JsonObject boss) {
        for (int n = 0; acc != null && n < 10; n++) {
            acc = account(i(acc, "parent"));
            if (acc == boss) return true;
        }
        return false;
    }

    List<JsonObject> plantsOf(JsonObject acc) {
        int role = i(acc, "role");
        JsonObject owner = role == 3 || role == 5 ? account(i(acc, "parent")) : acc;
        List<JsonObject> r = new ArrayList<>();
        for (JsonObject p : rows("plants")) {
            JsonObject o = account(i(p, "uid"));
            if (o != null && (o == owner || seller(acc) && under(o, acc))) r.add(p);
        }
        return r;
    }

    boolean readOnly(JsonObject acc) {
        return b(acc, "demo") || i(acc, "role") == 5;
    }

    /** A new session of acc, as the auth reply's dat. */
    JsonObject session(JsonObject acc) {
        String token = hex(16), secret = hex(16);
        sessions.put(token, obj("uid", i(acc, "uid"), "secret", secret));
        return obj("uid", i(acc, "uid"), "usr", s(acc, "usr"), "role", i(acc, "role"), "token", token, "secret", secret);
    }

    /** A device's output in kW every 5 minutes of a day from 00:00; today's ends now, an offline device's earlier. */
    double[] day(JsonObject dev, LocalDate d) {
        return day(dev, d, since(dev), LocalDateTime.now(), d(dev, "rated"));
    }

    /** The same per kW rated. */
    double[] dayPerKw(JsonObject dev, LocalDate d) {
        return day(dev, d, since(dev), LocalDateTime.now(), 1);
    }

    /** A device's output now in kW (the last reading of today, 0 without one). */
    double current(JsonObject dev) {
        double[] day = day(dev, LocalDate.now());
        return day.length == 0 ? 0 : day[day.length - 1];
    }

    private double[] day(JsonObject dev, LocalDate d, LocalDate since, LocalDateTime now, double rated) {
        int n = since == null || d.isBefore(since) || d.isAfter(now.toLocalDate()) ? 0
                : d.isBefore(now.toLocalDate()) ? 288 : i(dev, "status") == 1 ? 0 : now.getHour() * 12 + now.getMinute() / 5 + 1;
        double[] p = new double[n];
        double weather = 0.35 + 0.65 * new Random((s(dev, "sn") + d).hashCode()).nextDouble();
        double season = 0.8 + 0.2 * Math.cos(2 * Math.PI * (d.getDayOfYear() - 172) / 365);
        double peak = rated * weather * season;
        for (int k = 0; k < n; k++) p[k] = peak * SHAPE[k];
        return p;
    }

    /** kWh a device made on the days from 'from' up to but not including 'to'. */
    double energy(JsonObject dev, LocalDate from, LocalDate to) {
        LocalDateTime now = LocalDateTime.now();
        LocalDate today = now.toLocalDate(), since = since(dev);
        double e = 0;
        if (since == null || d(dev, "rated") == 0) return 0;
        if (from.isBefore(since)) from = since;
        for (LocalDate d = from; d.isBefore(to) && !d.isAfter(today); d = d.plusDays(1)) {
            String key = s(dev, "sn") + d;
            Double v = dayEnergy.get(key);
            if (v == null) {
                v = 0.0;
                for (double p : day(dev, d, since, now, d(dev, "rated"))) v += p / 12;
                if (d.isBefore(today)) dayEnergy.put(key, v);
            }
            e += v;
        }
        return e;
    }

    /** The install date of the plant the device is in, or null outside a plant. */
    LocalDate since(JsonObject dev) {
        JsonObject plant = plantOf(dev);
        return plant == null ? null : LocalDate.parse(s(plant, "install").substring(0, 10));
    }

    /** The plant a device is in, or null. */
    JsonObject plantOf(JsonObject dev) {
        JsonObject col = find("collectors", "pn", s(dev, "pn"));
        return col == null ? null : find("plants", "pid", i(col, "pid"));
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int k = 0; k < kv.length; k += 2) o.add((String) kv[k], GSON.toJsonTree(kv[k + 1]));
        return o;
    }

    static JsonObject pick(JsonObject row, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) if (row.has(k)) o.add(k, row.get(k).deepCopy());
        return o;
    }

    static String s(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static int i(JsonObject o, String k) {
        return o.has(k) ? o.get(k).getAsInt() : 0;
    }

    static double d(JsonObject o, String k) {
        return o.has(k) ? o.get(k).getAsDouble() : 0;
    }

    static boolean b(JsonObject o, String k) {
        return o.has(k) && o.get(k).getAsBoolean();
    }

    static String hex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return String.format("%0" + bytes * 2 + "x", new BigInteger(1, b));
    }
}
