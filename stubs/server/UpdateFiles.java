// Stand-in for the app's backend: the published version file and the update packages it names (filler bytes, no real build).
package server;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.Random;

import static server.Store.i;
import static server.Store.obj;
import static server.Store.s;

/** Rows of "releases": ver, file, size in bytes; the last row is the newest. */
class UpdateFiles {
    static void register(StandInServer s) {
        s.path("/bin/json/client.json", c -> {
            List<JsonObject> rows = c.store.rows("releases");
            if (rows.isEmpty()) return null;
            JsonObject r = rows.get(rows.size() - 1);
            return obj("dat", obj("ver", s(r, "ver"), "url", "http://" + c.host + "/bin/" + s(r, "file")));
        });
        s.path("/bin/", c -> {
            JsonObject r = c.store.find("releases", "file", c.path.substring(5));
            if (r == null) return null;
            byte[] b = new byte[i(r, "size")];
            new Random(s(r, "file").hashCode()).nextBytes(b);
            return b;
        });
    }
}
