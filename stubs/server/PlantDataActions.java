// Stand-in for the app's backend: one plant's data, charts, devices and alarms, and the sums they share with the owner's overview.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import server.StandInServer.Call;
import server.StandInServer.Fail;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.function.Function;

import static server.StandInServer.FORBIDDEN;
import static server.Store.TIME;
import static server.Store.b;
import static server.Store.d;
import static server.Store.i;
import static server.Store.obj;
import static server.Store.pick;
import static server.Store.s;

/**
 * Energies (kWh) and water (m³) are sums of the Store's readings over the period a "date" names:
 * yyyy-MM-dd a day, yyyy-MM a month, yyyy a year, empty all time. Generation counts inverters,
 * micro inverters and pumps; a pump's water flow is its "flow" (m³/h) at its rated power, scaled
 * by its output.
 */
class PlantDataActions {
    static final Fail NOT_FOUND_PLANT = new Fail(260, "ERR_NOT_FOUND_PLANT");
    static final Fail NO_RECORD = new Fail(261, "ERR_NO_RECORD");
    static final Fail NOT_FOUND_DEVICE = new Fail(262, "ERR_NOT_FOUND_DEVICE");
    static final Fail NOT_FOUND_COLLECTOR = new Fail(263, "ERR_NOT_FOUND_COLLECTOR");
    /** The start of all time (an empty "date"). */
    static final LocalDate EVER = LocalDate.of(2000, 1, 1);
    private static final String[] SKY = {"晴", "多云", "阴", "小雨", "雷阵雨"};

    static void register(StandInServer s) {
        s.action("queryPlantDetailInfo", PlantDataActions::queryPlantDetailInfo);
        s.action("queryPlantFrequencyWp", c -> obj("val", n(frequency(c.store, one(c))), "uint", "Hz"));
        s.action("queryPlantActiveOuputPowerCurrent", c -> obj("outputPower", n(power(c.store, one(c)))));
        s.action("queryPlantActiveOuputPowerOneDay", c -> {
            LocalDate day = LocalDate.parse(c.need("date"));
            return obj("outputPower", curve(c.store, one(c), day, false, "ts"));
        });
        s.action("queryPlantPowerDayWp", c -> dayWp(c, one(c)));
        for (String p : new String[]{"Month", "Year", "All"}) s.action("queryPlantPower" + p + "Wp", c -> barsWp(c, one(c)));
        s.action("queryPlantEnergyMonthPerDay", c -> obj("perday", bars(c, one(c))));
        s.action("queryPlantEnergyYearPerMonth", c -> obj("permonth", bars(c, one(c))));
        s.action("queryPlantEnergyTotalPerYear", c -> obj("peryear", bars(c, one(c))));
        for (String p : new String[]{"Day", "Month", "Year", "Total"}) s.action("queryPlantEnergy" + p, PlantDataActions::queryPlantEnergy);
        s.action("webQueryDeviceEnergy", PlantDataActions::webQueryDeviceEnergy);
        s.action("queryPlantDeviceStatus", PlantDataActions::queryPlantDeviceStatus);
        s.action("queryDevices", PlantDataActions::queryDevices);
        s.action("webQueryPlantEnvMonitor", PlantDataActions::webQueryPlantEnvMonitor);
        s.action("webQueryPlantsWarning", PlantDataActions::webQueryPlantsWarning);
        s.path("/weather_mini", PlantDataActions::weather);
    }

    /** The plant "plantid" when the caller sees it. */
    static JsonObject plant(Call c) {
        for (JsonObject p : c.store.plantsOf(c.me)) if (s(p, "pid").equals(c.need("plantid"))) return p;
        throw FORBIDDEN;
    }

    /** The same, but a missing "plantid" fails first, also for a caller who sees no plant. */
    static JsonObject needPlant(Call c) {
        c.need("plantid");
        return plant(c);
    }

    static List<JsonObject> one(Call c) {
        return Collections.singletonList(plant(c));
    }

