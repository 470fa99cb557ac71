// Stand-in for the app's content server, which cannot be had here: a small HTTP server on loopback
// that answers the app's POST requests from the catalogue in catalogue.json beside this file,
// computing each answer from the request's parameters, and serves a plain placeholder image for
// every image path it names. The app finds it through Global's server address setting.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

public class ContentServer {
    public static final int PORT = 8642;
    /** Set, for the whole JVM, once this process serves: other class loaders of it see it too. */
    private static final String SERVING = "server.ContentServer.serving";
    private static HttpServer server;
    private final JSONObject catalogue;
    private final String base;

    private ContentServer(JSONObject catalogue, String base) {
        this.catalogue = catalogue;
        this.base = base;
    }

    /** Starts the server once per process and returns its base address. */
    public static synchronized String start() throws IOException, JSONException {
        String base = "http://127.0.0.1:" + PORT + "/";
        if (server == null) {
            System.setProperty("java.awt.headless", "true");
            String text = new String(Files.readAllBytes(Paths.get("stubs/server/catalogue.json")), StandardCharsets.UTF_8);
            ContentServer content = new ContentServer(new JSONObject(text), base);
            try {
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
            } catch (java.net.BindException e) {
                if (System.getProperty(SERVING) != null) return base; // started from another class loader of this process
                throw new IOException("Another program holds 127.0.0.1:" + PORT + "; stop it, then run again", e);
            }
            server.createContext("/", content::handle);
            server.start();
            System.setProperty(SERVING, base);
        }
        return base;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        try {
            if (path.endsWith(".png")) {
                send(exchange, "image/png", placeholder(path));
                return;
            }
            Map<String, String> params = form(exchange.getRequestBody());
            JSONObject answer;
            switch (path) {
                case "ads": answer = ads(params); break;
                case "lsr_cal": answer = categories(params); break;
                case "lsr_pal": answer = packages(params); break;
                case "lsr_frm": answer = frames(params); break;
                case "stkr_pkg": answer = stickerPacks(); break;
                case "stkr_pkg_frm": answer = stickers(params); break;
                default:
                    exchange.sendResponseHeaders(404, -1);
                    exchange.close();
                    return;
            }
            send(exchange, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
        } catch (JSONException e) {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> form(InputStream in) throws IOException {
        Map<String, String> params = new HashMap<>();
        String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static int number(Map<String, String> params, String name, int otherwise) {
        try {
            return Integer.parseInt(params.get(name).trim());
        } catch (RuntimeException e) {
            return otherwise;
        }
    }

    /** The ids already listed, as sent: "4,7," */
    private static Set<Integer> ids(String list) {
        Set<Integer> ids = new HashSet<>();
        if (list != null) {
            for (String id : list.split(",")) {
                if (!id.trim().isEmpty()) ids.add(Integer.parseInt(id.trim()));
            }
        }
        return ids;
    }

    private static JSONObject none(String msg) throws JSONException {
        return new JSONObject().put("success", 0).put("msg", msg);
    }

    private JSONObject ads(Map<String, String> params) throws JSONException {
        JSONObject ads = catalogue.getJSONObject("ads");
        JSONObject result = new JSONObject();
        for (String key : new String[]{"active_admob", "admob_app_id", "is_admob_banner", "is_admob_inter", "is_admob_mrect",
                "is_admob_native", "is_admob_rewarded", "tiny_url", "auto_time", "failed_request", "is_online_frames_available"}) {
            result.put(key, ads.get(key));
        }
        JSONArray placements = new JSONArray();
        JSONArray names = ads.getJSONArray("placements");
        for (int i = 0; i < names.length(); i++) {
            placements.put(new JSONObject().put("placement_name", names.getString(i)).put("placement_id", "stand-in/" + names.getString(i)));
        }
        result.put("placement_list", placements);
        JSONArray apps = new JSONArray();
        JSONArray list = catalogue.getJSONArray("apps");
        for (int i = 0; i < list.length() && i < number(params, "no_apps", list.length()); i++) {
            JSONObject app = list.getJSONObject(i);
            apps.put(new JSONObject().put("app_name", app.getString("name")).put("app_image", base + app.getString("image"))
                    .put("app_url", app.getString("url")));
        }
        return new JSONObject().put("success", 1).put("is_app_bg", ads.getInt("is_app_bg")).put("result", result).put("app_list", apps);
    }

    private JSONObject categories(Map<String, String> params) throws JSONException {
        int type = number(params, "frame_type", 0);
        JSONArray found = new JSONArray();
        JSONArray all = catalogue.getJSONArray("categories");
        for (int i = 0; i < all.length(); i++) {
            JSONObject c = all.getJSONObject(i);
            if (c.getInt("type") != type) continue;
            found.put(new JSONObject().put("applist_category_id", c.getInt("id")).put("applist_category_name", c.getString("name"))
                    .put("applist_category_icon", "category_" + c.getInt("id") + ".png")
                    .put("applist_category_banner", "category_banner_" + c.getInt("id") + ".png")
                    .put("app_icon_url", "img/category/").put("is_trending", c.getBoolean("trending"))
                    .put("is_enable", true).put("is_delete", false));
        }
        if (found.length() == 0) return none("No categories for this frame type.");
        return new JSONObject().put("success", 1).put("category_applist", found);
    }

    private JSONObject packages(Map<String, String> params) throws JSONException {
        int category = number(params, "applist_category_id", -1);
        JSONArray found = new JSONArray();
        JSONArray all = catalogue.getJSONArray("packages");
        for (int i = 0; i < all.length(); i++) {
            JSONObject p = all.getJSONObject(i);
            if (p.getInt("category") != category) continue;
            found.put(new JSONObject().put("multi_apps_id", p.getInt("id")).put("app_name", p.getString("name"))
                    .put("app_package", p.getString("package")).put("app_icon", "package_" + p.getInt("id") + ".png")
                    .put("app_banner", "package_banner_" + p.getInt("id") + ".png").put("applist_category_id", category)
                    .put("app_icon_url", "img/package/").put("is_trending", p.getBoolean("trending"))
                    .put("is_enable", true).put("is_delete", false));
        }
        if (found.length() == 0) return none("No packages in this category.");
        return new JSONObject().put("success", 1).put("package_list", found);
    }

    private JSONObject frames(Map<String, String> params) throws JSONException {
        String name = params.get("package_name");
        int type = number(params, "frame_type", 0);
        int page = number(params, "total_frame", 10);
        Set<Integer> shown = ids(params.get("frame_ids"));
        JSONArray all = catalogue.getJSONArray("packages");
        JSONArray found = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject p = all.getJSONObject(i);
            boolean wallpapers = categoryType(p.getInt("category")) == 1;
            if (!p.getString("package").equals(name) || wallpapers != (type == 1)) continue;
            for (int n = 1; n <= p.getInt("frames") && found.length() < page; n++) {
                int id = p.getInt("id") * 100 + n;
                if (shown.contains(id)) continue;
                found.put(new JSONObject().put("frame_id", id).put("frame_name", "frame_" + id + ".png")
                        .put("frame_path", "img/" + (wallpapers ? "wallpaper" : "frame") + "/frame_" + id + ".png"));
            }
        }
        if (found.length() == 0) return none("No more frames.");
        return new JSONObject().put("success", 1).put("frames", found);
    }

    private int categoryType(int id) throws JSONException {
        JSONArray all = catalogue.getJSONArray("categories");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getInt("id") == id) return all.getJSONObject(i).getInt("type");
        }
        return -1;
    }

    private JSONObject stickerPacks() throws JSONException {
        JSONArray found = new JSONArray();
        JSONArray all = catalogue.getJSONArray("sticker_packs");
        for (int i = 0; i < all.length(); i++) {
            JSONObject s = all.getJSONObject(i);
            found.put(new JSONObject().put("sticker_app_id", s.getInt("id")).put("sticker_app_name", s.getString("name"))
                    .put("sticker_package", s.getString("package")).put("sticker_wp_icon", "pack_wp_" + s.getInt("id") + ".png")
                    .put("sticker_app_icon", "pack_" + s.getInt("id") + ".png").put("is_trending", s.getBoolean("trending"))
                    .put("is_for_wp", true).put("is_enable", true).put("is_delete", false).put("is_free", s.getBoolean("free"))
                    .put("total_sticker", s.getInt("stickers")));
        }
        return new JSONObject().put("success", 1).put("sticker_folder_path", "img/pack/").put("result", found);
    }

    private JSONObject stickers(Map<String, String> params) throws JSONException {
        String name = params.get("sticker_package");
        int page = number(params, "tot_sticker", 20);
        Set<Integer> shown = ids(params.get("stkr_ids"));
        JSONArray all = catalogue.getJSONArray("sticker_packs");
        JSONArray found = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject s = all.getJSONObject(i);
            if (!s.getString("package").equals(name)) continue;
            for (int n = 1; n <= s.getInt("stickers") && found.length() < page; n++) {
                int id = s.getInt("id") * 100 + n;
                if (shown.contains(id)) continue;
                found.put(new JSONObject().put("sticker_id", id).put("sticker_image_name", "sticker_" + id + ".png")
                        .put("sticker_image_path", name + "/sticker_" + id + ".png"));
            }
        }
        if (found.length() == 0) return none("No more stickers.");
        return new JSONObject().put("success", 1).put("result", found);
    }

    /**
     * A plain placeholder in a colour of its own, shaded from top to bottom: a frame is a border
     * round a clear middle, so that the photo shows through; anything else fills the square.
     */
    private static byte[] placeholder(String path) throws IOException {
        int size = 240;
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        Color colour = Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.7f, 0.9f);
        for (int y = 0; y < size; y++) {
            g.setColor(new Color(colour.getRed() * (size - y / 2) / size, colour.getGreen() * (size - y / 2) / size, colour.getBlue() * (size - y / 2) / size));
            g.fillRect(0, y, size, 1);
        }
        if (path.startsWith("img/frame/")) {
            g.setComposite(java.awt.AlphaComposite.Clear);
            g.fillRect(size / 8, size / 8, size * 3 / 4, size * 3 / 4);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
