package com.ralnoro.graphics.map;

import gisserver.MapServer;
import gisserver.MapServer.Feature;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.imageio.ImageIO;

/**
 * The client of the GIS map server for one map. It keeps the map's state (extent, image size,
 * layer visibility, subsets, selection, joined values, classifications and colours), has the
 * server draw it, draws the legend, and writes the state into a map and an image description from
 * which getMap(mapdesc, imagedesc) restores it on a later request.
 */
public class ESRIMap
{
	/** The field that createAndJoin adds to a layer. */
	private static final String JOIN_FIELD = "Value";
	/** Height of a legend row. */
	private static final int ROW = 20;

	/** Values (or, for a subset, just ids) keyed by the id held in a field of the features. */
	private static class Keyed {
		final String field;
		final Map<String, Double> values = new LinkedHashMap<String, Double>();

		Keyed (String field) {
			this.field = field;
		}

		boolean has (Feature f) {
			return values.containsKey(f.fields.get(field));
		}

		Double get (Feature f) {
			return values.get(f.fields.get(field));
		}
	}

	/** A classification of a layer: the classed values and the class breaks. */
	private static class Classes {
		Keyed data;
		double[] breaks;
		/** one label per class, or none for range labels */
		Vector<String> labels = new Vector<String>();

		int count () {
			return Math.min(breaks.length, Math.max(1, breaks.length - 1));
		}

		/** Class i holds the values above breaks[i] up to breaks[i + 1]; the first also breaks[0]. */
		int classOf (double v) {
			int i = 0;
			while (i < count() - 1 && v > breaks[i + 1])
				i++;
			return i;
		}
	}

	private final String server;
	private final String service;
	private MapServer map;
	private String[] layerNames;
	private Locale locale = Locale.getDefault();
	private int width = 400;
	private int height = 300;
	/** xmin, ymin, xmax, ymax in map units */
	private double[] extent;
	private final Set<String> hidden = new HashSet<String>();
	private final Map<String, Keyed> subsets = new LinkedHashMap<String, Keyed>();
	private final Set<Feature> selection = new LinkedHashSet<Feature>();
	private final Map<String, Keyed> joins = new HashMap<String, Keyed>();
	private final Map<String, Classes> classes = new HashMap<String, Classes>();
	private Color startColor = Color.WHITE;
	private Color midColor = Color.BLUE;
	private Color endColor = Color.RED;
	private Color outlineColor = Color.BLACK;
	private Color defaultOutlineColor = Color.GRAY;
	private Color defaultMapColor = Color.LIGHT_GRAY;
	private Color selectionColor = Color.YELLOW;
	private Color missingColor = Color.BLACK;
	private boolean useTwoColorRamp = true;
	private boolean showMissing = false;
	private String legendTitle = null;
	private String legendFormat = null;

	/**
	 * The map service on a server. The in-process server takes no login, so domain, user and
	 * password are not used.
	 */
	public ESRIMap (String server, String service, String domain, String user, String password) {
		this.server = server;
		this.service = service;
	}

	public void setLocale (Locale locale) {
		if (locale != null)
			this.locale = locale;
	}

	public void setImageSize (int width, int height) {
		this.width = width;
		this.height = height;
	}

	/** Connects to the map service; an unknown service is refused. */
	public void connect () throws Exception {
		map = MapServer.connect(server, service);
		layerNames = map.getLayerNames();
	}

	public void disconnect () {
		map = null;
	}

	private MapServer server () throws Exception {
		if (map == null)
			throw new Exception("Not connected to map service " + service);
		return map;
	}

	/** The layer names of the service, bottom to top, or null when it was never connected. */
	public String[] getLayerNames () {
		return layerNames;
	}

	/** Starts a new map: full extent, all layers visible, no subset, selection or classification. */
	public void getMap () throws Exception {
		extent = server().getFullExtent();
		hidden.clear();
		subsets.clear();
		selection.clear();
		joins.clear();
		classes.clear();
	}

