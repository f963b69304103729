/*
 * Stand-in for the catalogue servers (CMS modules, app/photo/album pages, search, hot words,
 * country codes) and the image and file hosts, for StandInServer. Every answer is computed from
 * catalogue.json beside this file (paging, filtering, search by keyword); images and files are
 * generated from their names, files at the sizes the catalogue lists.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

public final class Catalogue {

    static final String API = "api.example/api/v1/";
    static final JsonObject DATA = load();
    /** File name on files.example to its listed size. */
    static final Map<String, Long> FILES = new HashMap<>();

    static {
        for (JsonElement app : DATA.getAsJsonArray("apps")) {
            listFile(app.getAsJsonObject());
        }
        for (JsonElement album : DATA.getAsJsonArray("albums")) {
            for (JsonElement film : album.getAsJsonObject().getAsJsonArray("films")) {
                listFile(film.getAsJsonObject());
                for (JsonElement sub : film.getAsJsonObject().getAsJsonArray("subtitles")) {
                    FILES.put(baseName(sub.getAsJsonObject().get("url").getAsString()), 0L);
                }
            }
        }
        for (JsonElement photo : DATA.getAsJsonArray("photos")) {
            JsonObject p = photo.getAsJsonObject();
            FILES.put(baseName(p.get("url").getAsString()), p.get("fileSize").getAsLong());
        }
    }

    private Catalogue() {
    }

    static void addRoutes(Map<String, StandInServer.Route> routes) {
        routes.put(API + "cms/modules/", Catalogue::module);
        routes.put(API + "apps", Catalogue::apps);
        routes.put(API + "photos", Catalogue::photos);
        routes.put(API + "albums", Catalogue::albums);
        routes.put(API + "search", Catalogue::search);
        routes.put(API + "search/hotwords", req -> req.json(200, wrap("list", DATA.get("hotwords"))));
        routes.put("countrycode.example/countryCode/getlist", req -> {
            JsonObject o = wrap("data", DATA.get("countries"));
            o.addProperty("rtn", 0);
            o.addProperty("rtnmsg", "ok");
            req.json(200, o);
        });
        routes.put("images.example/public/image/", Catalogue::image);
        routes.put("files.example/files/", Catalogue::file);
    }

    private static JsonObject load() {
        String hosts = System.getProperty("jdk.net.hosts.file", "stubs/hosts");
        File f = new File(new File(hosts).getAbsoluteFile().getParentFile(), "server/standin/catalogue.json");
        try (Reader r = Files.newBufferedReader(f.toPath(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(r).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + f, e);
        }
    }

    private static void listFile(JsonObject o) {
        FILES.put(baseName(o.get("file").getAsString()), o.get("fileSize").getAsLong());
    }

    private static String baseName(String url) {
        return url.substring(url.lastIndexOf('/') + 1);
    }

    private static JsonObject wrap(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return o;
    }

    /** The first item of a list whose field equals the value, or null. */
    static JsonObject find(String list, String field, String value) {
        for (JsonElement e : DATA.getAsJsonArray(list)) {
            JsonElement v = e.getAsJsonObject().get(field);
            if (v != null && v.getAsString().equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static boolean inArray(JsonElement array, String value, String field) {
        if (array == null || value == null) {
            return value == null;
        }
        for (JsonElement e : array.getAsJsonArray()) {
            String s = field == null ? e.getAsString() : e.getAsJsonObject().get(field).getAsString();
            if (s.equalsIgnoreCase(value)) {
                return true;
            }
        }
        return false;
    }

    /** One page {total,start,rows,length,list} of the matching items. */
    private static JsonObject page(JsonArray matching, StandInServer.Req req) {
        int start = Math.max(0, req.intParam("start", 0));
        int rows = Math.max(0, req.intParam("rows", 20));
        JsonArray list = new JsonArray();
        for (int i = start; i < matching.size() && i < start + rows; i++) {
            list.add(matching.get(i));
        }
        JsonObject o = new JsonObject();
        o.addProperty("total", matching.size());
        o.addProperty("start", start);
        o.addProperty("rows", rows);
        o.addProperty("length", list.size());
        o.add("list", list);
        return o;
    }

    /** GET cms/modules/{key}: the module's components with their items filled in. */
    static void module(StandInServer.Req req) throws IOException {
        JsonElement comps = DATA.getAsJsonObject("modules").get(req.rest());
        if (comps == null) {
            req.json(404, "{\"rtn\":404,\"errMsg\":\"no module\"}");
            return;
        }
        JsonArray data = new JsonArray();
        for (JsonElement c : comps.getAsJsonArray()) {
            JsonArray contents = new JsonArray();
            for (JsonElement ref : c.getAsJsonObject().getAsJsonArray("contents")) {
                String[] r = ref.getAsString().split(":", 2);
                JsonObject item = r[0].startsWith("ALBUM") ? find("albums", "id", r[1])
                        : r[0].equals("MODEL") ? find("photos", "id", r[1])
                        : r[0].equals("CATALOG") ? find("catalogs", "key", r[1]) : find("apps", "id", r[1]);
                JsonObject cmsItem = wrap("type", wrap("value", new com.google.gson.JsonPrimitive(r[0])));
                cmsItem.add("item", item);
                contents.add(cmsItem);
            }
            JsonObject comp = new JsonObject();
            comp.add("title", c.getAsJsonObject().get("title"));
            comp.add("contents", contents);
            data.add(comp);
        }
        req.json(200, wrap("data", data));
    }

    /** GET apps?type=GAME|APP[&genre=][&start=&rows=]: an AppPageInfo page. */
    static void apps(StandInServer.Req req) throws IOException {
        String type = req.param("type", null);
        String genre = req.param("genre", null);
        JsonArray matching = new JsonArray();
        for (JsonElement e : DATA.getAsJsonArray("apps")) {
            JsonObject a = e.getAsJsonObject();
            if ((type == null || type.equalsIgnoreCase(a.get("category").getAsString()))
                    && (genre == null || inArray(a.get("genres"), genre, "title"))) {
                matching.add(a);
            }
        }
        req.json(200, page(matching, req));
    }

    /** GET photos?catalog=[&type=][&start=&rows=]: a GalleryRecommendList page; photos/{id}: one photo. */
    static void photos(StandInServer.Req req) throws IOException {
        byId(req, "photos");
    }

    /** GET albums?catalog=[&genre=][&start=&rows=]: a page of albums; albums/{id}: the album's detail. */
    static void albums(StandInServer.Req req) throws IOException {
        byId(req, "albums");
    }

    private static void byId(StandInServer.Req req, String list) throws IOException {
        String id = req.rest().replaceFirst("^/", "");
        if (!id.isEmpty()) {
            JsonObject o = find(list, "id", id);
            if (o == null) {
                req.json(404, "{\"rtn\":404,\"errMsg\":\"not found\"}");
            } else {
                req.json(200, list.equals("albums") ? detail(o) : o);
            }
            return;
        }
        String catalog = req.param("catalog", null);
        String genre = req.param("genre", null);
        String type = req.param("type", null);
        JsonArray matching = new JsonArray();
        for (JsonElement e : DATA.getAsJsonArray(list)) {
            JsonObject o = e.getAsJsonObject();
            if ((catalog == null || inArray(o.get("catalogs"), catalog, null))
                    && (genre == null || inArray(o.get("genres"), genre, null))
                    && (type == null || o.has("type") && type.equalsIgnoreCase(o.get("type").getAsString()))) {
                matching.add(e);
            }
        }
        req.json(200, page(matching, req));
    }

    /** An album with its episodes as trailers and a rendition per film. */
    private static JsonObject detail(JsonObject album) {
        JsonObject d = album.deepCopy();
        JsonArray films = album.getAsJsonArray("films");
        JsonArray renditions = new JsonArray();
        for (JsonElement f : films) {
            JsonObject r = new JsonObject();
            r.add("videoId", f.getAsJsonObject().get("videoId"));
            r.add("id", f.getAsJsonObject().get("videoId"));
            r.addProperty("name", "720P");
            r.addProperty("width", 1280);
            r.addProperty("height", 720);
            renditions.add(r);
        }
        d.addProperty("total", films.size());
        d.addProperty("episode", films.size());
        d.add("trailers", films.deepCopy());
        d.add("renditions", renditions);
        return d;
    }

    /** GET search?keyword=: items whose title holds the word, as VOSearch. */
    static void search(StandInServer.Req req) throws IOException {
        String word = req.param("keyword", "").trim().toLowerCase(Locale.ROOT);
        JsonObject result = new JsonObject();
        for (String key : Arrays.asList("ALBUM", "LIGHTALBUM", "GAME", "APP", "MODEL")) {
            JsonArray matching = new JsonArray();
            String list = key.endsWith("ALBUM") ? "albums" : key.equals("MODEL") ? "photos" : "apps";
            for (JsonElement e : DATA.getAsJsonArray(list)) {
                JsonObject o = e.getAsJsonObject();
                boolean kind = list.equals("albums") ? o.get("light").getAsBoolean() == key.equals("LIGHTALBUM")
                        : !list.equals("apps") || o.get("category").getAsString().equals(key);
                if (!word.isEmpty() && kind && o.get("title").getAsString().toLowerCase(Locale.ROOT).contains(word)) {
                    matching.add(o);
                }
            }
            result.add(key, page(matching, req));
        }
        req.json(200, result);
    }

    private static final Map<String, byte[]> MADE = new HashMap<>();

    /** GET images.example/public/image/...?width=&height=: a PNG in a colour of its path. */
    static void image(StandInServer.Req req) throws IOException {
        int w = Math.min(1024, Math.max(1, req.intParam("width", 320)));
        int h = Math.min(1024, Math.max(1, req.intParam("height", 180)));
        req.send(200, "image/png", picture(req.path, w, h, "png"));
    }

    /** HEAD/GET files.example/files/{name}: the listed file's bytes (Range too). */
    static void file(StandInServer.Req req) throws IOException {
        String name = req.rest();
        Long size = FILES.get(name);
        if (size == null) {
            req.text(404, "no such file");
        } else if (name.endsWith(".jpg")) {
            byte[] jpg = picture(name, 400, 200, "jpg");
            req.send(200, "image/jpeg", Arrays.copyOf(jpg, (int) Math.max(size, jpg.length)));
        } else if (name.endsWith(".srt")) {
            req.send(200, "text/plain", ("1\n00:00:01,000 --> 00:00:04,000\n" + name + "\n").getBytes(StandardCharsets.UTF_8));
        } else {
            byte[] data = new byte[(int) (long) size];
            for (int i = 0; i < data.length; i++) {
                data[i] = (byte) (i * 31 + name.hashCode());
            }
            req.send(200, "application/octet-stream", data);
        }
    }

    private static synchronized byte[] picture(String key, int w, int h, String format) throws IOException {
        String k = key + w + "x" + h + format;
        byte[] made = MADE.get(k);
        if (made == null) {
            System.setProperty("java.awt.headless", "true");
            BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            int rgb = Color.HSBtoRGB((key.hashCode() & 0xff) / 255f, 0.5f, 0.8f);
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    img.setRGB(x, y, rgb);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, format, out);
            made = out.toByteArray();
            MADE.put(k, made);
        }
        return made;
    }
}
