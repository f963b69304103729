/*
 * Stand-in for the download servers (GSLB): where an app's or a video's file is fetched from.
 * Answers from catalogue.json (Catalogue.DATA); the files themselves are Catalogue's files.example.
 * A paid album answers with the PAY module until the user's order is paid, an unknown token with
 * the UC module.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Map;

final class Downloads {
    /** The product type an album's order carries (VOPrice.productType). */
    static final int ALBUM_PRODUCT = 1;

    private Downloads() {
    }

    static void addRoutes(Map<String, StandInServer.Route> routes) {
        routes.put("downloads.example/api/v1/gslb/apps", Downloads::apps);
        routes.put("downloads.example/cdn/app/", req -> best(req, Catalogue.find("apps", "appId", req.rest())));
        routes.put("api.example/api/v1/gslb/album/", Downloads::album);
        routes.put("api.example/cdn/video/", req -> best(req, film(req.rest())));
        routes.put("api.example/cdn/huashu/", req -> best(req, film(req.rest()))); // WasuPlayUtil, by vid
    }

    /** GET gslb/apps?appId=&appKey=: the CDN queries that know the app. */
    private static void apps(StandInServer.Req req) throws IOException {
        JsonObject app = Catalogue.find("apps", "appId", req.param("appId", ""));
        if (app == null) {
            req.text(404, "no app " + req.param("appId", ""));
            return;
        }
        JsonArray data = new JsonArray();
        data.add("http://downloads.example/cdn/app/" + app.get("appId").getAsString());
        JsonObject out = new JsonObject();
        out.add("data", data);
        req.json(200, out);
    }

    /** GET cdn/...: the best URL of a file. */
    private static void best(StandInServer.Req req, JsonObject item) throws IOException {
        if (item == null) {
            req.text(404, "unknown " + req.rest());
            return;
        }
        JsonObject out = new JsonObject();
        out.add("urls", new JsonArray());
        out.addProperty("ip", "127.0.0.1");
        out.addProperty("location", "local");
        out.addProperty("besturl", item.get("file").getAsString());
        req.json(200, out);
    }

    /** GET gslb/album/{albumId}/{videoId}?bt=1&token=: the CDN queries of one film. */
    private static void album(StandInServer.Req req) throws IOException {
        String[] ids = req.rest().split("/");
        JsonObject album = Catalogue.find("albums", "id", ids[0]);
        JsonObject film = ids.length > 1 ? film(ids[1]) : null;
        if (album == null || film == null || film.get("albumId").getAsInt() != album.get("id").getAsInt()) {
            req.text(404, "unknown " + req.rest());
            return;
        }
        JsonObject out = new JsonObject();
        if (album.get("price").getAsInt() > 0) {
            long userId = Accounts.userId(req.param("token", ""));
            int status = userId < 0 ? 0 : Accounts.orderStatus(userId, ALBUM_PRODUCT, album.get("id").getAsInt());
            if (userId < 0 || status != Accounts.PAID) {
                out.addProperty("rtn", 1);
                out.addProperty("errMsg", userId < 0 ? "sign in" : "not paid");
                out.addProperty("module", userId < 0 ? "UC" : "PAY");
                JsonObject data = new JsonObject();
                data.addProperty("status", status);
                out.add("data", data);
                req.json(200, out);
                return;
            }
        }
        JsonArray urls = new JsonArray();
        urls.add("http://api.example/cdn/video/" + film.get("videoId").getAsInt());
        JsonObject item = new JsonObject();
        item.addProperty("source", 0);
        item.addProperty("title", "");
        item.add("url", urls);
        JsonArray data = new JsonArray();
        data.add(item);
        out.addProperty("rtn", 0);
        out.addProperty("errMsg", "ok");
        out.add("data", data);
        req.json(200, out);
    }

    private static JsonObject film(String videoId) {
        for (JsonElement album : Catalogue.DATA.getAsJsonArray("albums")) {
            for (JsonElement f : album.getAsJsonObject().getAsJsonArray("films")) {
                if (f.getAsJsonObject().get("videoId").getAsString().equals(videoId)) {
                    return f.getAsJsonObject();
                }
            }
        }
        return null;
    }
}
