// Stand-in for the app's backend: the account and session actions (login, register, password recovery, profile, avatar upload, browse permission).
package server;

import com.google.gson.JsonObject;
import server.StandInServer.Call;
import server.StandInServer.Fail;

import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;

import static server.StandInServer.FORBIDDEN;
import static server.StandInServer.FORMAT;
import static server.StandInServer.PASSWORD;
import static server.StandInServer.sha1;
import static server.Store.TIME;
import static server.Store.b;
import static server.Store.i;
import static server.Store.obj;
import static server.Store.pick;
import static server.Store.s;
import static server.Store.seller;

class AccountActions {
    static final Fail INVALID_PN = new Fail(259, "ERR_INVALID_PN");
    static final Fail USR_EXISTED = new Fail(519, "ERR_USR_EXISTED");
    static final Fail PN_REGISTERED = new Fail(520, "ERR_PN_REGISTER");
    static final Fail USR_NOT_EXIST = new Fail(521, "ERR_USR_NOT_EXIST");
    static final Fail CONTACT_MISMATCH = new Fail(523, "ERR_CONTACT_MISMATCH");

    static void register(StandInServer s) {
        s.openAction("auth", AccountActions::auth);
        s.openAction("reg", AccountActions::reg);
        s.openAction("forgetPwd", AccountActions::forgetPwd);
        s.action("queryAccountInfo", AccountActions::queryAccountInfo);
        s.action("editAccount", AccountActions::editAccount);
        s.action("uploadImg", AccountActions::uploadImg);
        s.action("applyBrowsePermission", AccountActions::applyBrowsePermission);
        s.action("webQueryUsrMessageOpenStatus", c -> obj("uid", i(c.me, "uid"), "open", b(c.me, "pushOpen")));
        s.action("queryUsrBindMobileStatus", c -> {
            if (b(c.me, "demo")) throw FORBIDDEN;
            return obj("status", b(c.me, "bindMobile"), "mobile", s(c.me, "mobile"));
        });
        s.path("/img/", c -> c.store.files.get(c.path.substring(5)));
    }

    static Object auth(Call c) {
        JsonObject a = c.store.find("accounts", "usr", c.need("usr"));
        if (a == null || !c.signed(s(a, "pwd"))) throw PASSWORD;
        if (a.has("enable") && !b(a, "enable")) throw FORBIDDEN;
        c.store.rows("logins").add(obj("uid", i(a, "uid"), "time", LocalDateTime.now().format(TIME)));
        return c.store.session(a);
    }

    /** pwd is RC4(key sha1hex(sn), sha1hex(password)) in hex; the sign is made with sha1hex(password). */
    static Object reg(Call c) {
        String usr = c.need("usr"), pwd = c.need("pwd"), pn = c.need("sn");
        if (pwd.length() % 2 != 0 || !pwd.matches("[0-9a-fA-F]+")) throw FORMAT;
        byte[] data = new byte[pwd.length() / 2];
        for (int k = 0; k < data.length; k++) data[k] = (byte) Integer.parseInt(pwd.substring(2 * k, 2 * k + 2), 16);
        String hash = new String(rc4(sha1(pn).getBytes(StandardCharsets.UTF_8), data), StandardCharsets.ISO_8859_1);
        if (!c.signed(hash)) throw PASSWORD;
        if (c.store.find("accounts", "usr", usr) != null) throw USR_EXISTED;
        JsonObject col = c.store.find("collectors", "pn", pn);
        if (col == null) throw INVALID_PN;
        JsonObject holder = c.store.account(i(col, "uid"));
        if (i(col, "pid") != 0 || holder == null || !seller(holder)) throw PN_REGISTERED;
        JsonObject a = c.store.addAccount(usr, hash, 0, i(holder, "uid"), c.p("mobile"), c.p("email"), true);
        col.addProperty("uid", i(a, "uid"));
        return null;
    }

    /** Password recovery: the account's e-mail, or its bound phone, must match; answers where the reset message goes. */
    static Object forgetPwd(Call c) {
        JsonObject a = c.store.find("accounts", "usr", c.need("usr"));
        if (a == null) throw USR_NOT_EXIST;
        String email = c.p("email"), mobile = c.p("mobile");
        if (email.isEmpty() && mobile.isEmpty()) throw StandInServer.MISSING;
        if (!email.isEmpty() && email.equalsIgnoreCase(s(a, "email"))) return obj("email", s(a, "email"));
        if (!mobile.isEmpty() && b(a, "bindMobile") && mobile.equals(s(a, "mobile"))) return obj("mobile", s(a, "mobile"));
        throw CONTACT_MISMATCH;
    }

    /** The caller, or with uid an account below the caller; a vendor or dealer also gets its vcode list. */
    static Object queryAccountInfo(Call c) {
        JsonObject a = c.p.containsKey("uid") ? c.store.account(c.p("uid")) : c.me;
        if (a == null || a != c.me && !c.store.under(a, c.me)) throw FORBIDDEN;
        JsonObject d = pick(a, "uid", "usr", "qname", "mobile", "email", "photo", "role");
        if (seller(a)) d.add(i(a, "role") == 1 ? "vendor" : "dist", pick(a, "vcode"));
        return d;
    }

    static Object editAccount(Call c) {
        c.writable();
        for (String k : new String[]{"qname", "photo"}) if (c.p.containsKey(k)) c.me.addProperty(k, c.p(k));
        return null;
    }

    /** Keeps the file in memory and answers the URL the server serves it at (same host, path /img/). */
    static Object uploadImg(Call c) {
        c.writable();
        if (c.file == null) throw StandInServer.MISSING;
        String name = (c.store.files.size() + 1) + ".jpg";
        c.store.files.put(name, c.file);
        String url = "http://" + c.host + "/img/" + name;
        return obj("picBig", url, "picSmall", url);
    }

    /** A vendor or dealer gets a session of an account below it. */
    static Object applyBrowsePermission(Call c) {
        JsonObject a = c.store.account(c.need("uid"));
        if (a == null || !seller(c.me) || !c.store.under(a, c.me)) throw FORBIDDEN;
        return c.store.session(a);
    }

    static byte[] rc4(byte[] key, byte[] data) {
        int[] st = new int[256];
        for (int k = 0; k < 256; k++) st[k] = k;
        for (int k = 0, j = 0, t; k < 256; k++) {
            j = (j + st[k] + (key[k % key.length] & 0xff)) & 0xff;
            t = st[k]; st[k] = st[j]; st[j] = t;
        }
        byte[] out = new byte[data.length];
        for (int n = 0, k = 0, j = 0, t; n < data.length; n++) {
            k = (k + 1) & 0xff;
            j = (j + st[k]) & 0xff;
            t = st[k]; st[k] = st[j]; st[j] = t;
            out[n] = (byte) (data[n] ^ st[(st[k] + st[j]) & 0xff]);
        }
        return out;
    }
}
