// Stand-in for the app's backend: the collector and device actions (info, device lists, readings, charts, running data, adding a collector, rename, delete, restart, commands) and queryPlantInfo.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import server.StandInServer.Call;
import server.StandInServer.Fail;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static server.PlantDataActions.EVER;
import static server.PlantDataActions.NOT_FOUND_COLLECTOR;
import static server.PlantDataActions.NOT_FOUND_DEVICE;
import static server.PlantDataActions.NO_RECORD;
import static server.PlantDataActions.n;
import static server.StandInServer.FORBIDDEN;
import static server.StandInServer.FORMAT;
import static server.Store.TIME;
import static server.Store.d;
import static server.Store.i;
import static server.Store.obj;
import static server.Store.pick;
import static server.Store.s;
import static server.Store.seller;

/**
 * Readings come from Store.dayPerKw: a device's output per kW rated every 5 minutes ("s" below), scaled
 * by its "rated" kW; sensors, meters and boxes derive theirs from the same daylight curve. A device
 * is named by its collector "pn" with "devaddr" and/or "sn"; both must be in a plant of the caller.
 * Micro-inverter panels ("panels" per device) are components with id devaddr * 100 + panel.
 */
class DeviceActions {
    static final Fail NO_DEVICE = new Fail(270, "ERR_NO_DEVICE");
    static final Fail DEVICE_OFFLINE = new Fail(271, "ERR_DEVICE_OFFLINE");
    static final Fail COLLECTOR_OFFLINE = new Fail(272, "ERR_COLLECTOR_OFFLINE");
    /** Chart fields {key, title, unit} of each device family (devcode >> 8); running totals are readings only. */
    private static final Map<Integer, String[][]> FIELDS = new HashMap<>();

    static {
        String[][] pv = {{"OUTPUT_POWER", "Output power", "kW"}, {"ENERGY_TODAY", "Energy today", "kWh"}};
        FIELDS.put(0x2, pv);
        FIELDS.put(0xb, pv);
        FIELDS.put(0xc, pv);
        FIELDS.put(0xe, new String[][]{pv[0], pv[1], {"FLOW", "Flow", "m³/h"}});
        FIELDS.put(0x3, new String[][]{{"WIND_SPEED", "Wind speed", "m/s"}, {"RADIATION", "Irradiance", "W/m²"},
                {"TEMP", "Ambient temperature", "℃"}, {"BTEMP", "Panel temperature", "℃"}});
        FIELDS.put(0x4, new String[][]{{"ACTIVE_POWER", "Active power", "kW"}, {"APPARENT_POWER", "Apparent power", "kVA"}});
        FIELDS.put(0x5, new String[][]{{"STRING_CURRENT", "String current", "A"}, {"BUS_VOLTAGE", "Bus voltage", "V"}});
        FIELDS.put(0xa, new String[][]{{"SWITCH_STATE", "Switch state", ""}, {"GRID_VOLTAGE", "Grid voltage", "V"}, {"GRID_FREQUENCY", "Grid frequency", "Hz"}});
        FIELDS.put(0x9, new String[][]{{"PV_OUTPUT_POWER", "PV power", "kW"}, {"LOAD_ACTIVE_POWER", "Load power", "kW"},
                {"BATTERY_ACTIVE_POWER", "Battery power", "kW"}, {"GRID_ACTIVE_POWER", "Grid power", "kW"}});
    }

