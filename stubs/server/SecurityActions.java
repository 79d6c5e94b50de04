// Stand-in for the app's backend: account security (password, bound phone), an owner's viewer accounts and web-portal logins by QR code.
package server;

import com.google.gson.JsonObject;
import server.StandInServer.Call;
import server.StandInServer.Fail;

import java.util.ArrayList;
import java.util.List;

import static server.StandInServer.FORBIDDEN;
import static server.StandInServer.FORMAT;
import static server.StandInServer.PASSWORD;
import static server.Store.b;
import static server.Store.i;
import static server.Store.obj;
import static server.Store.pick;
import static server.Store.s;

/** Passwords travel and are kept as sha1hex. A web login is a row of "qrLogins" (key, status "wait") the portal made for its QR code. */
class SecurityActions {
    static final Fail QRCODE_EXPIRED = new Fail(530, "ERR_QRCODE_EXPIRED");

    static void register(StandInServer s) {
        s.action("editPwd", c -> {
            if (b(c.me, "demo")) throw FORBIDDEN;
            if (!c.need("pwd").equals(s(c.me, "pwd"))) throw PASSWORD;
            c.me.addProperty("pwd", sha1hex(c, "npwd"));
            return null;
        });
        s.action("editUsrBindMobile", c -> {
            if (b(c.me, "demo")) throw FORBIDDEN;
            if (!c.need("mobile").matches("\\+?[0-9]{6,32}")) throw FORMAT;
            c.me.addProperty("mobile", c.p("mobile"));
            c.me.addProperty("bindMobile", true);
            return null;
        });
        s.action("queryAccountViewers", c -> {
            JsonObject me = owner(c);
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject a : c.store.rows("accounts")) if (isViewerOf(a, me)) rows.add(pick(a, "uid", "usr", "qname", "time"));
            return obj("total", rows.size(), "account", rows);
        });
        s.action("addAccountViewer", c -> {
            JsonObject me = owner(c);
            String usr = c.need("usr"), pwd = sha1hex(c, "pwd");
            if (c.store.find("accounts", "usr", usr) != null) throw AccountActions.USR_EXISTED;
            c.store.addAccount(usr, pwd, 5, i(me, "uid"), "", "", false);
            return null;
        });
        s.action("delAccountViewer", c -> {
            JsonObject a = c.store.account(c.need("uid"));
            if (!isViewerOf(a, owner(c))) throw FORBIDDEN;
            c.store.rows("accounts").remove(a);
            c.store.sessions.values().removeIf(session -> i(session, "uid") == i(a, "uid"));
            return null;
        });
        s.action("confirmQrCodeLogin", c -> {
            JsonObject q = waiting(c);
            q.addProperty("status", "confirmed");
            q.add("session", c.store.session(c.me));
            return null;
        });
        s.action("cancelQrCodeLogin", c -> {
            waiting(c).addProperty("status", "cancelled");
            return null;
        });
    }

    static String sha1hex(Call c, String k) {
        if (!c.need(k).matches("[0-9a-f]{40}")) throw FORMAT;
        return c.p(k);
    }

    /** The caller, who must be a plant owner other than the demo. */
    private static JsonObject owner(Call c) {
        if (i(c.me, "role") != 0 || b(c.me, "demo")) throw FORBIDDEN;
        return c.me;
    }

    private static boolean isViewerOf(JsonObject a, JsonObject owner) {
        return a != null && i(a, "role") == 5 && i(a, "parent") == i(owner, "uid");
    }

    private static JsonObject waiting(Call c) {
        JsonObject q = c.store.find("qrLogins", "key", c.need("key"));
        if (q == null || !"wait".equals(s(q, "status"))) throw QRCODE_EXPIRED;
        return q;
    }
}
