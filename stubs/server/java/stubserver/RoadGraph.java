package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;

/**
 * The replacement server's small road network (data/roads.json): nodes, and edges with a road name,
 * highway / toll flags, a free-flow speed and a congestion factor (1.0 = free flowing). It finds
 * up to three routes through given points (Dijkstra on travel time; each alternative penalises
 * the edges of the routes found before), honours avoid-highway / avoid-toll while a path without
 * them exists, and estimates travel times for any polyline by matching it to the nearest edges.
 */
final class RoadGraph {

    static final double OFFROAD_SPEED_KMH = 30;
    static final double DEFAULT_SPEED_KMH = 50;

    static final class Node {
        final String id;
        final String name;
        final double[] p;
        final List<Edge> out = new ArrayList<>();

        Node(String id, String name, double lat, double lng) {
            this.id = id;
            this.name = name;
            this.p = new double[]{lat, lng};
        }
    }

    static final class Edge {
        final Node from;
        final Node to;
        final String name;
        final boolean highway;
        final boolean toll;
        final double speedKmh;
        final double congestion;
        final List<double[]> shape;
        final double lengthM;

        Edge(Node from, Node to, String name, boolean highway, boolean toll, double speedKmh, double congestion, List<double[]> shape) {
            this.from = from;
            this.to = to;
            this.name = name;
            this.highway = highway;
            this.toll = toll;
            this.speedKmh = speedKmh;
            this.congestion = congestion;
            this.shape = shape;
            this.lengthM = Geo.length(shape);
        }

        double freeSeconds() {
            return lengthM / (speedKmh / 3.6);
        }

        double trafficSeconds() {
            return freeSeconds() * congestion;
        }
    }

    /** One stretch of a computed route: a road name, its points and its times. */
    static final class Step {
        final String name;
        final List<double[]> points;
        final double meters;
        final double trafficSeconds;
        final double freeSeconds;
        final boolean toll;

        Step(String name, List<double[]> points, double trafficSeconds, double freeSeconds, boolean toll) {
            this.name = name;
            this.points = points;
            this.meters = Geo.length(points);
            this.trafficSeconds = trafficSeconds;
            this.freeSeconds = freeSeconds;
            this.toll = toll;
        }
    }

    /** A computed route: one list of steps per leg (between consecutive stops). */
    static final class Route {
        final List<List<Step>> legs = new ArrayList<>();
        final Set<Edge> edges = new HashSet<>();

        double meters() {
            double m = 0;
            for (List<Step> leg : legs) for (Step s : leg) m += s.meters;
            return m;
        }

        double trafficSeconds() {
            double t = 0;
            for (List<Step> leg : legs) for (Step s : leg) t += s.trafficSeconds;
            return t;
        }

        double freeSeconds() {
            double t = 0;
            for (List<Step> leg : legs) for (Step s : leg) t += s.freeSeconds;
            return t;
        }

        List<double[]> points() {
            List<double[]> pts = new ArrayList<>();
            for (List<Step> leg : legs) pts.addAll(legPoints(leg));
            return dedupe(pts);
        }

        String signature() {
            StringBuilder sb = new StringBuilder();
            for (List<Step> leg : legs) for (Step s : leg) sb.append(s.name).append('|').append(s.points.size()).append(';');
            return sb.toString();
        }
    }

    private final Map<String, Node> nodes = new HashMap<>();
    private final List<Edge> edges = new ArrayList<>();

