package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * The replacement server's answers in the shapes the app's json model classes read: search routes
 * (Routes with polylines, legs and instructions), RouteETA, RouteProfile, NotificationData (traffic
 * alerts), My 511 cameras and routes, and the ungrouped camera feed.
 */
final class RouteJson {

    static final double KM_PER_MILE = 1.609344;
    /** Route piece colours by traffic: free flowing, slow, congested. */
    static String display(double trafficSeconds, double freeSeconds) {
        double c = freeSeconds <= 0 ? 1 : trafficSeconds / freeSeconds;
        if (c < 1.2) return "0x568b4b|free";
        if (c < 1.6) return "0xf0a020|slow";
        return "0xd02020|congested";
    }

    /** One search route (json.Routes). */
    static JsonObject route(RoadGraph.Route r) {
        JsonObject o = new JsonObject();
        double km = r.meters() / 1000;
        o.addProperty("travelTimeMins", minutes(r.trafficSeconds()));
        o.addProperty("travelTimeMinsNoTraffic", minutes(r.freeSeconds()));
        o.addProperty("lengthKM", round1(km));
        o.addProperty("lengthMI", round1(km / KM_PER_MILE));
        JsonArray polylines = new JsonArray();
        JsonArray instructions = new JsonArray();
        JsonArray lengths = new JsonArray();
        for (int l = 0; l < r.legs.size(); l++) {
            List<RoadGraph.Step> leg = r.legs.get(l);
            double[] prev = null;
            String prevName = null;
            for (RoadGraph.Step s : leg) {
                JsonObject p = new JsonObject();
                p.addProperty("display", display(s.trafficSeconds, s.freeSeconds));
                p.addProperty("points", Geo.encode(s.points));
                polylines.add(p);
                instructions.add(instruction(prev, prevName, s));
                lengths.add(round1(s.meters / 1000));
                prev = Geo.bearingEnd(s.points);
                prevName = s.name;
            }
            instructions.add(l == r.legs.size() - 1 ? "Arrive at your destination" : "Arrive at way point " + (l + 1));
            lengths.add(0.0);
        }
        o.add("polylines", polylines);
        o.add("legsInstructions", instructions);
        o.add("legsLengthsKM", lengths);
        o.addProperty("overviewPolyline", Geo.encode(r.points()));
        return o;
    }

    /** "Head north on X", "Turn left onto Y", "Continue onto Z". */
    private static String instruction(double[] prevEnd, String prevName, RoadGraph.Step s) {
        double bearing = Geo.bearing(s.points.get(0), s.points.get(Math.min(1, s.points.size() - 1)));
        if (prevEnd == null) {
            String[] names = {"north", "northeast", "east", "southeast", "south", "southwest", "west", "northwest"};
            return "Head " + names[(int) Math.round(bearing / 45) % 8] + " on " + s.name;
        }
        double turn = ((bearing - prevEnd[0]) + 540) % 360 - 180;
        String verb;
        if (Math.abs(turn) < 25) verb = "Continue onto ";
        else if (turn > 0) verb = turn > 120 ? "Make a sharp right onto " : "Turn right onto ";
        else verb = turn < -120 ? "Make a sharp left onto " : "Turn left onto ";
        return verb + s.name + (s.toll ? " (toll road)" : "");
    }

    /** json.RouteETA from a length in metres and {free, traffic} seconds. */
    static JsonObject eta(double meters, double[] seconds, boolean metric) {
        JsonObject o = new JsonObject();
        double km = meters / 1000;
        o.addProperty("distance", round1(metric ? km : km / KM_PER_MILE));
        o.addProperty("travelTimeMins", minutes(seconds[1]));
        o.addProperty("travelTimeMinsNoTraffic", minutes(seconds[0]));
        return o;
    }

