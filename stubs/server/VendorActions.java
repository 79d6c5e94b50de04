// Stand-in for the app's backend: a vendor's or dealer's counts, devices, collectors, accounts and groups (and their edits), alarm and user statistics, and the guide message.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import server.StandInServer.Call;
import server.StandInServer.Fail;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import static server.OwnerActions.byStatus;
import static server.OwnerActions.mine;
import static server.PlantDataActions.NO_RECORD;
import static server.PlantDataActions.devices;
import static server.PlantDataActions.family;
import static server.PlantDataActions.order;
import static server.PlantDataActions.paged;
import static server.PlantEditActions.DUPLICATE;
import static server.StandInServer.FORBIDDEN;
import static server.StandInServer.MISSING;
import static server.Store.TIME;
import static server.Store.i;
import static server.Store.obj;
import static server.Store.pick;
import static server.Store.s;
import static server.Store.seller;

/**
 * The caller's accounts are the dealers (role 2) and owners (role 0) below it; its groups the
 * "groups" rows it holds ("uid"), an account's group its "groupid" (0: none). A user is active on
 * a day it logged in ("logins" rows, added by auth).
 */
class VendorActions {
    static final Fail NOT_EMPTY = new Fail(265, "ERR_ACCOUNT_NOT_EMPTY");
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd"), MONTH = DateTimeFormatter.ofPattern("yyyyMM");

    static void register(StandInServer s) {
        s.action("webQueryPlantsCountView", c -> {
            List<JsonObject> plants = mine(c);
            int[] n = byStatus(plants);
            return obj("total", plants.size(), "normalCount", n[0], "warningCount", n[4], "attention", n[7], "offCount", n[1]);
        });
        s.action("webQueryWarningDeviceCountView", c -> {
            int[] n = new int[7];
            List<JsonObject> devs = devices(c.store, mine(c));
            for (JsonObject dev : devs) n[i(dev, "status")]++;
            return obj("total", devs.size(), "normalCount", n[0], "offCount", n[1], "faultCount", n[2], "standby", n[3], "warningCount", n[4]);
        });
        s.action("webQueryDeviceInfo", VendorActions::webQueryDeviceInfo);
        s.action("webQueryCollectors", VendorActions::webQueryCollectors);
        s.action("queryAccountNoGroup", c -> accounts(c, "account", a -> i(a, "groupid") == 0 && s(a, "role").equals(c.need("role"))));
        s.action("queryDists", c -> accounts(c, "dist", a -> i(a, "role") == 2 && named(c, a)));
        s.action("queryPlantOwners", c -> accounts(c, "plantOwner", a -> i(a, "role") == 0 && named(c, a)));
        s.action("webQueryAccounts", c -> accounts(c, "account", a -> named(c, a)));
        s.action("queryAccountFromGroup", c -> accounts(c, "account", a -> s(a, "groupid").equals(c.need("id"))));
        s.action("queryAccountGroup", c -> {
            JsonArray a = new JsonArray();
            List<JsonObject> below = below(c);
            for (JsonObject g : groups(c)) {
                int members = 0;
                for (JsonObject acc : below) if (i(acc, "groupid") == i(g, "id")) members++;
                a.add(obj("id", s(g, "id"), "name", s(g, "name"), "memberCount", members));
            }
            return obj("group", a);
        });
        s.action("addAccountGroup", c -> {
            String name = c.need("groupName").trim();
            if (name.isEmpty()) throw MISSING;
            for (JsonObject g : groups(c)) if (s(g, "name").equals(name)) throw DUPLICATE;
            c.store.rows("groups").add(obj("id", c.store.nextId("groups", "id"), "uid", i(c.me, "uid"), "name", name));
            return null;
        });
        s.action("editAccountGroup", c -> {
            JsonObject group = group(c);
            String name = c.need("groupName").trim();
            if (name.isEmpty()) throw MISSING;
            for (JsonObject g : groups(c)) if (g != group && s(g, "name").equals(name)) throw DUPLICATE;
            group.addProperty("name", name);
            return null;
        });
        s.action("delAccountGroup", c -> {
            JsonObject group = group(c);
            c.store.rows("groups").remove(group);
            for (JsonObject a : below(c)) if (i(a, "groupid") == i(group, "id")) a.addProperty("groupid", 0);
            return null;
        });
        s.action("moveAccountToGroup", c -> {
            int id = c.need("id").equals("0") ? 0 : i(group(c), "id");
            for (JsonObject a : listed(c)) a.addProperty("groupid", id);
            return null;
        });
        s.action("editAccountEnable", c -> {
            for (JsonObject a : listed(c)) a.addProperty("enable", Boolean.parseBoolean(c.need("enable")));
            return null;
        });
        s.action("addDist", c -> addAccount(c, 2));
        s.action("addPlantOwner", c -> addAccount(c, 0));
        s.action("delAccount", c -> {
            List<JsonObject> accounts = listed(c);
            for (JsonObject a : accounts) {
                if (!c.store.plantsOf(a).isEmpty()) throw NOT_EMPTY;
                for (JsonObject sub : c.store.rows("accounts")) if (i(sub, "parent") == i(a, "uid")) throw NOT_EMPTY;
            }
            c.store.rows("accounts").removeAll(accounts);
            return null;
        });
        s.action("queryPlantsWarningCountRank", VendorActions::rank);
        s.action("queryPlantsWarningCountMonthPerDay", c -> obj("perday", alarmsPer(c, "yyyy-MM-dd")));
        s.action("queryPlantsWarningCountYearPerMonth", c -> obj("permonth", alarmsPer(c, "yyyy-MM")));
        s.action("queryPlantsWarningCountTotalPerYear", c -> obj("permonth", alarmsPer(c, "yyyy")));
        s.action("queryUsrCurrMonthLoginTrend", VendorActions::loginTrend);
        s.action("queryUsrActiveTrend", VendorActions::activeTrend);
        s.action("queryUsrInactiveTrend", VendorActions::inactiveTrend);
        s.action("operationsQueryUsrCountDay", c -> {
            String today = LocalDate.now().toString();
            int reg = 0;
            for (JsonObject a : below(c)) if (s(a, "time").startsWith(today)) reg++;
            return obj("regCount", reg, "visitCount", active(c, LocalDate.now(), LocalDate.now().plusDays(1), 1));
        });
        s.action("operationsQueryUsrGrowthPerDay", c -> {
            JsonArray a = new JsonArray();
            LocalDate to = LocalDate.parse(c.need("edate").substring(0, 10));
            List<JsonObject> below = below(c);
            for (LocalDate d = LocalDate.parse(c.need("sdate").substring(0, 10)); !d.isAfter(to); d = d.plusDays(1)) {
                int n = 0;
                for (JsonObject acc : below) if (s(acc, "time").startsWith(d.toString())) n++;
                a.add(obj("ts", d.atStartOfDay().format(TIME), "val", n));
            }
            return obj("growth", a);
        });
        s.openAction("getTask", c -> {
            for (JsonObject t : c.store.rows("tasks"))
                if (s(t, "client").equals(c.p("client")) && s(t, "language").equals(c.p("client_language"))) return t;
            throw NO_RECORD;
        });
    }

