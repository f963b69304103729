/*
 * Stand-in for the game-config servers (config.example, files.example/vr): the whitelist of games
 * that have a stereo config (VR_1.json), each game's config per version, and the device parameters
 * (vrdevicecfg.txt). Computed from catalogue.json (Catalogue.DATA): its VR games, their versions
 * (configVersions when listed, else versionCode), each game's stereo profile (its "profile" object;
 * a game without one has no config) and its devices. Last-Modified is the time the data
 * was loaded; a request with If-Modified-Since at or after it gets 304.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class Configs {
    static final long LOADED = System.currentTimeMillis() / 1000 * 1000;
    private static final AtomicInteger WHITELIST_NOT_MODIFIED = new AtomicInteger();
    private static final Map<String, Integer> CONFIGS_SENT = new ConcurrentHashMap<>();

    private Configs() {
    }

    static void addRoutes(Map<String, StandInServer.Route> routes) {
        routes.put("config.example/public/app/configures/", Configs::configures);
        routes.put("files.example/vr/vrdevicecfg.txt", req -> {
            JsonObject o = new JsonObject();
            o.add("deviceParams", Catalogue.DATA.get("devices"));
            answer(req, o);
        });
    }

    /** Whitelist requests answered 304, and configs sent per game: for tests. */
    public static int whitelistNotModified() {
        return WHITELIST_NOT_MODIFIED.get();
    }

    public static int configsSent(String packageName) {
        return CONFIGS_SENT.getOrDefault(packageName, 0);
    }

    /** {module}_{driver}.json is the whitelist; {package}/{module}_{driver}_{version} a config. */
    private static void configures(StandInServer.Req req) throws IOException {
        String rest = req.rest();
        int slash = rest.indexOf('/');
        if (slash < 0 && rest.equals("VR_1.json")) {
            if (answer(req, whiteList()) == 304) {
                WHITELIST_NOT_MODIFIED.incrementAndGet();
            }
            return;
        }
        JsonObject game = slash < 0 ? null : vrGame(rest.substring(0, slash));
        String version = rest.substring(slash + 1).replaceFirst("^VR_1_", "");
        if (game == null || !rest.substring(slash + 1).startsWith("VR_1_") || !contains(versions(game), version)
                || !game.has("profile")) {
            req.text(404, "no config for " + rest);
            return;
        }
        JsonObject p = game.getAsJsonObject("profile").deepCopy();
        p.addProperty("mGameType", game.get("type").getAsInt());
        p.addProperty("mAppName", game.get("packageName").getAsString());
        CONFIGS_SENT.merge(game.get("packageName").getAsString(), 1, Integer::sum);
        req.json(200, p);
    }

    private static JsonObject whiteList() {
        JsonArray data = new JsonArray();
        for (JsonElement e : Catalogue.DATA.getAsJsonArray("apps")) {
            JsonObject app = e.getAsJsonObject();
            if (vrGame(app.get("packageName").getAsString()) != null) {
                JsonObject item = new JsonObject();
                item.addProperty("packageName", app.get("packageName").getAsString());
                item.add("internalVersions", versions(app));
                item.addProperty("updatedAt", LOADED);
                data.add(item);
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("updatedAt", LOADED);
        o.add("data", data);
        return o;
    }

    private static JsonObject vrGame(String packageName) {
        JsonObject app = Catalogue.find("apps", "packageName", packageName);
        boolean vr = app != null && "GAME".equals(app.get("category").getAsString())
                && "VR".equals(app.get("displayMode").getAsString());
        return vr ? app : null;
    }

    private static JsonArray versions(JsonObject game) {
        JsonArray v = new JsonArray();
        if (game.has("configVersions")) {
            for (JsonElement e : game.getAsJsonArray("configVersions")) {
                v.add(e.getAsString());
            }
        } else {
            v.add(game.get("versionCode").getAsString());
        }
        return v;
    }

    private static boolean contains(JsonArray array, String value) {
        for (JsonElement e : array) {
            if (e.getAsString().equals(value)) {
                return true;
            }
        }
        return false;
    }

    /** 200 with Last-Modified, or 304 when If-Modified-Since is not older than the data. */
    private static int answer(StandInServer.Req req, JsonObject body) throws IOException {
        SimpleDateFormat http = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
        http.setTimeZone(TimeZone.getTimeZone("GMT"));
        String since = req.header("If-Modified-Since");
        try {
            if (since != null && http.parse(since).getTime() >= LOADED) {
                req.ex.sendResponseHeaders(304, -1);
                return 304;
            }
        } catch (java.text.ParseException ignored) {
            // an unreadable date is no condition: send the data
        }
        req.ex.getResponseHeaders().set("Last-Modified", http.format(new Date(LOADED)));
        req.json(200, body);
        return 200;
    }
}