    static void register(StandInServer s) {
        s.action("queryPlantInfo", DeviceActions::queryPlantInfo);
        s.action("webQueryCollectorInfo", c -> {
            JsonObject col = collector(c), info = pick(col, "status", "alias", "pn", "datFetch", "heartBeat", "fireware", "gprsAdate", "descx", "pid");
            info.addProperty("load", devicesOf(c.store, col).size());
            JsonArray list = new JsonArray();
            list.add(info);
            return obj("collector", list);
        });
        s.action("queryCollectorDevicesStatus", c -> {
            JsonObject col = collector(c);
            JsonArray dev = new JsonArray();
            for (JsonObject d : devicesOf(c.store, col)) dev.add(pick(d, "devcode", "devaddr", "sn", "alias", "status"));
            if (dev.size() == 0) throw NO_DEVICE;
            return obj("pn", s(col, "pn"), "dev", dev);
        });
        s.action("webQueryDeviceKeyParameter", c -> {
            Reading r = new Reading(c, device(c), LocalDate.now());
            JsonObject par = new JsonObject();
            for (String key : c.need("parameter").split(",")) {
                double v = r.value(key, r.s.length - 1);
                if (!Double.isNaN(v)) par.addProperty(key.toLowerCase(Locale.ROOT), n(v));
            }
            return obj("parameter", par);
        });
        s.action("queryDeviceKeyParameterLastData", c -> {
            JsonObject dev = device(c);
            Reading r = new Reading(c, dev, LocalDate.now());
            JsonArray pars = new JsonArray();
            for (String key : c.need("parameter").split(",")) {
                String[] f = field(i(dev, "devcode"), key);
                pars.add(obj("val", n(r.value(key, r.s.length - 1)), "unit", f == null ? "" : f[2]));
            }
            return obj("pars", pars);
        });
        s.action("queryDeviceEnergyQuintetOneDay", c -> {
            Reading r = new Reading(c, device(c), LocalDate.parse(c.need("date")));
            int k = r.s.length - 1;
            return obj("outputPower", n(r.value("OUTPUT_POWER", k)), "energyToday", n(r.value("ENERGY_TODAY", k)),
                    "energyTotal", n(r.value("ENERGY_TOTAL", k)));
        });
        s.action("queryDeviceChartField", c -> {
            String[][] fields = FIELDS.get(Integer.parseInt(c.need("devcode")) >> 8);
            if (fields == null) throw NOT_FOUND_DEVICE;
            JsonArray list = new JsonArray();
            for (String[] f : fields) list.add(obj("e0", f[0], "e1", f[1], "e3", f[2]));
            return list;
        });
        s.action("queryDeviceChartFieldDetailData", DeviceActions::chartDetail);
        s.action("queryDeviceDataOneDayPaging", DeviceActions::dayPaging);
        s.action("queryCollectorMicroInverse", c -> {
            JsonObject col = collector(c);
            LocalDateTime t = c.p("date").isEmpty() ? LocalDateTime.now() : LocalDateTime.parse(c.p("date"), TIME);
            JsonArray list = new JsonArray();
            for (JsonObject dev : devicesOf(c.store, col)) {
                if (i(dev, "devcode") >> 8 != 0xb) continue;
                Reading r = new Reading(c, dev, t.toLocalDate());
                for (int panel = 1; panel <= i(dev, "panels"); panel++) {
                    list.add(obj("sn", s(dev, "sn"), "devaddr", i(dev, "devaddr"), "devcode", i(dev, "devcode"), "id", i(dev, "devaddr") * 100 + panel,
                            "date", t.withSecond(0).format(TIME), "val", n(r.panel("pv_output_power", panel, slot(t))), "name", i(dev, "devaddr") + "-" + panel));
                }
            }
            return list;
        });
        s.action("queryCollectorDeviceMicro", c -> {
            JsonObject dev = device(c);
            int panel = Integer.parseInt(c.need("id")) - i(dev, "devaddr") * 100;
            if (panel < 1 || panel > i(dev, "panels")) throw NOT_FOUND_DEVICE;
            LocalDateTime t = LocalDateTime.parse(c.need("date"), TIME);
            Reading r = new Reading(c, dev, t.toLocalDate());
            JsonArray par = new JsonArray();
            for (String[] f : new String[][]{{"pv_output_power", "W"}, {"pv_voltage", "V"}, {"pv_current", "A"}})
                par.add(obj("par", f[0], "val", n(r.panel(f[0], panel, slot(t))), "unit", f[1]));
            return obj("snid", s(dev, "sn") + "-" + panel, "par", par);
        });
        s.action("editDeviceInfo", c -> {
            c.writable();
            (c.p("devaddr").isEmpty() && c.p("sn").isEmpty() ? collector(c) : device(c)).addProperty("alias", c.p("alias"));
            return null;
        });
        s.action("delDeviceFromPlant", c -> {
            c.writable();
            c.store.rows("devices").remove(device(c));
            return null;
        });
        s.action("delCollectorFromPlant", c -> {
            c.writable();
            collector(c).addProperty("pid", 0);
            return null;
        });
        s.action("addCollectorToPlant", DeviceActions::addCollectorToPlant);
        s.action("restartCollector", c -> {
            c.writable();
            int status = i(collector(c), "status");
            return obj("ret", status == 1 ? 2 : status == 0 ? 0 : 1);
        });
        s.action("sendCmdToDevice", c -> {
            c.writable();
            if (i(collector(c), "status") == 1) throw COLLECTOR_OFFLINE;
            JsonObject dev = device(c);
            if (i(dev, "status") == 1) throw DEVICE_OFFLINE;
            return obj("dat", s(dev, "sn") + " <- " + c.need("cmd"));
        });
    }