    RoadGraph(JsonObject data) {
        for (JsonElement e : data.getAsJsonArray("nodes")) {
            JsonObject n = e.getAsJsonObject();
            Node node = new Node(n.get("id").getAsString(), n.get("name").getAsString(),
                    n.get("lat").getAsDouble(), n.get("lng").getAsDouble());
            nodes.put(node.id, node);
        }
        for (JsonElement e : data.getAsJsonArray("edges")) {
            JsonObject o = e.getAsJsonObject();
            Node a = nodes.get(o.get("from").getAsString());
            Node b = nodes.get(o.get("to").getAsString());
            List<double[]> shape = new ArrayList<>();
            shape.add(a.p);
            if (o.has("via")) {
                for (JsonElement v : o.getAsJsonArray("via")) {
                    JsonArray pt = v.getAsJsonArray();
                    shape.add(new double[]{pt.get(0).getAsDouble(), pt.get(1).getAsDouble()});
                }
            }
            shape.add(b.p);
            String name = o.get("name").getAsString();
            boolean highway = o.has("highway") && o.get("highway").getAsBoolean();
            boolean toll = o.has("toll") && o.get("toll").getAsBoolean();
            double speed = o.has("speedKmh") ? o.get("speedKmh").getAsDouble() : DEFAULT_SPEED_KMH;
            double congestion = o.has("congestion") ? o.get("congestion").getAsDouble() : 1.0;
            Edge ab = new Edge(a, b, name, highway, toll, speed, congestion, shape);
            List<double[]> back = new ArrayList<>(shape);
            java.util.Collections.reverse(back);
            Edge ba = new Edge(b, a, name, highway, toll, speed, congestion, back);
            a.out.add(ab);
            b.out.add(ba);
            edges.add(ab);
            edges.add(ba);
        }
    }

    List<Edge> edges() {
        return edges;
    }

    Node nearestNode(double[] p) {
        Node best = null;
        double bestD = Double.MAX_VALUE;
        for (Node n : nodes.values()) {
            double d = Geo.distance(p, n.p);
            if (d < bestD) {
                bestD = d;
                best = n;
            }
        }
        return best;
    }

    /**
     * Up to {@code count} different routes through the stops (start, way points..., end).
     * The first is the fastest with traffic; each next one is the fastest once the edges of the
     * earlier ones cost three times as much.
     */
    List<Route> routes(List<double[]> stops, boolean avoidHighway, boolean avoidToll, int count) {
        List<Route> found = new ArrayList<>();
        Set<String> signatures = new HashSet<>();
        Map<Edge, Double> penalty = new HashMap<>();
        for (int attempt = 0; attempt < count * 3 && found.size() < count; attempt++) {
            Route r = route(stops, avoidHighway, avoidToll, penalty);
            if (r == null) {
                break;
            }
            for (Edge e : r.edges) {
                penalty.merge(e, 3.0, (x, y) -> x * y);
            }
            if (signatures.add(r.signature())) {
                found.add(r);
            }
            if (r.edges.isEmpty()) {
                break;
            }
        }
        return found;
    }

    private Route route(List<double[]> stops, boolean avoidHighway, boolean avoidToll, Map<Edge, Double> penalty) {
        Route route = new Route();
        for (int i = 1; i < stops.size(); i++) {
            double[] a = stops.get(i - 1);
            double[] b = stops.get(i);
            List<Edge> path = null;
            Node na = nearestNode(a);
            Node nb = nearestNode(b);
            double direct = Geo.distance(a, b);
            if (na != nb && Geo.distance(a, na.p) + Geo.distance(b, nb.p) < direct) {
                // honour the avoid options while the network allows it, then relax them
                path = shortest(na, nb, avoidHighway, avoidToll, penalty);
                if (path == null) path = shortest(na, nb, false, avoidToll, penalty);
                if (path == null) path = shortest(na, nb, avoidHighway, false, penalty);
                if (path == null) path = shortest(na, nb, false, false, penalty);
            }
            List<Step> leg = new ArrayList<>();
            if (path == null) {
                leg.add(offroad(a, b, "local roads"));
            } else {
                if (Geo.distance(a, na.p) > 1) leg.add(offroad(a, na.p, "local roads to " + na.name));
                List<double[]> pts = null;
                double t = 0;
                double f = 0;
                Edge first = null;
                for (Edge e : path) {
                    route.edges.add(e);
                    if (first != null && first.name.equals(e.name)) {
                        pts.addAll(e.shape.subList(1, e.shape.size()));
                        t += e.trafficSeconds();
                        f += e.freeSeconds();
                    } else {
                        if (first != null) leg.add(new Step(first.name, pts, t, f, first.toll));
                        first = e;
                        pts = new ArrayList<>(e.shape);
                        t = e.trafficSeconds();
                        f = e.freeSeconds();
                    }
                }
                if (first != null) leg.add(new Step(first.name, pts, t, f, first.toll));
                if (Geo.distance(b, nb.p) > 1) leg.add(offroad(nb.p, b, "local roads"));
            }
            route.legs.add(leg);
        }
        return route;
    }