    static List<JsonObject> collectors(Store st, List<JsonObject> plants) {
        List<JsonObject> r = new ArrayList<>();
        for (JsonObject p : plants) for (JsonObject col : st.rows("collectors")) if (i(col, "pid") == i(p, "pid")) r.add(col);
        return r;
    }

    static List<JsonObject> devices(Store st, List<JsonObject> plants) {
        List<JsonObject> r = new ArrayList<>();
        for (JsonObject col : collectors(st, plants)) r.addAll(DeviceActions.devicesOf(st, col));
        return r;
    }

    static boolean family(JsonObject dev, String devtype) {
        return devtype.isEmpty() || i(dev, "devcode") >> 8 == Integer.parseInt(devtype) >> 8;
    }

    private static boolean generates(JsonObject dev) {
        int f = i(dev, "devcode") >> 8;
        return f == 0x2 || f == 0xb || f == 0xe;
    }

    /** What one kWh of the device is worth: 1 for energy, its m³ of water for water. */
    private static double per(JsonObject dev, boolean water) {
        return !water ? generates(dev) ? 1 : 0 : dev.has("flow") && d(dev, "rated") > 0 ? d(dev, "flow") / d(dev, "rated") : 0;
    }

    /** [from, to) of a date parameter; empty is all time. */
    static LocalDate[] period(String date) {
        if (date.isEmpty()) return new LocalDate[]{EVER, LocalDate.now().plusDays(1)};
        if (date.length() == 4) return new LocalDate[]{LocalDate.parse(date + "-01-01"), LocalDate.parse(date + "-01-01").plusYears(1)};
        if (date.length() == 7) return new LocalDate[]{LocalDate.parse(date + "-01"), LocalDate.parse(date + "-01").plusMonths(1)};
        LocalDate from = LocalDate.parse(date.substring(0, 10));
        return new LocalDate[]{from, from.plusDays(1)};
    }

    static double sum(Store st, List<JsonObject> plants, LocalDate[] r, boolean water) {
        double e = 0;
        for (JsonObject dev : devices(st, plants)) e += per(dev, water) * st.energy(dev, r[0], r[1]);
        return e;
    }

    static double sum(Store st, List<JsonObject> plants, String date, boolean water) {
        return sum(st, plants, period(date), water);
    }

    /** Output now in kW (the last reading of today). */
    static double power(Store st, List<JsonObject> plants) {
        double p = 0;
        for (JsonObject dev : devices(st, plants)) if (generates(dev)) p += st.current(dev);
        return p;
    }

    /** Mean pump frequency now in Hz, by the affinity law (power grows with the cube of speed). */
    private static double frequency(Store st, List<JsonObject> plants) {
        double f = 0;
        int n = 0;
        for (JsonObject dev : devices(st, plants)) {
            if (!dev.has("flow")) continue;
            double[] day = st.day(dev, LocalDate.now());
            f += day.length == 0 ? 0 : 50 * Math.cbrt(day[day.length - 1] / d(dev, "rated"));
            n++;
        }
        return n == 0 ? 0 : f / n;
    }

    /** The day's 5-minute curve (kW, or m³/h for water) as [{key: "yyyy-MM-dd HH:mm:ss", val}]. */
    static JsonArray curve(Store st, List<JsonObject> plants, LocalDate day, boolean water, String key) {
        double[] sum = new double[0];
        for (JsonObject dev : devices(st, plants)) {
            double[] p = st.day(dev, day);
            if (p.length > sum.length) sum = Arrays.copyOf(sum, p.length);
            for (int k = 0; k < p.length; k++) sum[k] += per(dev, water) * p[k];
        }
        JsonArray a = new JsonArray();
        for (int k = 0; k < sum.length; k++) a.add(obj(key, day.atStartOfDay().plusMinutes(5L * k).format(TIME), "val", n(sum[k])));
        return a;
    }