    /** json.RouteProfile for a route the app added (AddRouteProfileRequest). */
    static JsonObject profile(int id, JsonObject req, List<double[]> pts, double[] seconds) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("profile_id", String.valueOf(id));
        o.addProperty("name", ReplacementServer.str(req, "name"));
        o.addProperty("deviceId", ReplacementServer.str(req, "deviceId"));
        o.add("appId", req.get("appId"));
        o.addProperty("routePolyline", Geo.encode(pts));
        for (String k : new String[]{"startLat", "startLng", "endLat", "endLng"}) {
            if (req.has(k)) o.add(k, req.get(k));
        }
        o.addProperty("totalDistance", String.valueOf(round1(Geo.length(pts) / 1000)));
        o.addProperty("lastUpdatedTime", System.currentTimeMillis() / 1000);
        o.addProperty("is_favorite", false);
        o.add("routeETA", eta(Geo.length(pts), seconds, true));
        return o;
    }

    /** json.NotificationData from NotificationsRequest / UpdateNotificationsRequest. */
    static JsonObject advanceMonitor(int id, JsonObject req) {
        JsonObject o = new JsonObject();
        o.addProperty("advMonId", id);
        for (String k : new String[]{"deviceId", "routeId", "departureTime", "active", "daysOfWeek", "timezone", "appId"}) {
            if (req.has(k)) o.add(k, req.get(k));
        }
        if (!o.has("active")) o.addProperty("active", true);
        return o;
    }

    /** Plain camera feed: one Cameras item per view of each camera site in the data. */
    static JsonArray ungroupCameras(JsonArray sites) {
        JsonArray out = new JsonArray();
        for (JsonElement e : sites) {
            JsonObject site = e.getAsJsonObject();
            if (!site.has("views")) {
                out.add(site);
                continue;
            }
            for (JsonElement v : site.getAsJsonArray("views")) {
                JsonObject cam = site.deepCopy();
                cam.remove("views");
                for (java.util.Map.Entry<String, JsonElement> m : v.getAsJsonObject().entrySet()) {
                    cam.add(m.getKey(), m.getValue().deepCopy());
                }
                out.add(cam);
            }
        }
        return out;
    }

    /** {site, view} of the camera view with this id, or {site, null} for a site id; null if unknown. */
    static JsonObject[] findCamera(Feeds feeds, String id) {
        Feeds.Layer layer = feeds.layer("camera");
        if (layer == null) return null;
        for (JsonElement e : feeds.list(layer, null)) {
            JsonObject site = e.getAsJsonObject();
            if (id.equals(ReplacementServer.str(site, "id"))) return new JsonObject[]{site, null};
            if (!site.has("views")) continue;
            for (JsonElement v : site.getAsJsonArray("views")) {
                if (id.equals(ReplacementServer.str(v.getAsJsonObject(), "id"))) return new JsonObject[]{site, v.getAsJsonObject()};
            }
        }
        return null;
    }

    /** json.My511Camera for a camera view (or site) id of the camera feed. */
    static JsonObject my511Camera(String id, Feeds feeds) {
        JsonObject[] found = findCamera(feeds, id);
        if (found == null) throw new IllegalArgumentException("no camera " + id);
        JsonObject site = found[0];
        JsonObject cam = found[1] == null ? site : found[1];
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("displayName", ReplacementServer.str(cam, "name"));
        o.addProperty("description1", ReplacementServer.str(cam, "description"));
        o.addProperty("description2", ReplacementServer.str(site, "description"));
        o.add("latitude", site.get("latitude"));
        o.add("longitude", site.get("longitude"));
        o.addProperty("sortId", 0);
        o.addProperty("url", ReplacementServer.str(cam, "url"));
        return o;
    }

    /** json.Remote511Route computed on the road network from a stored route's stops. */
    static JsonObject remoteRoute(JsonObject stored, RoadGraph roads) {
        List<double[]> stops = ReplacementServer.points(stored.getAsJsonArray("stops"));
        RoadGraph.Route r = roads.routes(stops, false, false, 1).get(0);
        JsonObject o = new JsonObject();
        o.addProperty("segmentId", stored.get("segmentId").getAsString());
        o.add("routeName", stored.get("routeName"));
        o.addProperty("lengthMeters", Math.round(r.meters()));
        JsonArray encoded = new JsonArray();
        JsonArray instructions = new JsonArray();
        for (List<RoadGraph.Step> leg : r.legs) {
            double[] prev = null;
            String prevName = null;
            for (RoadGraph.Step s : leg) {
                encoded.add(Geo.encode(s.points));
                JsonObject i = new JsonObject();
                i.addProperty("instruction", instruction(prev, prevName, s));
                i.addProperty("length", Math.round(s.meters));
                instructions.add(i);
                prev = Geo.bearingEnd(s.points);
                prevName = s.name;
            }
        }
        o.add("encodedPolyline", encoded);
        o.add("routeETA", eta(r.meters(), new double[]{r.freeSeconds(), r.trafficSeconds()}, true));
        o.add("instructions", instructions);
        JsonArray markers = new JsonArray();
        JsonArray names = stored.getAsJsonArray("stopNames");
        for (int i = 0; i < stops.size(); i += Math.max(1, stops.size() - 1)) {
            JsonObject loc = new JsonObject();
            loc.addProperty("name", names != null && i < names.size() ? names.get(i).getAsString() : "");
            loc.addProperty("lat", stops.get(i)[0]);
            loc.addProperty("lng", stops.get(i)[1]);
            JsonObject marker = new JsonObject();
            marker.add("location", loc);
            marker.add("name", loc.get("name"));
            markers.add(marker);
        }
        o.addProperty("encodedMarkers", markers.toString());
        return o;
    }

    static Object segmentId(JsonObject route) {
        return route.get("segmentId").getAsString();
    }

    static int minutes(double seconds) {
        return (int) Math.max(1, Math.round(seconds / 60));
    }

    static double round1(double v) {
        return Math.round(v * 10) / 10.0;
    }

}
