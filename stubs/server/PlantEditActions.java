// Stand-in for the app's backend: adding a plant and editing its fields (address, pictures, profit...).
package server;

import com.google.gson.JsonObject;
import server.StandInServer.Call;
import server.StandInServer.Fail;

import java.time.LocalDate;

import static server.StandInServer.FORBIDDEN;
import static server.StandInServer.FORMAT;
import static server.Store.i;
import static server.Store.obj;
import static server.Store.s;

/**
 * A plant belongs to an owner (a group account adds for its owner). Parameters "address.x" and
 * "profit.x" are fields of the plant's address and profit objects. A new plant has no collector
 * yet, so it is offline (status 1).
 */
class PlantEditActions {
    static final Fail DUPLICATE = new Fail(264, "ERR_DUPLICATE_OPER");
    static final int ADDRESS_MAX = 100;
    private static final String[] TEXTS = {"name", "designCompany", "install", "picBig", "picSmall", "address.country",
            "address.province", "address.city", "address.county", "address.town", "address.village", "address.address", "profit.currency"};
    private static final String[] NUMBERS = {"nominalPower", "address.lon", "address.lat", "address.timezone",
            "profit.unitProfit", "profit.coal", "profit.co2", "profit.so2"};

    static void register(StandInServer s) {
        s.action("addPlant", PlantEditActions::addPlant);
        s.action("editPlant", PlantEditActions::editPlant);
    }

    static Object addPlant(Call c) {
        JsonObject owner = i(c.me, "role") == 3 ? c.store.account(i(c.me, "parent")) : c.me;
        c.writable();
        if (i(owner, "role") != 0) throw FORBIDDEN;
        JsonObject p = obj("pid", c.store.nextId("plants", "pid"), "uid", i(owner, "uid"), "status", 1, "name", c.need("name"),
                "nominalPower", 0, "designCompany", "", "install", LocalDate.now().toString(), "picBig", "", "picSmall", "",
                "address", obj("country", "", "province", "", "city", "", "county", "", "town", "", "village", "", "address", "",
                        "lon", 0, "lat", 0, "timezone", 28800),
                "profit", obj("currency", "", "unitProfit", 0, "coal", 0, "co2", 0, "so2", 0));
        set(c, owner, p);
        c.store.rows("plants").add(p);
        return obj("pid", i(p, "pid"));
    }

    static Object editPlant(Call c) {
        JsonObject p = PlantDataActions.needPlant(c);
        c.writable();
        set(c, c.store.account(i(p, "uid")), p);
        return null;
    }

    /** Checks every given field, then writes them all: a name the owner's other plants use, a date that isn't one, or an overlong address fail. */
    private static void set(Call c, JsonObject owner, JsonObject plant) {
        String name = c.p("name");
        for (JsonObject other : c.store.plantsOf(owner)) {
            if (other != plant && c.p.containsKey("name") && s(other, "name").equals(name)) throw DUPLICATE;
        }
        if (c.p("address.address").length() > ADDRESS_MAX) throw FORMAT;
        if (c.p.containsKey("install")) LocalDate.parse(c.p("install"));
        for (String k : NUMBERS) if (c.p.containsKey(k)) Double.parseDouble(c.p(k));
        for (String k : TEXTS) if (c.p.containsKey(k)) target(plant, k).addProperty(field(k), c.p(k));
        for (String k : NUMBERS) if (c.p.containsKey(k)) target(plant, k).addProperty(field(k), Double.parseDouble(c.p(k)));
    }

    private static JsonObject target(JsonObject plant, String key) {
        int dot = key.indexOf('.');
        return dot < 0 ? plant : plant.getAsJsonObject(key.substring(0, dot));
    }

    private static String field(String key) {
        return key.substring(key.indexOf('.') + 1);
    }
}