    /** The plant with both spellings of its nominal power, as its readers differ. */
    static Object queryPlantInfo(Call c) {
        JsonObject plant = PlantDataActions.needPlant(c);
        JsonObject d = plant.deepCopy();
        d.add("nominal_power", plant.get("nominalPower"));
        return d;
    }

    /** Points of one field from sdate to edate, every "precision" minutes, as far as there are readings. */
    static Object chartDetail(Call c) {
        JsonObject dev = device(c);
        String field = c.need("field");
        boolean component = field.startsWith("pv_");
        int panel = component ? Integer.parseInt(c.need("id")) - i(dev, "devaddr") * 100 : 0;
        if (component && (panel < 1 || panel > i(dev, "panels"))) throw NOT_FOUND_DEVICE;
        int step = Math.max(1, Integer.parseInt(c.p("precision").isEmpty() ? "5" : c.p("precision")) / 5);
        LocalDateTime from = LocalDateTime.parse(c.need("sdate"), TIME), to = LocalDateTime.parse(c.need("edate"), TIME);
        JsonArray list = new JsonArray();
        for (LocalDate day = from.toLocalDate(); !day.isAfter(to.toLocalDate()); day = day.plusDays(1)) {
            Reading r = new Reading(c, dev, day);
            for (int k = 0; k < r.s.length; k += step) {
                LocalDateTime t = day.atStartOfDay().plusMinutes(5L * k);
                if (t.isBefore(from) || t.isAfter(to)) continue;
                double v = component ? r.panel(field, panel, k) : r.value(field, k);
                if (Double.isNaN(v)) throw FORMAT;
                list.add(obj("key", t.format(TIME), "val", n(v)));
            }
        }
        return list;
    }

    /** The readings of one day, pagesize records a page from 00:00, each a row of time and field values under the field titles. */
    static Object dayPaging(Call c) {
        JsonObject dev = device(c);
        LocalDate day = LocalDate.parse(c.need("date"));
        Reading r = new Reading(c, dev, day);
        int size = Math.max(1, Integer.parseInt(c.p("pagesize").isEmpty() ? "1" : c.p("pagesize")));
        int first = Integer.parseInt(c.need("page")) * size;
        String[][] fields = FIELDS.get(i(dev, "devcode") >> 8);
        if (fields == null || first < 0 || first >= r.s.length) throw NO_RECORD;
        JsonArray title = new JsonArray(), rows = new JsonArray();
        title.add(obj("title", "Time", "unit", ""));
        for (String[] f : fields) title.add(obj("title", f[1], "unit", f[2]));
        for (int k = first; k < Math.min(first + size, r.s.length); k++) {
            JsonArray row = new JsonArray();
            row.add(day.atStartOfDay().plusMinutes(5L * k).format(TIME));
            for (String[] f : fields) row.add(n(r.value(f[0], k)));
            rows.add(obj("field", row));
        }
        return obj("total", r.s.length, "title", title, "row", rows);
    }

    /**
     * Binds collector "pn" to plant "plantid", or without a plant puts it in the caller's stock (a
     * vendor or dealer). It must be in the stock of that plant's owner (or the caller) or of an
     * account above them; one elsewhere is another's.
     */
    static Object addCollectorToPlant(Call c) {
        c.writable();
        JsonObject col = c.store.find("collectors", "pn", c.need("pn"));
        if (col == null) throw AccountActions.INVALID_PN;
        JsonObject plant = c.p("plantid").isEmpty() ? null : PlantDataActions.plant(c);
        JsonObject owner = plant == null ? c.me : c.store.account(i(plant, "uid")), holder = c.store.account(i(col, "uid"));
        if (plant == null && !seller(c.me)) throw FORBIDDEN;
        if (i(col, "pid") != 0 || !(holder == owner && plant != null || c.store.under(owner, holder))) throw AccountActions.PN_REGISTERED;
        col.addProperty("uid", i(owner, "uid"));
        col.addProperty("pid", plant == null ? 0 : i(plant, "pid"));
        return null;
    }