    static JsonObject dayWp(Call c, List<JsonObject> plants) {
        String date = c.need("date");
        return obj("unit", "m³/h", "val", n(sum(c.store, plants, date, true)), "power", curve(c.store, plants, LocalDate.parse(date), true, "key"));
    }

    /**
     * The period's parts: the days of a month, the months of a year, or the years since the first
     * install; none past today.
     */
    private static List<LocalDate[]> parts(Call c, List<JsonObject> plants) {
        String date = c.p("date");
        LocalDate[] all = period(date);
        LocalDate today = LocalDate.now();
        if (date.isEmpty()) {
            all[0] = today.withDayOfYear(1);
            for (JsonObject p : plants) {
                LocalDate y = LocalDate.parse(s(p, "install").substring(0, 4) + "-01-01");
                if (y.isBefore(all[0])) all[0] = y;
            }
        }
        List<LocalDate[]> r = new ArrayList<>();
        for (LocalDate d = all[0], next; d.isBefore(all[1]) && !d.isAfter(today); d = next) {
            next = date.length() > 4 ? d.plusDays(1) : date.length() == 4 ? d.plusMonths(1) : d.plusYears(1);
            r.add(new LocalDate[]{d, next});
        }
        return r;
    }

    /** Energy per part as [{ts: "yyyy-MM-dd 00:00:00", val}]. */
    static JsonArray bars(Call c, List<JsonObject> plants) {
        JsonArray a = new JsonArray();
        for (LocalDate[] r : parts(c, plants)) a.add(obj("ts", r[0].atStartOfDay().format(TIME), "val", n(sum(c.store, plants, r, false))));
        return a;
    }

    /** Water per part as {unit, val: the whole period, power: [{key: day, month or year, val}]}. */
    static JsonObject barsWp(Call c, List<JsonObject> plants) {
        String date = c.p("date");
        JsonArray a = new JsonArray();
        for (LocalDate[] r : parts(c, plants)) {
            String key = date.length() > 4 ? String.format("%02d", r[0].getDayOfMonth()) : date.length() == 4 ? String.format("%02d", r[0].getMonthValue()) : "" + r[0].getYear();
            a.add(obj("key", key, "val", n(sum(c.store, plants, r, true))));
        }
        return obj("unit", "m³", "val", n(sum(c.store, plants, date, true)), "power", a);
    }

    /** Energy of the period; a period wholly before the install or after today has no record. */
    static Object queryPlantEnergy(Call c) {
        JsonObject p = plant(c);
        LocalDate[] r = period(c.p("action").endsWith("Total") ? "" : c.p("date"));
        if (!r[1].isAfter(LocalDate.parse(s(p, "install").substring(0, 10))) || r[0].isAfter(LocalDate.now())) throw NO_RECORD;
        return obj("energy", n(sum(c.store, Collections.singletonList(p), r, false)));
    }

    static Object queryPlantDetailInfo(Call c) {
        JsonObject p = plant(c);
        List<JsonObject> one = Collections.singletonList(p);
        String today = LocalDate.now().toString();
        JsonObject d = pick(p, "name", "nominalPower", "install", "address", "profit");
        d.addProperty("usr", s(c.store.account(i(p, "uid")), "usr"));
        d.addProperty("energyDay", n(sum(c.store, one, today, false)));
        d.addProperty("energyMonth", n(sum(c.store, one, today.substring(0, 7), false)));
        d.addProperty("energyYear", n(sum(c.store, one, today.substring(0, 4), false)));
        d.addProperty("energyTotal", n(sum(c.store, one, "", false)));
        return d;
    }

