// Stand-in for the app's backend and for the camera cloud: a plant's cameras, and the cloud's login, live push (RTMP) and PTZ control.
package server;

import com.google.gson.JsonObject;
import server.StandInServer.Call;
import server.StandInServer.Fail;

import java.util.ArrayList;
import java.util.List;

import static server.PlantDataActions.needPlant;
import static server.StandInServer.md5;
import static server.Store.b;
import static server.Store.i;
import static server.Store.obj;
import static server.Store.pick;
import static server.Store.s;

/**
 * Rows of "cameras" hang on plants by "pid"; pid 0 is a camera in stock, which a plant adds by its
 * PN. A camera's cloud account is "usr"/"pwd" (the app sends the MD5 of pwd); "online" false keeps
 * it off the cloud. A cloud login's access token stays valid for the server's run. The cloud answers {"status": "200"} or another status, by path.
 */
class CameraActions {
    static final Fail NOT_FOUND_CAMERA = new Fail(521, "ERR_NOT_FOUND_CAMERA");
    static final Fail CAMERA_EXISTED = new Fail(522, "ERR_CAMERA_EXISTED");

    static void register(StandInServer s) {
        s.action("queryPlantCamera", c -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject cam : c.store.rows("cameras")) {
                if (i(cam, "pid") == i(needPlant(c), "pid")) list.add(pick(cam, "pn", "sn", "name", "type", "usr", "pwd"));
            }
            if (list.isEmpty()) throw NOT_FOUND_CAMERA;
            return obj("camera", list);
        });
        s.action("addPlantCamera", c -> {
            JsonObject p = needPlant(c);
            String pn = c.need("devicePn");
            c.writable();
            if (pn.length() != 14 || pn.matches("[0-9]+")) throw AccountActions.INVALID_PN;
            JsonObject cam = c.store.find("cameras", "pn", pn);
            if (cam == null) throw AccountActions.INVALID_PN;
            if (i(cam, "pid") != 0) throw CAMERA_EXISTED;
            cam.addProperty("pid", i(p, "pid"));
            cam.addProperty("name", c.p("deviceName"));
            return null;
        });
        s.action("updatePlantCamera", c -> {
            mine(c).addProperty("name", c.p("deviceName"));
            return null;
        });
        s.action("delPlantCamera", c -> {
            JsonObject cam = mine(c);
            if (i(cam, "pid") != i(needPlant(c), "pid")) throw NOT_FOUND_CAMERA;
            cam.addProperty("pid", 0);
            cam.addProperty("name", "");
            return null;
        });
        s.path("/apiv2/LoginActiona.php", c -> {
            String token = null;
            for (JsonObject cam : c.store.rows("cameras")) {
                if (!s(cam, "usr").equals(c.p("username")) || !md5(s(cam, "pwd")).equals(c.p("password"))) continue;
                if (token == null) token = cam.has("token") ? s(cam, "token") : Store.hex(16);
                cam.addProperty("token", token);
            }
            return token != null ? obj("status", "200", "access_token", token) : obj("status", "201");
        });
        s.path("/apiv2/PushCloudRtmpActionLive.php", c -> {
            JsonObject cam = cloud(c);
            if (cam == null) return obj("status", "201");
            if (cam.has("online") && !b(cam, "online")) return obj("status", "250");
            return obj("status", "200", "playip", c.host.replaceFirst(":.*", ""));
        });
        s.path("/apiv2/StopCloudRtmpAction.php", c -> obj("status", cloud(c) == null ? "201" : "200"));
        s.path("/apiv2/ControlAction.php", c -> {
            JsonObject cam = cloud(c);
            int code = Integer.parseInt(c.p("actioncode"));
            if (cam == null || code < 1 || code > 18) return obj("status", "201");
            if (cam.has("online") && !b(cam, "online")) return obj("status", "204");
            cam.addProperty("action", code);
            return obj("status", "200", "actioncode", code);
        });
    }

    /** The camera of "devicePn" in one of the caller's plants, for a caller who may change it. */
    private static JsonObject mine(Call c) {
        c.writable();
        JsonObject cam = c.store.find("cameras", "pn", c.need("devicePn"));
        if (cam == null) throw NOT_FOUND_CAMERA;
        for (JsonObject p : c.store.plantsOf(c.me)) if (i(p, "pid") == i(cam, "pid")) return cam;
        throw NOT_FOUND_CAMERA;
    }

    /** The camera "deviceid" names, when "access_token" is its cloud login's. */
    private static JsonObject cloud(Call c) {
        JsonObject cam = c.store.find("cameras", "sn", c.p("deviceid"));
        return cam != null && !c.p("access_token").isEmpty() && s(cam, "token").equals(c.p("access_token")) ? cam : null;
    }
}
