// Stand-in for the app's backend: the overview of all the caller's plants, the plant lists and counts, and the push switches.
package server;

import com.google.gson.JsonObject;
import server.StandInServer.Call;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import static server.PlantDataActions.NOT_FOUND_PLANT;
import static server.PlantDataActions.n;
import static server.PlantDataActions.paged;
import static server.PlantDataActions.plant;
import static server.PlantDataActions.sum;
import static server.Store.d;
import static server.Store.i;
import static server.Store.obj;
import static server.Store.pick;
import static server.Store.s;

/** The caller's plants are Store.plantsOf: an owner's, its sub-accounts' owner's, or those below a vendor or dealer. */
class OwnerActions {
    static void register(StandInServer s) {
        s.action("queryPlantsActiveOuputPowerCurrent", c -> obj("outputPower", n(PlantDataActions.power(c.store, mine(c)))));
        s.action("queryPlantsNominalPower", c -> {
            double p = 0;
            for (JsonObject plant : mine(c)) p += d(plant, "nominalPower");
            return obj("nominalPower", n(p));
        });
        s.action("queryPlatnsCountViewWp", c -> {
            int[] n = byStatus(mine(c));
            return obj("normalCount", n[0], "warningCount", n[4] + n[7], "offCount", n[1]);
        });
        s.action("queryPlantsProfitStatistic", c -> profit(c, ""));
        s.action("queryPlantsProfitStatisticOneDay", c -> profit(c, c.need("date")));
        s.action("queryPlantsProfitStatisticMonth", c -> profit(c, c.need("date")));
        s.action("queryPlantsProfitStatisticYear", c -> profit(c, c.need("date")));
        s.action("queryPlantsEnergysWp", c -> obj("pump_today", n(sum(c.store, mine(c), c.p("date"), true)), "pump_total", n(sum(c.store, mine(c), "", true))));
        s.action("queryPlantsPowersDayWp", c -> PlantDataActions.dayWp(c, mine(c)));
        for (String p : new String[]{"Month", "Year", "All"}) s.action("queryPlantsPowers" + p + "Wp", c -> PlantDataActions.barsWp(c, mine(c)));
        s.action("queryPlantsWarningCount", c -> obj("count", PlantDataActions.alarms(c, mine(c)).size()));
        s.action("queryPlantCount", c -> obj("count", mine(c).size()));
        s.action("queryDeviceCount", c -> obj("count", PlantDataActions.devices(c.store, mine(c)).size()));
        s.action("webQueryPlants", OwnerActions::webQueryPlants);
        s.action("queryPlants", c -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject p : mine(c)) rows.add(pick(p, "pid", "uid", "name", "status", "nominalPower", "designCompany", "picBig", "picSmall", "install", "address", "profit"));
            return paged(c, "plant", rows);
        });
        s.action("delPlant", OwnerActions::delPlant);
        s.action("editUsrMessageTokenOpen", c -> {
            c.me.addProperty("pushOpen", Boolean.parseBoolean(c.need("open")));
            return null;
        });
        s.action("webDelUsrMessageToken", c -> {
            c.need("deviceToken");
            return null;
        });
    }

    static List<JsonObject> mine(Call c) {
        return c.store.plantsOf(c.me);
    }

    /** Plants per status (0 normal, 1 offline, 4 fault, 7 attention). */
    static int[] byStatus(List<JsonObject> plants) {
        int[] n = new int[8];
        for (JsonObject p : plants) n[i(p, "status")]++;
        return n;
    }

    /** Energy, income (energy × each plant's unitProfit) and CO2 saved (energy × its co2 factor) of the period. */
    private static Object profit(Call c, String date) {
        double e = 0, money = 0, co2 = 0;
        for (JsonObject p : mine(c)) {
            double k = sum(c.store, Collections.singletonList(p), date, false);
            JsonObject f = p.getAsJsonObject("profit");
            e += k;
            money += k * d(f, "unitProfit");
            co2 += k * d(f, "co2");
        }
        return obj("energy", n(e), "profit", n(money), "co2", n(co2));
    }

    /** The caller's plants by status and name, sorted by "orderBy" (by name without one), one page, each with today's figures; err 260 when none. */
    static Object webQueryPlants(Call c) {
        String name = c.p("plantName").toLowerCase(Locale.ROOT), today = LocalDate.now().toString();
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject p : mine(c)) {
            if (!c.p("status").isEmpty() && !s(p, "status").equals(c.p("status")) || !s(p, "name").toLowerCase(Locale.ROOT).contains(name)) continue;
            List<JsonObject> one = Collections.singletonList(p);
            JsonObject row = pick(p, "pid", "uid", "name", "status", "nominalPower", "picSmall", "picBig", "install", "address", "profit");
            row.addProperty("energy", n(sum(c.store, one, today, false)));
            row.addProperty("energyTotal", n(sum(c.store, one, "", false)));
            row.addProperty("outputPower", n(PlantDataActions.power(c.store, one)));
            row.addProperty("pumpToday", n(sum(c.store, one, today, true)));
            row.addProperty("pumpTotal", n(sum(c.store, one, "", true)));
            rows.add(row);
        }
        if (rows.isEmpty()) throw NOT_FOUND_PLANT;
        String by = c.p("orderBy").isEmpty() ? "ascPlantName" : c.p("orderBy");
        Comparator<JsonObject> o = by.endsWith("PlantName") ? Comparator.comparing(r -> s(r, "name").toLowerCase(Locale.ROOT))
                : by.endsWith("Install") ? Comparator.comparing(r -> s(r, "install"))
                : by.endsWith("NominalPower") ? Comparator.comparingDouble(r -> d(r, "nominalPower")) : Comparator.comparingInt(r -> i(r, "pid"));
        rows.sort(by.startsWith("desc") ? o.reversed() : o);
        return paged(c, "plant", rows);
    }

    /** Removes the plant; its collectors stay with the owner, out of any plant. */
    static Object delPlant(Call c) {
        JsonObject p = plant(c);
        c.writable();
        c.store.rows("plants").remove(p);
        for (JsonObject col : c.store.rows("collectors")) if (i(col, "pid") == i(p, "pid")) col.addProperty("pid", 0);
        c.store.rows("cameras").removeIf(cam -> i(cam, "pid") == i(p, "pid"));
        return null;
    }
}