    /** The plant's devices of a type with their energies, filtered by status and alias/sn, sorted by alias, one page. */
    static Object webQueryDeviceEnergy(Call c) {
        List<JsonObject> one = one(c), rows = new ArrayList<>();
        String search = c.p("search").toLowerCase(Locale.ROOT), today = LocalDate.now().toString();
        for (JsonObject dev : devices(c.store, one)) {
            if (!family(dev, c.p("devtype")) || !c.p("status").isEmpty() && !s(dev, "status").equals(c.p("status"))
                    || !(s(dev, "alias") + " " + s(dev, "sn")).toLowerCase(Locale.ROOT).contains(search)) continue;
            JsonObject row = pick(dev, "pn", "sn", "devcode", "devaddr", "status", "alias");
            row.addProperty("outpower", n(c.store.current(dev)));
            row.addProperty("energyToday", n(energy(c.store, dev, today)));
            row.addProperty("energyYear", n(energy(c.store, dev, today.substring(0, 4))));
            row.addProperty("energyTotal", n(energy(c.store, dev, "")));
            rows.add(row);
        }
        if (rows.isEmpty()) throw NOT_FOUND_DEVICE;
        if (!c.p("orderBy").isEmpty()) rows.sort(order(c.p("orderBy"), r -> s(r, "alias").toLowerCase(Locale.ROOT)));
        return paged(c, "device", rows);
    }

    private static double energy(Store st, JsonObject dev, String date) {
        LocalDate[] r = period(date);
        return st.energy(dev, r[0], r[1]);
    }

    /** "asc…"/"desc…" by the key. */
    static Comparator<JsonObject> order(String orderBy, Function<JsonObject, String> key) {
        Comparator<JsonObject> o = Comparator.comparing(key);
        return orderBy.startsWith("desc") ? o.reversed() : o;
    }

    static Object queryPlantDeviceStatus(Call c) {
        JsonArray a = new JsonArray();
        for (JsonObject col : collectors(c.store, one(c))) {
            JsonObject row = pick(col, "pn", "status");
            if (!s(col, "alias").isEmpty()) row.addProperty("alias", s(col, "alias"));
            JsonArray devs = new JsonArray();
            for (JsonObject dev : DeviceActions.devicesOf(c.store, col)) devs.add(pick(dev, "sn", "devcode", "devaddr", "status"));
            row.add("device", devs);
            a.add(row);
        }
        if (a.size() == 0) throw NOT_FOUND_COLLECTOR;
        return obj("collector", a);
    }

    /** Devices of the caller's plants (or of "plantid") by type and status, one page. */
    static Object queryDevices(Call c) {
        List<JsonObject> plants = c.p("plantid").isEmpty() ? c.store.plantsOf(c.me) : one(c), rows = new ArrayList<>();
        for (JsonObject dev : devices(c.store, plants)) {
            if (!family(dev, c.p("devtype")) || !c.p("status").isEmpty() && !c.p("status").equals("8") && !s(dev, "status").equals(c.p("status"))) continue;
            JsonObject row = pick(dev, "pn", "sn", "devcode", "devaddr", "status", "alias");
            JsonObject p = c.store.plantOf(dev);
            row.addProperty("pid", i(p, "pid"));
            row.addProperty("uid", i(p, "uid"));
            rows.add(row);
        }
        return paged(c, "device", rows);
    }

    /**
     * The plant's environment monitors: irradiance follows the plant's output over its nominal
     * power, air and panel temperature the season and that irradiance, wind a seeded draw per hour.
     */
    static Object webQueryPlantEnvMonitor(Call c) {
        List<JsonObject> one = one(c);
        double sun = Math.min(1, power(c.store, one) / Math.max(1, d(one.get(0), "nominalPower")));
        LocalDateTime now = LocalDateTime.now();
        double air = 15 + 10 * Math.cos(2 * Math.PI * (now.getDayOfYear() - 200) / 365) + 6 * sun;
        JsonArray a = new JsonArray();
        for (JsonObject dev : devices(c.store, one)) {
            if (i(dev, "devcode") >> 8 != 3) continue;
            JsonObject row = pick(dev, "pn", "sn", "devaddr", "devcode");
            row.addProperty("windSpeed", n(8 * new Random((s(dev, "sn") + now.toLocalDate() + now.getHour()).hashCode()).nextDouble()));
            row.addProperty("radiation", n(1000 * sun));
            row.addProperty("temp", n(air));
            row.addProperty("btemp", n(air + 25 * sun));
            a.add(row);
        }
        return obj("monitor", a);
    }