	/** Restores the map that getMapDescription and getImageDescription wrote. */
	public void getMap (String mapdesc, String imagedesc) throws Exception {
		getMap();
		Map<String, String[]> d = parse(imagedesc);
		width = Integer.parseInt(d.get("width")[0]);
		height = Integer.parseInt(d.get("height")[0]);
		for (Map.Entry<String, String[]> e : parse(mapdesc).entrySet()) {
			String key = e.getKey();
			String[] v = e.getValue();
			if (key.equals("extent")) {
				for (int i = 0; i < 4; i++)
					extent[i] = Double.parseDouble(v[i]);
			} else if (key.equals("hidden")) {
				hidden.addAll(Arrays.asList(v));
			} else if (key.equals("selected")) {
				for (int i = 0; i < v.length; i += 2)
					for (Feature f : server().getFeatures(v[i]))
						if (f.id.equals(v[i + 1]))
							selection.add(f);
			} else if (key.startsWith("subset.")) {
				subset(key.substring(7), v[0], Arrays.copyOfRange(v, 1, v.length), false);
			}
		}
	}

	/**
	 * The map's state as "extent=xmin,ymin,xmax,ymax&hidden=layer,...&subset.layer=field,id,...
	 * &selected=layer,id,...", each name and value URL-encoded.
	 */
	public String getMapDescription () {
		StringBuilder d = new StringBuilder("extent=");
		for (int i = 0; i < 4; i++)
			d.append(i > 0 ? "," : "").append(extent[i]);
		d.append("&hidden=").append(list(hidden));
		for (Map.Entry<String, Keyed> e : subsets.entrySet()) {
			List<String> l = new ArrayList<String>();
			l.add(e.getValue().field);
			l.addAll(e.getValue().values.keySet());
			d.append("&subset.").append(encode(e.getKey())).append('=').append(list(l));
		}
		List<String> l = new ArrayList<String>();
		for (Feature f : selection) {
			l.add(f.layer);
			l.add(f.id);
		}
		return d.append("&selected=").append(list(l)).toString();
	}

	/** The image's state: "width=w&height=h&format=gif". */
	public String getImageDescription () {
		return "width=" + width + "&height=" + height + "&format=gif";
	}

	private static String encode (String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}

	private static String list (Collection<String> values) {
		StringBuilder b = new StringBuilder();
		for (String v : values)
			b.append(b.length() > 0 ? "," : "").append(encode(v));
		return b.toString();
	}

	private static Map<String, String[]> parse (String desc) {
		Map<String, String[]> m = new LinkedHashMap<String, String[]>();
		for (String p : desc.split("&")) {
			int i = p.indexOf('=');
			String[] v = i + 1 == p.length() ? new String[0] : p.substring(i + 1).split(",");
			for (int j = 0; j < v.length; j++)
				v[j] = URLDecoder.decode(v[j], StandardCharsets.UTF_8);
			m.put(URLDecoder.decode(p.substring(0, i), StandardCharsets.UTF_8), v);
		}
		return m;
	}

	public void setStartColor (int r, int g, int b) {
		startColor = new Color(r, g, b);
	}

	public void setMidColor (int r, int g, int b) {
		midColor = new Color(r, g, b);
	}

	public void setEndColor (int r, int g, int b) {
		endColor = new Color(r, g, b);
	}

	public void setOutlineColor (int r, int g, int b) {
		outlineColor = new Color(r, g, b);
	}

	public void setDefaultOutlineColor (int r, int g, int b) {
		defaultOutlineColor = new Color(r, g, b);
	}

	public void setDefaultMapColor (int r, int g, int b) {
		defaultMapColor = new Color(r, g, b);
	}

	public void setSelectionColor (int r, int g, int b) {
		selectionColor = new Color(r, g, b);
	}

	public void setMissingColor (int r, int g, int b) {
		missingColor = new Color(r, g, b);
	}

	/** True ramps the class colours from start to end, false from start through mid to end. */
	public void setUseTwoColorRamp (boolean useTwoColorRamp) {
		this.useTwoColorRamp = useTwoColorRamp;
	}