    private static Step offroad(double[] a, double[] b, String name) {
        List<double[]> pts = new ArrayList<>(Arrays.asList(a, b));
        double s = Geo.distance(a, b) / (OFFROAD_SPEED_KMH / 3.6);
        return new Step(name, pts, s, s, false);
    }

    private List<Edge> shortest(Node from, Node to, boolean avoidHighway, boolean avoidToll, Map<Edge, Double> penalty) {
        Map<Node, Double> dist = new HashMap<>();
        Map<Node, Edge> prev = new HashMap<>();
        PriorityQueue<Object[]> queue = new PriorityQueue<>((x, y) -> Double.compare((Double) x[0], (Double) y[0]));
        dist.put(from, 0.0);
        queue.add(new Object[]{0.0, from});
        while (!queue.isEmpty()) {
            Object[] top = queue.poll();
            double d = (Double) top[0];
            Node n = (Node) top[1];
            if (d > dist.getOrDefault(n, Double.MAX_VALUE)) continue;
            if (n == to) break;
            for (Edge e : n.out) {
                if ((avoidHighway && e.highway) || (avoidToll && e.toll)) continue;
                double nd = d + e.trafficSeconds() * penalty.getOrDefault(e, 1.0);
                if (nd < dist.getOrDefault(e.to, Double.MAX_VALUE)) {
                    dist.put(e.to, nd);
                    prev.put(e.to, e);
                    queue.add(new Object[]{nd, e.to});
                }
            }
        }
        if (!prev.containsKey(to)) return null;
        List<Edge> path = new ArrayList<>();
        for (Node n = to; n != from; n = prev.get(n).from) {
            path.add(0, prev.get(n));
        }
        return path;
    }

    /**
     * Travel seconds {free flow, with traffic} along a polyline: each piece takes the speed and
     * congestion of the road edge it lies on (within 300 m), else the default town speed.
     */
    double[] travelSeconds(List<double[]> points) {
        double free = 0;
        double traffic = 0;
        for (int i = 1; i < points.size(); i++) {
            double[] a = points.get(i - 1);
            double[] b = points.get(i);
            double m = Geo.distance(a, b);
            if (m == 0) continue;
            double[] mid = Geo.lerp(a, b, 0.5);
            Edge best = null;
            double bestD = 300;
            for (Edge e : edges) {
                for (int k = 1; k < e.shape.size(); k++) {
                    double d = Geo.distanceToSegment(mid, e.shape.get(k - 1), e.shape.get(k));
                    if (d < bestD) {
                        bestD = d;
                        best = e;
                    }
                }
            }
            double speed = best == null ? DEFAULT_SPEED_KMH : best.speedKmh;
            double congestion = best == null ? 1.0 : best.congestion;
            double s = m / (speed / 3.6);
            free += s;
            traffic += s * congestion;
        }
        return new double[]{free, traffic};
    }

    static List<double[]> legPoints(List<Step> leg) {
        List<double[]> pts = new ArrayList<>();
        for (Step s : leg) pts.addAll(s.points);
        return dedupe(pts);
    }

    static List<double[]> dedupe(List<double[]> pts) {
        List<double[]> out = new ArrayList<>();
        for (double[] p : pts) {
            if (out.isEmpty() || Geo.distance(out.get(out.size() - 1), p) > 0.5) out.add(p);
        }
        return out;
    }
}