    /**
     * Alarms of the caller's plants (or of "plantid"), newest first, filtered by device type,
     * level, handled and the time range [sdate, edate]; the desc in the "i18n" language.
     */
    static Object webQueryPlantsWarning(Call c) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject al : alarms(c, c.p("plantid").isEmpty() ? c.store.plantsOf(c.me) : one(c))) {
            JsonObject dev = c.store.find("devices", "sn", s(al, "sn"));
            if (!family(dev, c.p("devtype")) || !c.p("level").isEmpty() && !s(al, "level").equals(c.p("level"))) continue;
            JsonObject row = pick(dev, "sn", "pn", "devcode", "devaddr", "alias");
            row.addProperty("gts", s(al, "time"));
            JsonObject desc = al.getAsJsonObject("desc");
            row.addProperty("desc", s(desc, desc.has(c.p("i18n")) ? c.p("i18n") : "en_US"));
            row.addProperty("code", s(al, "code"));
            JsonObject p = c.store.plantOf(dev);
            row.addProperty("plant", s(p, "name"));
            row.addProperty("uid", i(p, "uid"));
            row.addProperty("handle", b(al, "handle"));
            row.addProperty("level", i(al, "level"));
            rows.add(row);
        }
        if (rows.isEmpty()) throw NO_RECORD;
        rows.sort(order("desc", r -> s(r, "gts")));
        return paged(c, "warning", rows);
    }

    /** The plants' alarms within "handle", "sdate" and "edate" (dates alone take the whole day). */
    static List<JsonObject> alarms(Call c, List<JsonObject> plants) {
        String from = c.p("sdate"), to = c.p("edate").length() == 10 ? c.p("edate") + " 23:59:59" : c.p("edate");
        List<JsonObject> r = new ArrayList<>();
        for (JsonObject al : c.store.rows("alarms")) {
            JsonObject dev = c.store.find("devices", "sn", s(al, "sn"));
            String t = s(al, "time");
            if (dev != null && plants.contains(c.store.plantOf(dev)) && (c.p("handle").isEmpty() || s(al, "handle").equals(c.p("handle")))
                    && t.compareTo(from) >= 0 && (to.isEmpty() || t.compareTo(to) <= 0)) r.add(al);
        }
        return r;
    }

    /** {total, page, key: the rows of "page" (from 0) of "pagesize" (10)}. */
    static JsonObject paged(Call c, String key, List<JsonObject> rows) {
        int page = c.p("page").isEmpty() ? 0 : Integer.parseInt(c.p("page")), size = c.p("pagesize").isEmpty() ? 10 : Integer.parseInt(c.p("pagesize"));
        JsonArray a = new JsonArray();
        for (int k = page * size; k < Math.min(rows.size(), (page + 1) * size); k++) a.add(rows.get(k));
        return obj("total", rows.size(), "page", page, key, a);
    }

    static String n(double v) {
        return String.format(Locale.ROOT, "%.2f", v);
    }

    /** The weather service's forecast for "citykey" today: a seeded draw of sky and a seasonal range. */
    static Object weather(Call c) {
        if (c.p("citykey").isEmpty()) return obj("desc", "invalid-citykey");
        LocalDate today = LocalDate.now();
        Random r = new Random((c.p("citykey") + today).hashCode());
        long low = Math.round(8 + 10 * Math.cos(2 * Math.PI * (today.getDayOfYear() - 200) / 365) + 4 * r.nextDouble());
        JsonArray forecast = new JsonArray();
        forecast.add(obj("high", "高温 " + (low + 6 + r.nextInt(6)) + "℃", "low", "低温 " + low + "℃", "type", SKY[r.nextInt(SKY.length)]));
        return obj("desc", "OK", "data", obj("forecast", forecast));
    }
}