	/** Whether the legend lists the missing colour. */
	public void setShowMissing (boolean showMissing) {
		this.showMissing = showMissing;
	}

	public void setLegendTitle (String legendTitle) {
		this.legendTitle = legendTitle;
	}

	/** A java.text.DecimalFormat pattern for the legend's range labels. */
	public void setLegendFormat (String legendFormat) {
		this.legendFormat = legendFormat;
	}

	/** The extent shown: the map extent fitted into the image, aspect kept and centred; then pixels per map unit. */
	private double[] shown () {
		double s = Math.min(width / (extent[2] - extent[0]), height / (extent[3] - extent[1]));
		double cx = (extent[0] + extent[2]) / 2, cy = (extent[1] + extent[3]) / 2;
		double w = width / s / 2, h = height / s / 2;
		return new double[] { cx - w, cy - h, cx + w, cy + h, s };
	}

	/** The map point at an image point, y downwards. */
	private double[] toMap (double x, double y) {
		double[] v = shown();
		return new double[] { v[0] + x / v[4], v[3] - y / v[4] };
	}

	/** Zooms to the image rectangle (x1, y1)-(x2, y2). */
	public void zoomTo (int x1, int y1, int x2, int y2) {
		double[] a = toMap(x1, y1), b = toMap(x2, y2);
		extent = new double[] { Math.min(a[0], b[0]), Math.min(a[1], b[1]), Math.max(a[0], b[0]), Math.max(a[1], b[1]) };
	}

	/** Shows factor times as much, centred on the clicked point. */
	public void zoomOut (int x, int y, double factor) {
		double[] v = shown(), p = toMap(x, y);
		double w = (v[2] - v[0]) * factor / 2, h = (v[3] - v[1]) * factor / 2;
		extent = new double[] { p[0] - w, p[1] - h, p[0] + w, p[1] + h };
	}

	/** Moves the map with a drag from (startx, starty) to (endx, endy). */
	public void pan (int startx, int starty, int endx, int endy) {
		double s = shown()[4], dx = (endx - startx) / s, dy = (endy - starty) / s;
		extent = new double[] { extent[0] - dx, extent[1] + dy, extent[2] - dx, extent[3] + dy };
	}

	public void zoomFullExtent () throws Exception {
		extent = server().getFullExtent();
	}

	public void setLayerVisibility (String layer, boolean visible) {
		if (visible)
			hidden.remove(layer);
		else
			hidden.add(layer);
	}

	/**
	 * Shows only the features of a layer whose field holds one of ids. zoom goes to the extent of
	 * the features kept by this subset and by those of the other visible layers.
	 */
	public void subset (String layer, String field, String[] ids, boolean zoom) throws Exception {
		Keyed s = new Keyed(field);
		for (String id : ids)
			s.values.put(id, null);
		subsets.put(layer, s);
		if (zoom) {
			double[] e = { Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE };
			for (Map.Entry<String, Keyed> k : subsets.entrySet())
				if (k.getKey().equals(layer) || !hidden.contains(k.getKey()))
					for (Feature f : server().getFeatures(k.getKey()))
						if (k.getValue().has(f))
							for (int i = 0; i < 4; i++)
								e[i] = i < 2 ? Math.min(e[i], f.box[i]) : Math.max(e[i], f.box[i]);
			if (e[0] <= e[2])
				extent = e;
		}
	}

	private boolean shows (Feature f) {
		Keyed s = subsets.get(f.layer);
		return !hidden.contains(f.layer) && (s == null || s.has(f));
	}

	/** The features of a layer shown at the centre of pixel (x, y). */
	private List<Feature> at (String layer, int x, int y) throws Exception {
		double[] p = toMap(x + 0.5, y + 0.5);
		List<Feature> l = server().query(layer, p[0], p[1]);
		for (int i = l.size(); --i >= 0;)
			if (!shows(l.get(i)))
				l.remove(i);
		return l;
	}