    /** The collector "pn", in a plant of the caller. */
    static JsonObject collector(Call c) {
        JsonObject col = c.store.find("collectors", "pn", c.need("pn"));
        if (col == null) throw NOT_FOUND_COLLECTOR;
        JsonObject plant = c.store.find("plants", "pid", i(col, "pid"));
        if (plant == null || !c.store.plantsOf(c.me).contains(plant)) throw FORBIDDEN;
        return col;
    }

    static List<JsonObject> devicesOf(Store st, JsonObject col) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject dev : st.rows("devices")) if (s(dev, "pn").equals(s(col, "pn"))) list.add(dev);
        return list;
    }

    /** The device of the collector "pn" with the given "devaddr" and/or "sn". */
    static JsonObject device(Call c) {
        JsonObject col = collector(c);
        String addr = c.p("devaddr"), sn = c.p("sn");
        if (addr.isEmpty() && sn.isEmpty()) throw StandInServer.MISSING;
        for (JsonObject dev : devicesOf(c.store, col))
            if ((addr.isEmpty() || s(dev, "devaddr").equals(addr)) && (sn.isEmpty() || s(dev, "sn").equals(sn))) return dev;
        throw NOT_FOUND_DEVICE;
    }

    static String[] field(int devcode, String key) {
        String[][] fields = FIELDS.get(devcode >> 8);
        if (fields != null) for (String[] f : fields) if (f[0].equals(key)) return f;
        return null;
    }

    static int slot(LocalDateTime t) {
        return (t.getHour() * 60 + t.getMinute()) / 5;
    }

    /** One device's day: s[k] its output per kW rated in the 5 minutes from k * 5 minutes (none yet after now). */
    static class Reading {
        final JsonObject dev;
        final double[] s;
        final double rated, before;

        Reading(Call c, JsonObject dev, LocalDate day) {
            this.dev = dev;
            s = c.store.dayPerKw(dev, day);
            rated = d(dev, "rated");
            before = c.store.energy(dev, EVER, day);
        }

        /** The field's value at slot k (a slot without reading counts as no output); NaN for an unknown field. */
        double value(String key, int k) {
            double sk = k >= 0 && k < s.length ? s[k] : 0, kw = rated * sk, today = 0;
            for (int j = 0; j <= k && j < s.length; j++) today += rated * s[j] / 12;
            switch (key) {
                case "OUTPUT_POWER": case "ACTIVE_POWER": case "PV_OUTPUT_POWER": return kw;
                case "ENERGY_TODAY": return today;
                case "ENERGY_TOTAL": case "ACTIVE_ENERGY": return before + today;
                case "APPARENT_POWER": return kw / 0.95;
                case "FLOW": return d(dev, "flow") * sk;
                case "WIND_SPEED": return 1.5 + 3 * sk;
                case "RADIATION": return 1000 * sk;
                case "TEMP": return 18 + 8 * sk;
                case "BTEMP": return 18 + 25 * sk;
                case "STRING_CURRENT": return 9 * sk;
                case "BUS_VOLTAGE": return sk > 0 ? 600 + 100 * sk : 0;
                case "SWITCH_STATE": return i(dev, "status") == 1 ? 0 : 1;
                case "GRID_VOLTAGE": return 230;
                case "GRID_FREQUENCY": return 50;
                case "LOAD_ACTIVE_POWER": return 0.25 * rated;
                case "BATTERY_ACTIVE_POWER": return 0.6 * (kw - 0.25 * rated);
                case "GRID_ACTIVE_POWER": return 0.4 * (kw - 0.25 * rated);
                default: return Double.NaN;
            }
        }

        /** pv_output_power (W), pv_voltage (V) or pv_current (A) of one panel at slot k. */
        double panel(String key, int panel, int k) {
            double sk = k >= 0 && k < s.length ? s[k] : 0;
            double w = rated * 1000 / Math.max(1, i(dev, "panels")) * sk * (1 - 0.03 * (panel - 1)), v = sk > 0 ? 30 + 8 * sk : 0;
            switch (key) {
                case "pv_output_power": return w;
                case "pv_voltage": return v;
                case "pv_current": return v > 0 ? w / v : 0;
                default: return Double.NaN;
            }
        }
    }
}