    /** Dealers and owners below the caller. */
    private static List<JsonObject> below(Call c) {
        List<JsonObject> r = new ArrayList<>();
        for (JsonObject a : c.store.rows("accounts")) if ((i(a, "role") == 0 || i(a, "role") == 2) && c.store.under(a, c.me)) r.add(a);
        return r;
    }

    private static boolean named(Call c, JsonObject a) {
        return s(a, "usr").toLowerCase(Locale.ROOT).contains(c.p("usr").toLowerCase(Locale.ROOT));
    }

    private static List<JsonObject> groups(Call c) {
        List<JsonObject> r = new ArrayList<>();
        for (JsonObject g : c.store.rows("groups")) if (i(g, "uid") == i(c.me, "uid")) r.add(g);
        return r;
    }

    /** The caller's group "id". */
    private static JsonObject group(Call c) {
        for (JsonObject g : groups(c)) if (s(g, "id").equals(c.need("id"))) return g;
        throw FORBIDDEN;
    }

    /** The accounts "uid" (comma-separated), all below the caller. */
    private static List<JsonObject> listed(Call c) {
        List<JsonObject> r = new ArrayList<>(), below = below(c);
        for (String uid : c.need("uid").split(",")) {
            JsonObject a = c.store.account(uid.trim());
            if (a == null || !below.contains(a)) throw FORBIDDEN;
            r.add(a);
        }
        return r;
    }

    /** A new dealer (role 2, with a vcode) or owner (role 0) below a vendor or dealer; pwd is sha1hex of the password. */
    private static Object addAccount(Call c, int role) {
        String usr = c.need("usr").trim(), pwd = c.need("pwd");
        if (!seller(c.me)) throw FORBIDDEN;
        SecurityActions.sha1hex(c, "pwd");
        if (c.store.find("accounts", "usr", usr) != null) throw AccountActions.USR_EXISTED;
        JsonObject a = c.store.addAccount(usr, pwd, role, i(c.me, "uid"), c.p("mobile"), c.p("email"), true);
        if (role == 2) {
            JsonArray vcode = new JsonArray();
            vcode.add("D" + (2000 + i(a, "uid")));
            a.add("vcode", vcode);
        }
        return null;
    }

