/*
 * Renders the server's binary answers with Java2D and ImageIO. A map tile is a 256-pixel PNG: its
 * painter receives the tile's world-pixel origin and subtracts it from the web-mercator pixels
 * that Geo computes, so every layer uses the same maths at every zoom. Camera and splash pictures
 * are fixed layouts with text drawn on them. Alert audio is a 44-byte WAV header followed by one
 * 16-bit sine tone per word.
 */
package stubserver;

import javax.imageio.ImageIO;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Pictures and sound made by the replacement server: 256x256 PNG map tiles (traffic coloured by
 * each road's congestion, road conditions per segment, mile markers along highways), camera
 * images (JPEG, the camera's name and the current time) and IVR audio (WAV tones whose length
 * follows the alert text).
 */
final class Media {

    static {
        System.setProperty("java.awt.headless", "true");
    }

    interface Painter {
        void paint(Graphics2D g, double originX, double originY, int z);
    }

    /** Renders one tile; the painter draws in world pixels shifted by the tile origin. */
    static byte[] tile(int x, int y, int z, Painter painter) throws IOException {
        BufferedImage img = new BufferedImage(256, 256, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        painter.paint(g, x * 256.0, y * 256.0, z);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    static void line(Graphics2D g, List<double[]> pts, double ox, double oy, int z, Color c, float width) {
        g.setColor(c);
        g.setStroke(new BasicStroke(width, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        for (int i = 1; i < pts.size(); i++) {
            double[] a = pts.get(i - 1);
            double[] b = pts.get(i);
            g.drawLine((int) Math.round(Geo.pixelX(a[1], z) - ox), (int) Math.round(Geo.pixelY(a[0], z) - oy),
                    (int) Math.round(Geo.pixelX(b[1], z) - ox), (int) Math.round(Geo.pixelY(b[0], z) - oy));
        }
    }

    static Color trafficColor(double congestion) {
        if (congestion < 1.2) return new Color(0x30, 0xB0, 0x40);
        if (congestion < 1.6) return new Color(0xF0, 0xA0, 0x20);
        return new Color(0xD0, 0x20, 0x20);
    }

    static Color conditionColor(String condition) {
        String c = condition == null ? "" : condition.toLowerCase();
        if (c.contains("ice") || c.contains("closed")) return new Color(0x80, 0x20, 0xA0);
        if (c.contains("snow")) return new Color(0x20, 0x60, 0xE0);
        if (c.contains("wet") || c.contains("partly")) return new Color(0xF0, 0xC0, 0x20);
        return new Color(0x30, 0xB0, 0x40);
    }

    /** Mile markers: a dot every mile along the highway edges, numbered from each edge's start. */
    static void mileMarkers(Graphics2D g, RoadGraph roads, double ox, double oy, int z) {
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 10));
        for (RoadGraph.Edge e : roads.edges()) {
            if (!e.highway || e.from.id.compareTo(e.to.id) > 0) continue;
            double walked = 0;
            double next = Geo.METERS_PER_MILE;
            int mile = 1;
            for (int i = 1; i < e.shape.size(); i++) {
                double[] a = e.shape.get(i - 1);
                double[] b = e.shape.get(i);
                double seg = Geo.distance(a, b);
                while (walked + seg >= next) {
                    double[] p = Geo.lerp(a, b, (next - walked) / seg);
                    int px = (int) Math.round(Geo.pixelX(p[1], z) - ox);
                    int py = (int) Math.round(Geo.pixelY(p[0], z) - oy);
                    if (px > -20 && px < 276 && py > -20 && py < 276) {
                        g.setColor(new Color(0x00, 0x50, 0x20));
                        g.fillOval(px - 3, py - 3, 7, 7);
                        if (z >= 12) g.drawString(String.valueOf(mile), px + 5, py - 3);
                    }
                    next += Geo.METERS_PER_MILE;
                    mile++;
                }
                walked += seg;
            }
        }
    }

    /** A 640x360 camera picture: the camera's name, its position and the time of the request. */
    static byte[] cameraImage(String title, String subtitle) throws IOException {
        BufferedImage img = new BufferedImage(640, 360, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(new Color(0x55, 0x66, 0x77));
        g.fillRect(0, 0, 640, 360);
        g.setColor(new Color(0x33, 0x33, 0x33));
        g.fillPolygon(new int[]{260, 380, 640, 0}, new int[]{150, 150, 360, 360}, 4);
        g.setColor(Color.WHITE);
        g.setStroke(new BasicStroke(4));
        g.drawLine(320, 160, 320, 360);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 22));
        g.drawString(title, 16, 34);
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 16));
        g.drawString(subtitle, 16, 58);
        g.drawString(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), 16, 344);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", out);
        return out.toByteArray();
    }

    /** The splash picture: the brand's name on the brand colour. */
    static byte[] splash(String brand) throws IOException {
        BufferedImage img = new BufferedImage(720, 1280, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(new Color(0x0B, 0x3D, 0x91));
        g.fillRect(0, 0, 720, 1280);
        g.setColor(Color.WHITE);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 56));
        int w = g.getFontMetrics().stringWidth(brand);
        g.drawString(brand, Math.max(10, (720 - w) / 2), 640);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** 8 kHz mono 16-bit WAV: one short tone per word of the text (at most 40), rising and falling. */
    static byte[] speechTones(String text) {
        String[] words = text.trim().isEmpty() ? new String[]{"-"} : text.trim().split("\\s+");
        int n = Math.min(words.length, 40);
        int rate = 8000;
        int perWord = rate / 4;
        int samples = n * perWord;
        ByteBuffer buf = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        buf.put("RIFF".getBytes()).putInt(36 + samples * 2).put("WAVE".getBytes());
        buf.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate * 2)
                .putShort((short) 2).putShort((short) 16);
        buf.put("data".getBytes()).putInt(samples * 2);
        for (int w = 0; w < n; w++) {
            double freq = 300 + (words[w].length() * 37) % 400;
            for (int i = 0; i < perWord; i++) {
                double env = i < perWord * 0.8 ? 1.0 : 0.0;
                buf.putShort((short) (env * 8000 * Math.sin(2 * Math.PI * freq * i / rate)));
            }
        }
        return buf.array();
    }
}
