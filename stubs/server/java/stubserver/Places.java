/*
 * Answers geocode, reverse-geocode, autocomplete and details queries in Google's JSON response
 * shapes from a fixed place list, and never checks a key, whereas Google's web services answer
 * REQUEST_DENIED when no valid key is given.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stands in for the Google web services the app calls by URL (geocode, reverse geocode, places
 * autocomplete, place details), answering in Google's JSON shapes from the server's own place
 * list (data/places.json: place_id, name, address, country, lat, lng).
 */
final class Places {

    private final List<JsonObject> places = new ArrayList<>();

    Places(JsonArray data) {
        for (JsonElement e : data) places.add(e.getAsJsonObject());
    }

    /** GET .../maps/api/geocode/json?address=... or ?latlng=lat,lng */
    JsonObject geocode(Map<String, String> q) {
        List<JsonObject> hits = new ArrayList<>();
        if (q.containsKey("latlng")) {
            double[] p = parsePoint(q.get("latlng"));
            if (p == null) return status("INVALID_REQUEST");
            List<JsonObject> sorted = new ArrayList<>(places);
            sorted.sort(Comparator.comparingDouble(o -> Geo.distance(p, point(o))));
            for (JsonObject o : sorted) {
                if (hits.size() < 5 && Geo.distance(p, point(o)) < 50000) hits.add(o);
            }
        } else if (q.containsKey("address")) {
            String text = q.get("address").replace('+', ' ');
            for (JsonObject o : places) {
                if (matches(o, text)) hits.add(o);
            }
        } else {
            return status("INVALID_REQUEST");
        }
        JsonObject out = status(hits.isEmpty() ? "ZERO_RESULTS" : "OK");
        JsonArray results = new JsonArray();
        for (JsonObject o : hits) results.add(result(o));
        out.add("results", results);
        return out;
    }

    /** GET .../maps/api/place/autocomplete/json?input=&location=&radius=&components=country:us|... */
    JsonObject autocomplete(Map<String, String> q) {
        String input = q.getOrDefault("input", "").trim();
        if (input.isEmpty()) return status("INVALID_REQUEST");
        double[] center = q.containsKey("location") ? parsePoint(q.get("location")) : null;
        double radius = parseDouble(q.get("radius"), 50000);
        List<String> countries = new ArrayList<>();
        for (String c : q.getOrDefault("components", "").split("\\|")) {
            if (c.toLowerCase(Locale.ROOT).startsWith("country:")) countries.add(c.substring(8).trim().toUpperCase(Locale.ROOT));
        }
        JsonArray predictions = new JsonArray();
        for (JsonObject o : places) {
            if (!matches(o, input)) continue;
            // The location and radius strictly filter places out here, whereas Google's
            // autocomplete only biases results toward them unless strictbounds is also given.
            if (center != null && Geo.distance(center, point(o)) > radius) continue;
            if (!countries.isEmpty() && !countries.contains(o.get("country").getAsString().toUpperCase(Locale.ROOT))) continue;
            JsonObject p = new JsonObject();
            p.addProperty("description", o.get("name").getAsString() + ", " + o.get("address").getAsString());
            p.addProperty("place_id", o.get("place_id").getAsString());
            predictions.add(p);
            if (predictions.size() == 5) break;
        }
        JsonObject out = status(predictions.size() == 0 ? "ZERO_RESULTS" : "OK");
        out.add("predictions", predictions);
        return out;
    }

    /** GET .../maps/api/place/details/json?placeid= */
    JsonObject details(Map<String, String> q) {
        String id = q.get("placeid");
        if (id == null || id.isEmpty()) return status("INVALID_REQUEST");
        for (JsonObject o : places) {
            if (o.get("place_id").getAsString().equals(id)) {
                JsonObject out = status("OK");
                out.add("result", result(o));
                return out;
            }
        }
        return status("NOT_FOUND");
    }

    /**
     * Each result carries only formatted_address and geometry.location, fewer fields than Google's
     * geocode and details results, which also hold place_id, types and more.
     */
    private static JsonObject result(JsonObject o) {
        JsonObject r = new JsonObject();
        r.addProperty("formatted_address", o.get("name").getAsString() + ", " + o.get("address").getAsString());
        JsonObject location = new JsonObject();
        location.addProperty("lat", o.get("lat").getAsDouble());
        location.addProperty("lng", o.get("lng").getAsDouble());
        JsonObject geometry = new JsonObject();
        geometry.add("location", location);
        r.add("geometry", geometry);
        return r;
    }

    /** Every word of the text starts a word of the place's name or address. */
    private static boolean matches(JsonObject o, String text) {
        String hay = (o.get("name").getAsString() + " " + o.get("address").getAsString()).toLowerCase(Locale.ROOT);
        String[] words = hay.split("[^\\p{L}\\p{N}]+");
        for (String w : text.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")) {
            if (w.isEmpty()) continue;
            boolean found = false;
            for (String h : words) {
                if (h.startsWith(w)) {
                    found = true;
                    break;
                }
            }
            if (!found) return false;
        }
        return true;
    }

    private static double[] point(JsonObject o) {
        return new double[]{o.get("lat").getAsDouble(), o.get("lng").getAsDouble()};
    }

    private static JsonObject status(String s) {
        JsonObject o = new JsonObject();
        o.addProperty("status", s);
        if (!s.equals("OK")) {
            o.add("results", new JsonArray());
            o.add("predictions", new JsonArray());
        }
        return o;
    }

    static double[] parsePoint(String s) {
        if (s == null) return null;
        String[] parts = s.split(",");
        if (parts.length != 2) return null;
        try {
            return new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static double parseDouble(String s, double dflt) {
        try {
            return s == null ? dflt : Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return dflt;
        }
    }
}