    /** The accounts below the caller that pass, by user name, one page of account objects (a dealer's with its vcodes). */
    private static Object accounts(Call c, String key, Predicate<JsonObject> keep) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject a : below(c)) {
            if (!keep.test(a)) continue;
            JsonObject row = pick(a, "uid", "usr", "qname", "enable", "role", "groupid", "mobile", "email", "desc", "photo");
            JsonObject g = c.store.find("groups", "id", i(a, "groupid"));
            row.addProperty("group", g == null || i(a, "groupid") == 0 ? "" : s(g, "name"));
            if (i(a, "role") == 2) row.add("dist", pick(a, "vcode"));
            rows.add(row);
        }
        rows.sort(order("asc", r -> s(r, "usr").toLowerCase(Locale.ROOT)));
        return paged(c, key, rows);
    }

    /** Devices below the caller of a type, by status and collector pn or owner name, one page. */
    static Object webQueryDeviceInfo(Call c) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject dev : devices(c.store, mine(c))) {
            JsonObject p = c.store.plantOf(dev), owner = c.store.account(i(p, "uid"));
            if (!family(dev, c.p("devtype")) || !c.p("status").isEmpty() && !s(dev, "status").equals(c.p("status"))
                    || !s(dev, "pn").contains(c.p("pn")) || !named(c, owner)) continue;
            JsonObject row = pick(dev, "pn", "sn", "alias", "status", "devaddr", "devcode");
            row.addProperty("usr", s(owner, "usr"));
            row.addProperty("plant", s(p, "name"));
            row.addProperty("pid", i(p, "pid"));
            row.addProperty("uid", i(p, "uid"));
            rows.add(row);
        }
        return paged(c, "device", rows);
    }

    /**
     * Collectors in the caller's plants, and in stock with the caller or an account below it, by
     * pn, holder's name, alias and status (0 online, 1 offline: anything but online), one page.
     */
    static Object webQueryCollectors(Call c) {
        List<JsonObject> rows = new ArrayList<>(), plants = mine(c);
        for (JsonObject col : c.store.rows("collectors")) {
            JsonObject p = c.store.find("plants", "pid", i(col, "pid")), holder = c.store.account(i(col, "uid"));
            boolean online = i(col, "status") == 0;
            if (p != null ? !plants.contains(p) : holder != c.me && !c.store.under(holder, c.me)) continue;
            if (!s(col, "pn").contains(c.p("pn")) || !named(c, holder)
                    || !s(col, "alias").toLowerCase(Locale.ROOT).contains(c.p("alias").toLowerCase(Locale.ROOT))
                    || c.p("status").equals("0") && !online || c.p("status").equals("1") && online) continue;
            JsonObject row = pick(col, "pn", "uid", "pid", "alias", "status", "fireware", "descx");
            row.addProperty("usr", s(holder, "usr"));
            row.addProperty("plant", p == null ? "" : s(p, "name"));
            rows.add(row);
        }
        return paged(c, "collector", rows);
    }

    /** The "top" devices with the most alarms this month. */
    static Object rank(Call c) {
        String from = LocalDate.now().withDayOfMonth(1).atStartOfDay().format(TIME);
        Map<String, Integer> count = new HashMap<>();
        for (JsonObject al : PlantDataActions.alarms(c, mine(c))) if (s(al, "time").compareTo(from) >= 0) count.merge(s(al, "sn"), 1, Integer::sum);
        List<JsonObject> rows = new ArrayList<>();
        for (Map.Entry<String, Integer> e : count.entrySet()) {
            JsonObject dev = c.store.find("devices", "sn", e.getKey());
            rows.add(obj("pn", s(dev, "pn"), "sn", e.getKey(), "count", e.getValue(), "pid", i(c.store.plantOf(dev), "pid")));
        }
        rows.sort((a, b) -> i(b, "count") != i(a, "count") ? i(b, "count") - i(a, "count") : s(a, "sn").compareTo(s(b, "sn")));
        JsonArray a = new JsonArray();
        int top = c.p("top").isEmpty() ? 5 : Integer.parseInt(c.p("top"));
        for (int k = 0; k < Math.min(top, rows.size()); k++) a.add(rows.get(k));
        return obj("rank", a);
    }

    /**
     * Alarms of "level" per day of this month (pattern yyyy-MM-dd), per month of this year
     * (yyyy-MM) or per year since the first alarm (yyyy), none past today, as [{ts, val}].
     */
    private static JsonArray alarmsPer(Call c, String pattern) {
        List<JsonObject> alarms = PlantDataActions.alarms(c, mine(c));
        alarms.removeIf(al -> !c.p("level").isEmpty() && !s(al, "level").equals(c.p("level")));
        LocalDate today = LocalDate.now(), d = pattern.length() == 10 ? today.withDayOfMonth(1) : today.withDayOfYear(1);
        for (JsonObject al : alarms) if (pattern.length() == 4 && s(al, "time").compareTo(d.toString()) < 0) d = LocalDate.parse(s(al, "time").substring(0, 4) + "-01-01");
        JsonArray a = new JsonArray();
        DateTimeFormatter f = DateTimeFormatter.ofPattern(pattern);
        for (; !d.isAfter(today); d = pattern.length() == 10 ? d.plusDays(1) : pattern.length() == 7 ? d.plusMonths(1) : d.plusYears(1)) {
            int count = 0;
            for (JsonObject al : alarms) if (s(al, "time").startsWith(d.format(f))) count++;
            a.add(obj("ts", d.atStartOfDay().format(TIME), "val", count));
        }
        return a;
    }

    /** Users below the caller that logged in on at least 'days' distinct days in [from, to). */
    private static int active(Call c, LocalDate from, LocalDate to, int days) {
        Map<Integer, Set<String>> seen = new HashMap<>();
        List<JsonObject> below = below(c);
        for (JsonObject l : c.store.rows("logins")) {
            String day = s(l, "time").substring(0, 10);
            JsonObject a = c.store.account(i(l, "uid"));
            if (day.compareTo(from.toString()) >= 0 && day.compareTo(to.toString()) < 0 && below.contains(a)) seen.computeIfAbsent(i(l, "uid"), k -> new HashSet<>()).add(day);
        }
        int n = 0;
        for (Set<String> s : seen.values()) if (s.size() >= days) n++;
        return n;
    }

    /** Users logged in each day of this month: todayLoginCount, loginDayTrend [{x: yyyyMMdd, y}]. */
    static Object loginTrend(Call c) {
        JsonArray a = new JsonArray();
        LocalDate today = LocalDate.now();
        for (LocalDate d = today.withDayOfMonth(1); !d.isAfter(today); d = d.plusDays(1)) a.add(obj("x", d.format(DAY), "y", active(c, d, d.plusDays(1), 1)));
        return obj("todayLoginCount", active(c, today, today.plusDays(1), 1), "loginDayTrend", a);
    }

    /** For each of the last 8 weeks (x: its first day, MM-dd), the users active on at least 1, 3 and 7 of its days. */
    static Object activeTrend(Call c) {
        JsonObject r = new JsonObject();
        for (int days : new int[]{1, 3, 7}) {
            JsonArray a = new JsonArray();
            for (int w = 7; w >= 0; w--) {
                LocalDate to = LocalDate.now().plusDays(1).minusWeeks(w), from = to.minusDays(7);
                a.add(obj("x", from.format(DateTimeFormatter.ofPattern("MM-dd")), "y", active(c, from, to, days)));
            }
            r.add("active" + days + "dWeekTrend", a);
        }
        return r;
    }

    /** At the end of each of the last 6 months (x: yyyyMM), the users then registered who had not logged in for 1, 2 and 3 months. */
    static Object inactiveTrend(Call c) {
        JsonObject r = new JsonObject();
        List<JsonObject> below = below(c);
        for (int months = 1; months <= 3; months++) {
            JsonArray a = new JsonArray();
            for (int m = 5; m >= 0; m--) {
                LocalDate end = LocalDate.now().withDayOfMonth(1).minusMonths(m - 1L);
                if (end.isAfter(LocalDate.now())) end = LocalDate.now().plusDays(1);
                int n = 0;
                for (JsonObject acc : below) {
                    if (s(acc, "time").compareTo(end.toString()) >= 0) continue;
                    boolean seen = false;
                    for (JsonObject l : c.store.rows("logins")) {
                        String t = s(l, "time");
                        seen |= i(l, "uid") == i(acc, "uid") && t.compareTo(end.minusMonths(months).toString()) >= 0 && t.compareTo(end.toString()) < 0;
                    }
                    if (!seen) n++;
                }
                a.add(obj("x", end.minusDays(1).format(MONTH), "y", n));
            }
            r.add("inactive" + months + "monthTrend", a);
        }
        return r;
    }
}