	/** The topmost feature shown at pixel (x, y), or null. */
	private Feature topmost (int x, int y) throws Exception {
		String[] layers = server().getLayerNames();
		for (int i = layers.length; --i >= 0;) {
			List<Feature> l = at(layers[i], x, y);
			if (!l.isEmpty())
				return l.get(0);
		}
		return null;
	}

	/** The feature's value of the field that the layer-to-field map names; its id when none. */
	private static String key (Feature f, Map layerToFieldMap) {
		Object field = layerToFieldMap.get(f.layer);
		return field == null ? f.id : f.fields.get(field);
	}

	/** Field and value pairs of the topmost feature shown at the pixel; empty when there is none. */
	public String[] identify (int x, int y) throws Exception {
		Feature f = topmost(x, y);
		List<String> l = new ArrayList<String>();
		if (f != null)
			for (Map.Entry<String, String> e : f.fields.entrySet()) {
				l.add(e.getKey());
				l.add(e.getValue());
			}
		return l.toArray(new String[0]);
	}

	/** {layer, id} of the topmost feature shown at the pixel, or null. */
	public String[] selectLayerAndField (int x, int y, Map layerToFieldMap) throws Exception {
		Feature f = topmost(x, y);
		return f == null ? null : new String[] { f.layer, key(f, layerToFieldMap) };
	}

	/** Adds the features of topLayer shown at the pixel to the selection and returns their count. */
	public int select (int x, int y, Map layerToFieldMap, String topLayer) throws Exception {
		if (topLayer == null)
			return 0;
		List<Feature> l = at(topLayer, x, y);
		selection.addAll(l);
		return l.size();
	}

	/** Layer and id, alternating, of each selected feature. */
	public String[] getSelectList (Map layerToFieldMap) {
		List<String> l = new ArrayList<String>();
		for (Feature f : selection) {
			l.add(f.layer);
			l.add(key(f, layerToFieldMap));
		}
		return l.toArray(new String[0]);
	}

	public void clearSelections () {
		selection.clear();
	}

	private static Keyed keyed (String idField, String[] ids, Double[] values) {
		Keyed k = new Keyed(idField);
		for (int i = 0; i < ids.length; i++)
			k.values.put(ids[i], values[i]);
		return k;
	}

	/** Joins the values to the features of a layer whose idField holds their id, as field "Value". */
	public void createAndJoin (String[] ids, Double[] values, String layer, String idField) {
		joins.put(layer, keyed(idField, ids, values));
	}

	public void unJoin (String layer) {
		joins.remove(layer);
	}

	/**
	 * Classes the joined field of a layer into at most breaks classes: algorithm 0 equal interval,
	 * 1 quantile, 2 natural breaks (by the server), 3 standard deviation. NaN is missing.
	 */
	public void doClassification (int algorithm, int breaks, String layer, String field) throws Exception {
		Keyed join = joins.get(layer);
		if (join == null || !JOIN_FIELD.equals(field))
			throw new Exception("Layer " + layer + " has no joined field " + field);
		classify(algorithm, breaks, layer, join);
	}

	/** Classes the values of the features of a layer whose idField holds their id, as doClassification. */
	public void doUniqueClassification (int algorithm, int breaks, String layer, String idField, String[] ids,
			Double[] values) throws Exception {
		classify(algorithm, breaks, layer, keyed(idField, ids, values));
	}

	public void undoClassification (String layer) {
		classes.remove(layer);
	}

	private void classify (int algorithm, int breaks, String layer, Keyed data) throws Exception {
		double[] v = new double[data.values.size()];
		int n = 0;
		for (Double d : data.values.values())
			if (d != null && !d.isNaN())
				v[n++] = d.doubleValue();
		v = Arrays.copyOf(v, n);
		Classes c = new Classes();
		c.data = data;
		if (algorithm == 0)
			c.breaks = Categorizor.getEqualIntervalRanges(v, breaks);
		else if (algorithm == 1)
			c.breaks = Categorizor.getQuantileRanges(v, breaks);
		else if (algorithm == 2)
			c.breaks = server().naturalBreaks(v, breaks);
		else if (algorithm == 3)
			c.breaks = n == 0 ? new double[0] : Categorizor.getStandardDeviationRanges(v, c.labels, breaks, locale);
		else
			throw new Exception("Unknown classification algorithm " + algorithm);
		classes.put(layer, c);
	}

