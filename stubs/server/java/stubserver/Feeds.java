package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The feed layers of the replacement server. One data file per layer (data/feeds/&lt;layer&gt;.json):
 * {"layer", "lat", "lng", "id" (paths of the item's coordinate and id members, dotted for nested
 * members, e.g. "port.0.lat"), "hit" (optional: data-lake hit member -&gt; item member), "items": [items in the shape the
 * app's model for that layer reads]}. It answers a layer's items inside an area, one item by id,
 * and data-lake searches (paged).
 */
final class Feeds {

    static final class Layer {
        final String name;
        final String latPath;
        final String lngPath;
        final String idPath;
        final JsonObject hitMap;
        final List<JsonObject> items = new ArrayList<>();

        Layer(JsonObject o) {
            name = o.get("layer").getAsString();
            latPath = o.get("lat").getAsString();
            lngPath = o.get("lng").getAsString();
            idPath = o.get("id").getAsString();
            hitMap = o.has("hit") ? o.getAsJsonObject("hit") : new JsonObject();
            for (JsonElement e : o.getAsJsonArray("items")) items.add(e.getAsJsonObject());
        }

        double[] point(JsonObject item) {
            JsonElement lat = path(item, latPath);
            JsonElement lng = path(item, lngPath);
            if (lat == null || lng == null) return null;
            try {
                return new double[]{lat.getAsDouble(), lng.getAsDouble()};
            } catch (RuntimeException e) {
                return null;
            }
        }

        String id(JsonObject item) {
            JsonElement id = path(item, idPath);
            return id == null || id.isJsonNull() ? null : id.getAsString();
        }
    }

    /** Area given by two corners. */
    static final class Area {
        final double south;
        final double north;
        final double west;
        final double east;

        Area(double lat1, double lng1, double lat2, double lng2) {
            south = Math.min(lat1, lat2);
            north = Math.max(lat1, lat2);
            west = Math.min(lng1, lng2);
            east = Math.max(lng1, lng2);
        }

        boolean contains(double[] p) {
            return p != null && p[0] >= south && p[0] <= north && p[1] >= west && p[1] <= east;
        }

        /** From four numbers; null when any is missing or not a number (placeholders left in). */
        static Area parse(String tlLat, String tlLon, String brLat, String brLon) {
            try {
                return new Area(Double.parseDouble(tlLat), Double.parseDouble(tlLon),
                        Double.parseDouble(brLat), Double.parseDouble(brLon));
            } catch (RuntimeException e) {
                return null;
            }
        }
    }

    static final int PAGE_SIZE_DEFAULT = 2;

    private final Map<String, Layer> layers = new LinkedHashMap<>();

    Feeds(Path dir) throws IOException {
        try (DirectoryStream<Path> files = Files.newDirectoryStream(dir, "*.json")) {
            for (Path f : files) {
                Layer l = new Layer(JsonParser.parseString(new String(Files.readAllBytes(f), StandardCharsets.UTF_8)).getAsJsonObject());
                layers.put(l.name, l);
            }
        }
    }

    Layer layer(String name) {
        return layers.get(name);
    }

    /** The layer's items inside the area (all of them when area is null). */
    JsonArray list(Layer layer, Area area) {
        JsonArray out = new JsonArray();
        for (JsonObject item : layer.items) {
            if (area == null || area.contains(layer.point(item))) out.add(item.deepCopy());
        }
        return out;
    }

    /** The item with this id in any layer, or null. */
    JsonObject find(String id) {
        for (Layer l : layers.values()) {
            JsonObject o = find(l, id);
            if (o != null) return o;
        }
        return null;
    }

    JsonObject find(Layer layer, String id) {
        for (JsonObject item : layer.items) {
            if (id.equals(layer.id(item))) return item;
        }
        return null;
    }

    private static final Pattern NUMBER = Pattern.compile("\\d+");

    /**
     * Data-lake search. The body names the layer ("layer"), the area ("area": top, left, bottom,
     * right), the page size ("size") and, from the second page on, "pageKey" (the "next" of the page
     * before). Answers {pagination: {next}, hits: [...]}; next is null on the last page.
     */
    JsonObject search(JsonObject body) {
        Layer layer = layers.get(body.has("layer") ? body.get("layer").getAsString() : "");
        if (layer == null) throw new IllegalArgumentException("unknown layer");
        Area area = null;
        if (body.has("area") && body.get("area").isJsonObject()) {
            JsonObject a = body.getAsJsonObject("area");
            area = Area.parse(str(a, "top"), str(a, "left"), str(a, "bottom"), str(a, "right"));
        }
        int size = body.has("size") ? Math.max(1, body.get("size").getAsInt()) : PAGE_SIZE_DEFAULT;
        int from = 0;
        if (body.has("pageKey") && !body.get("pageKey").isJsonNull()) {
            String key = body.get("pageKey").getAsString();
            Matcher m = NUMBER.matcher(key);
            from = m.find() ? Integer.parseInt(m.group()) : 0;
        }
        JsonArray all = list(layer, area);
        JsonArray hits = new JsonArray();
        for (int i = from; i < Math.min(all.size(), from + size); i++) {
            hits.add(hit(layer, all.get(i).getAsJsonObject()));
        }
        JsonObject pagination = new JsonObject();
        if (from + size < all.size()) {
            pagination.addProperty("next", "offset-" + (from + size));
        } else {
            pagination.add("next", com.google.gson.JsonNull.INSTANCE);
        }
        JsonObject out = new JsonObject();
        out.add("pagination", pagination);
        out.add("hits", hits);
        return out;
    }

    private static JsonObject hit(Layer layer, JsonObject item) {
        JsonObject hit = new JsonObject();
        hit.addProperty("id", layer.id(item));
        for (String member : new String[]{"name", "description", "travelIqDescription", "startDate", "lastUpdated", "url", "videoUrl"}) {
            String from = layer.hitMap.has(member) ? layer.hitMap.get(member).getAsString() : member;
            JsonElement v = path(item, from);
            if (v != null && !v.isJsonNull()) hit.add(member, v.deepCopy());
        }
        double[] p = layer.point(item);
        JsonObject point = new JsonObject();
        point.addProperty("lat", p[0]);
        point.addProperty("lon", p[1]);
        JsonArray directions = new JsonArray();
        String dirPath = layer.hitMap.has("directionOfTravel") ? layer.hitMap.get("directionOfTravel").getAsString() : "directionOfTravel";
        JsonElement dir = path(item, dirPath);
        if (dir != null && !dir.isJsonNull()) directions.add(dir.getAsString());
        JsonObject main = new JsonObject();
        main.add("directionOfTravel", directions);
        main.add("pointLocation", point);
        JsonObject locations = new JsonObject();
        locations.add("main", main);
        hit.add("locations", locations);
        return hit;
    }

    private static String str(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : null;
    }

    /** Member at a dotted path ("location.lat", "port.0.lat" for an array element), or null. */
    static JsonElement path(JsonObject o, String path) {
        JsonElement cur = o;
        for (String part : path.split("\\.")) {
            if (cur != null && cur.isJsonArray() && part.matches("\\d+")) {
                int i = Integer.parseInt(part);
                cur = i < cur.getAsJsonArray().size() ? cur.getAsJsonArray().get(i) : null;
            } else if (cur != null && cur.isJsonObject()) {
                cur = cur.getAsJsonObject().get(part);
            } else {
                return null;
            }
        }
        return cur;
    }
}
