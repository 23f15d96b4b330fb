/*
 * Stand-in: the GIS map server that com.ralnoro.graphics.map.ESRIMap talks to. It serves the map
 * services of the data files gisserver/<service>.map on the class path: draws the features it is
 * given colours for into a GIF image of an extent, finds the features at a map point and computes
 * natural breaks (Jenks). In-process; any server name is accepted and no login is checked, but an
 * unknown service is refused.
 */
package gisserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

import javax.imageio.ImageIO;

public class MapServer
{
	/** A rectangular feature; its fields are the layer's id field, then NAME. */
	public static class Feature {
		public final String layer;
		public final String id;
		/** xmin, ymin, xmax, ymax in map units */
		public final double[] box = new double[4];
		public final LinkedHashMap<String, String> fields = new LinkedHashMap<String, String>();

		Feature (String layer, String idField, String[] t) {
			this.layer = layer;
			this.id = t[0];
			for (int i = 0; i < 4; i++)
				box[i] = Double.parseDouble(t[i + 1]);
			fields.put(idField, t[0]);
			fields.put("NAME", t[5]);
		}

		public boolean contains (double x, double y) {
			return x >= box[0] && x <= box[2] && y >= box[1] && y <= box[3];
		}
	}

	/** Gives the fill and outline colour of a feature, or null to leave it out. */
	public interface Symbolizer {
		Color[] symbol (Feature f);
	}

	private final double[] fullExtent = new double[4];
	private final LinkedHashMap<String, List<Feature>> layers = new LinkedHashMap<String, List<Feature>>();

	public static MapServer connect (String host, String service) throws IOException {
		InputStream in = MapServer.class.getResourceAsStream(service + ".map");
		if (in == null)
			throw new IOException("Map service " + service + " not found on " + host);
		MapServer s = new MapServer();
		BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
		String line, layer = null, idField = null;
		try {
			while ((line = r.readLine()) != null) {
				String[] t = line.trim().split(" +", 6);
				if (t[0].length() == 0 || t[0].startsWith("#"))
					continue;
				if (t[0].equals("extent")) {
					for (int i = 0; i < 4; i++)
						s.fullExtent[i] = Double.parseDouble(t[i + 1]);
				} else if (t[0].equals("layer")) {
					layer = t[1];
					idField = t[2];
					s.layers.put(layer, new ArrayList<Feature>());
				} else
					s.layers.get(layer).add(new Feature(layer, idField, t));
			}
		} finally {
			r.close();
		}
		return s;
	}

	public double[] getFullExtent () {
		return fullExtent.clone();
	}

	/** The layer names, bottom to top. */
	public String[] getLayerNames () {
		return layers.keySet().toArray(new String[0]);
	}

	public List<Feature> getFeatures (String layer) throws IOException {
		List<Feature> l = layers.get(layer);
		if (l == null)
			throw new IOException("Layer " + layer + " not found");
		return l;
	}

	/** The features of a layer at a map point. */
	public List<Feature> query (String layer, double x, double y) throws IOException {
		List<Feature> hits = new ArrayList<Feature>();
		for (Feature f : getFeatures(layer))
			if (f.contains(x, y))
				hits.add(f);
		return hits;
	}

	/**
	 * Draws the extent (xmin, ymin, xmax, ymax) stretched over a width x height image, layers bottom
	 * to top, each feature in the colours the symbolizer gives, and returns it as GIF bytes.
	 */
	public byte[] draw (double[] e, int width, int height, Symbolizer symbolizer) throws IOException {
		BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, width, height);
		double sx = width / (e[2] - e[0]), sy = height / (e[3] - e[1]);
		for (List<Feature> layer : layers.values())
			for (Feature f : layer) {
				Color[] c = symbolizer.symbol(f);
				if (c == null)
					continue;
				Rectangle2D r = new Rectangle2D.Double((f.box[0] - e[0]) * sx, (e[3] - f.box[3]) * sy,
						(f.box[2] - f.box[0]) * sx, (f.box[3] - f.box[1]) * sy);
				g.setColor(c[0]);
				g.fill(r);
				g.setColor(c[1]);
				g.draw(r);
			}
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "gif", out);
		return out.toByteArray();
	}

	/**
	 * Natural breaks (Jenks): the classes of the sorted values with the least sum of squared
	 * deviations. Returns the minimum, then the upper bound of each class.
	 */
	public double[] naturalBreaks (double[] values, int classes) {
		double[] v = values.clone();
		Arrays.sort(v);
		int n = v.length, k = Math.min(classes, n);
		if (k < 1)
			return new double[0];
		// cost[l][j]: least deviation of the first l values in j classes; first[l][j]: 1-based
		// index of the first value of the last of those classes
		double[][] cost = new double[n + 1][k + 1];
		int[][] first = new int[n + 1][k + 1];
		for (double[] c : cost)
			Arrays.fill(c, Double.POSITIVE_INFINITY);
		for (int l = 1; l <= n; l++) {
			double s = 0, s2 = 0;
			for (int m = l; m >= 1; m--) {
				s += v[m - 1];
				s2 += v[m - 1] * v[m - 1];
				double dev = s2 - s * s / (l - m + 1);
				if (m == 1) {
					cost[l][1] = dev;
					first[l][1] = 1;
				}
				for (int j = 2; j <= k; j++)
					if (cost[m - 1][j - 1] + dev < cost[l][j]) {
						cost[l][j] = cost[m - 1][j - 1] + dev;
						first[l][j] = m;
					}
			}
		}
		double[] b = new double[k + 1];
		b[0] = v[0];
		for (int j = k, l = n; j >= 1; j--) {
			b[j] = v[l - 1];
			l = first[l][j] - 1;
		}
		return b;
	}
}