	/** The colour of class i of n, on the two- or three-colour ramp. */
	private Color classColor (int i, int n) {
		double t = n > 1 ? (double) i / (n - 1) : 0;
		if (useTwoColorRamp)
			return mix(startColor, endColor, t);
		return t <= 0.5 ? mix(startColor, midColor, 2 * t) : mix(midColor, endColor, 2 * t - 1);
	}

	private static Color mix (Color a, Color b, double t) {
		return new Color((int) Math.round(a.getRed() + t * (b.getRed() - a.getRed())),
				(int) Math.round(a.getGreen() + t * (b.getGreen() - a.getGreen())),
				(int) Math.round(a.getBlue() + t * (b.getBlue() - a.getBlue())));
	}

	/** Fill and outline of a feature, or null when it is not shown. */
	private Color[] symbol (Feature f) {
		if (!shows(f))
			return null;
		Color fill = defaultMapColor, line = defaultOutlineColor;
		Classes c = classes.get(f.layer);
		Double v = c == null ? null : c.data.get(f);
		if (v != null) {
			fill = v.isNaN() ? missingColor : classColor(c.classOf(v), c.count());
			line = outlineColor;
		}
		if (selection.contains(f))
			fill = selectionColor;
		return new Color[] { fill, line };
	}

	/** The map as a GIF image. */
	public byte[] getImageMimeData () throws Exception {
		return server().draw(Arrays.copyOf(shown(), 4), width, height, this::symbol);
	}

	/**
	 * The legend of a layer's classification as a GIF image: the title, then one row per class (a
	 * swatch and its range or standard-deviation label) and a missing row when shown.
	 */
	public byte[] getLegendMimeData (String layer) throws Exception {
		List<String> texts = new ArrayList<String>();
		List<Color> fills = new ArrayList<Color>();
		Classes c = layer == null ? null : classes.get(layer);
		if (c != null) {
			NumberFormat nf = legendFormat == null ? NumberFormat.getInstance(locale)
					: new DecimalFormat(legendFormat, DecimalFormatSymbols.getInstance(locale));
			for (int i = 0, n = c.count(); i < n; i++) {
				fills.add(classColor(i, n));
				texts.add(c.labels.size() == n ? c.labels.get(i)
						: nf.format(c.breaks[i]) + " - " + nf.format(c.breaks[Math.min(i + 1, c.breaks.length - 1)]));
			}
		}
		if (showMissing) {
			fills.add(missingColor);
			texts.add(RB.getStringResource("MapComponent.", "Missing.txt", locale));
		}
		BufferedImage img = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
		FontMetrics fm = img.createGraphics().getFontMetrics();
		int w = legendTitle == null ? 0 : fm.stringWidth(legendTitle);
		for (String t : texts)
			w = Math.max(w, 21 + fm.stringWidth(t));
		int top = legendTitle == null ? 0 : ROW;
		img = new BufferedImage(w + 10, top + ROW * texts.size() + 4, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, img.getWidth(), img.getHeight());
		g.setColor(Color.BLACK);
		if (legendTitle != null)
			g.drawString(legendTitle, 5, 15);
		for (int i = 0; i < texts.size(); i++) {
			int y = top + i * ROW;
			g.setColor(fills.get(i));
			g.fillRect(5, y + 4, 16, 12);
			g.setColor(outlineColor);
			g.drawRect(5, y + 4, 16, 12);
			g.setColor(Color.BLACK);
			g.drawString(texts.get(i), 26, y + 15);
		}
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "gif", out);
		return out.toByteArray();
	}
}
