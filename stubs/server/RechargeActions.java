// Stand-in for the app's backend: GPRS data card recharge (tariff packages, the caller's GPRS collectors, orders and their history).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import server.StandInServer.Call;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static server.PlantDataActions.NO_RECORD;
import static server.StandInServer.FORMAT;
import static server.Store.TIME;
import static server.Store.d;
import static server.Store.i;
import static server.Store.obj;
import static server.Store.pick;
import static server.Store.s;

/**
 * A GPRS collector is one with a data "card". An order (row of "orders") is created unpaid: the
 * payment is WeChat's, which this stand-in does not reach, so no order becomes paid here. Its
 * amount is the package's sellPrice times the number of collectors.
 */
class RechargeActions {
    static final String APP_ID = "WECHAT_APP_ID_PLACEHOLDER", MERCHANT = "MERCHANT_ID_PLACEHOLDER", API_KEY = "API_KEY_PLACEHOLDER";

    static void register(StandInServer s) {
        s.action("queryGprsTariffPackages", c -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject t : c.store.rows("tariffs")) list.add(pick(t, "number", "desc", "sellPrice"));
            return obj("package", list);
        });
        s.action("queryGprsRechargeCollectors", c -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject col : gprsCollectors(c)) {
                list.add(obj("pn", s(col, "pn"), "alias", s(col, "alias"), "expire", s(col.getAsJsonObject("card"), "expire")));
            }
            return obj("collector", list);
        });
        s.action("gprsRechargeClientNew", RechargeActions::recharge);
        s.action("queryGprsRechargeQrCodeOrderHistory", c -> {
            List<JsonObject> mine = new ArrayList<>();
            for (JsonObject o : c.store.rows("orders")) if (i(o, "uid") == i(c.me, "uid")) mine.add(0, o);
            int size = c.p.containsKey("pagesize") ? Integer.parseInt(c.p("pagesize")) : 10, from = Integer.parseInt(c.p("page")) * size;
            if (mine.isEmpty() || from >= mine.size()) throw NO_RECORD;
            List<JsonObject> page = new ArrayList<>();
            for (JsonObject o : mine.subList(from, Math.min(from + size, mine.size()))) {
                page.add(pick(o, "id", "time", "tariffPackage", "pn", "count", "amount", "paid"));
            }
            return obj("total", mine.size(), "order", page);
        });
    }

    static Object recharge(Call c) {
        c.writable();
        JsonObject tariff = c.store.find("tariffs", "number", c.need("tariffPackage"));
        if (tariff == null || Integer.parseInt(c.need("channel")) != 0) throw FORMAT;
        List<JsonObject> mine = gprsCollectors(c);
        JsonArray pns = new JsonArray();
        for (String pn : c.need("pn").split(",")) {
            JsonObject col = c.store.find("collectors", "pn", pn);
            if (!mine.contains(col)) throw AccountActions.INVALID_PN;
            pns.add(pn);
        }
        int id = c.store.nextId("orders", "id");
        String now = LocalDateTime.now().format(TIME);
        c.store.rows("orders").add(obj("id", id, "uid", i(c.me, "uid"), "pn", pns, "tariffPackage", s(tariff, "number"), "count", pns.size(),
                "amount", pns.size() * d(tariff, "sellPrice"), "channel", 0, "paid", false, "time", now));
        Map<String, String> pay = new TreeMap<>();
        pay.put("appid", APP_ID);
        pay.put("partnerid", MERCHANT);
        // The prepayid is made up locally here, unlike WeChat Pay, where the server gets it from
        // WeChat's unified-order API, so the app's payment SDK cannot complete a real payment with
        // it.
        pay.put("prepayid", "wx" + id + Store.hex(8));
        pay.put("package", "Sign=WXPay");
        pay.put("noncestr", Store.hex(16));
        pay.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        StringBuilder signed = new StringBuilder();
        for (Map.Entry<String, String> e : pay.entrySet()) signed.append(e.getKey()).append('=').append(e.getValue()).append('&');
        pay.put("sign", StandInServer.md5(signed + "key=" + API_KEY).toUpperCase());
        return obj("orderId", id, "recharge", Store.GSON.toJson(pay));
    }

    /** The collectors with a data card in the caller's plants. */
    private static List<JsonObject> gprsCollectors(Call c) {
        List<JsonObject> list = PlantDataActions.collectors(c.store, c.store.plantsOf(c.me));
        list.removeIf(col -> !col.has("card"));
        return list;
    }
}
