/*
 * Stand-in: stands in for the graph library's common chart (model, size, depth, data tips,
 * full paint and hotspots), drawn here with plain Java2D.
 */
package com.ralnoro.graphics.chart;

import com.ralnoro.ModelInterface;
import com.ralnoro.graphics.util.visualize.Blob;
import com.ralnoro.table.TableException;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Vector;

/**
 * A chart of a model's rows. draw() paints it into a new image and keeps the hotspots of what it
 * drew: the elements, the value labels (by their value id) and, when enabled, one blob per
 * variable shown, whose single value has the variable's role as id and its column label as value.
 * While full paint is on, a new model or enableFullPaint draws at once.
 */
public abstract class Chart
{
	private static final Color[] COLORS = { new Color (0x4060c0), new Color (0xe08030),
			new Color (0x40a050), new Color (0xc04040), new Color (0x8060b0), new Color (0x40b0b0) };
	private static final int ELEMENTS = -1, VARIABLES = -2;

	protected ModelInterface model;
	protected int w = 400, h = 300;
	protected Graphics2D g;
	private int depth = DepthTypes.TWO_DIMENSION;
	private int dataTipStyle = DataTipStyles.STANDARD;
	private boolean fullPaint = true, variableHotspots;
	private HashMap<Integer, Vector<Blob>> hotspots = new HashMap<Integer, Vector<Blob>> ();
	private DecimalFormat numbers = new DecimalFormat ("#,##0.##");

	public void setModelInterface (ModelInterface model) {
		this.model = model;
		if (fullPaint)
			draw ();
	}

	public void setSize (int width, int height) {
		w = width;
		h = height;
	}

	public int getDepth () {
		return depth;
	}

	public void setDepth (int depth) {
		this.depth = depth;
	}

	public int getDataTipStyle () {
		return dataTipStyle;
	}

	public void setDataTipStyle (int dataTipStyle) {
		this.dataTipStyle = dataTipStyle;
	}

	public void enableFullPaint () {
		fullPaint = true;
		draw ();
	}

	public void disableFullPaint () {
		fullPaint = false;
	}

	public void setVariableHotspotsEnabled (boolean enabled) {
		variableHotspots = enabled;
	}

	public Blob[] getVariableHotspots () {
		return hotspots (VARIABLES);
	}

	public Blob[] getElementHotspots () {
		return hotspots (ELEMENTS);
	}

	/** Paints the chart from its model into a new image of its size. */
	public synchronized BufferedImage draw () {
		BufferedImage image = new BufferedImage (w, h, BufferedImage.TYPE_INT_RGB);
		g = image.createGraphics ();
		g.setColor (Color.white);
		g.fillRect (0, 0, w, h);
		hotspots.clear ();
		if (model != null) {
			try {
				paint ();
			} catch (TableException e) {
				g.setColor (Color.red);
				g.drawString (e.getMessage (), 10, h / 2);
			}
		}
		g.dispose ();
		return image;
	}

	protected abstract void paint () throws TableException;

	protected Blob[] hotspots (int key) {
		Vector<Blob> v = hotspots.get (key);
		return v == null ? new Blob[0] : v.toArray (new Blob[v.size ()]);
	}

	/** The column of v, once an automatic v is bound by its name; 0 for none or past the last. */
	protected int column (Variable v) throws TableException {
		int n = model.getColumnCount ();
		if (v.automatic && v.name != null)
			for (int c = 1; c <= n; c++)
				if (v.name.equals (String.valueOf (model.getColumnLabel (c))))
					v.index = c;
		v.automatic = false;
		return v.index < 0 || v.index > n ? 0 : v.index;
	}

	/** The class value of row r in column c; "" for every row when c is 0. */
	protected Object classOf (int r, int c) throws TableException {
		return c == 0 ? "" : model.getValueAt (r, c);
	}

	/** The number of row r in column c; 1 when c is 0, so that rows are counted. */
	protected double number (int r, int c) throws TableException {
		if (c == 0)
			return 1;
		Object o = model.getValueAt (r, c);
		if (!(o instanceof Number))
			throw new TableException ("Column " + c + " is not numeric");
		return ((Number) o).doubleValue ();
	}

	protected String format (Object o) {
		return o instanceof Number ? numbers.format (o) : String.valueOf (o);
	}

	protected Color color (int i) {
		return COLORS[i % COLORS.length];
	}

	/** Fills s in colour i, over a darker copy set back when the chart has depth. */
	protected void fill (Shape s, int i) {
		if (depth == DepthTypes.THREE_DIMENSION) {
			g.setColor (color (i).darker ());
			g.fill (AffineTransform.getTranslateInstance (6, -6).createTransformedShape (s));
		}
		g.setColor (color (i));
		g.fill (s);
		g.setColor (Color.darkGray);
		g.draw (s);
	}

	/** Draws s from its top left (or top centre) and returns the box it covers. */
	protected Rectangle text (String s, int x, int y, TextStyle ts, boolean centre) {
		ts.apply (g, Math.max (9, Math.min (w, h) / 25));
		FontMetrics fm = g.getFontMetrics ();
		int width = fm.stringWidth (s);
		if (centre)
			x -= width / 2;
		g.drawString (s, x, y + fm.getAscent ());
		return new Rectangle (x, y, width, fm.getHeight ());
	}

	/** The corners of r: top left, bottom left, bottom right, top right. */
	protected static Polygon corners (Rectangle r) {
		int x2 = r.x + r.width, y2 = r.y + r.height;
		return new Polygon (new int[] { r.x, r.x, x2, x2 }, new int[] { r.y, y2, y2, r.y }, 4);
	}

	protected Blob element (Polygon p) {
		Blob b = new Blob (p);
		add (ELEMENTS, b);
		return b;
	}

	/** Draws the title of the variable in role (its column's label) and its hotspot. */
	protected Rectangle title (int role, int column, int x, int y, TextStyle ts) throws TableException {
		String label = String.valueOf (model.getColumnLabel (column));
		Rectangle r = text (label, x, y, ts, false);
		if (variableHotspots) {
			Blob b = new Blob (corners (pad (r)));
			b.addValue (role, label, label);
			add (VARIABLES, b);
		}
		return r;
	}

	/** Draws a value and its hotspot, with value id id. */
	protected Rectangle value (int id, Object value, int x, int y, TextStyle ts, boolean centre) {
		Rectangle r = text (format (value), x, y, ts, centre);
		Blob b = new Blob (corners (pad (r)));
		b.addValue (id, value, format (value));
		add (id, b);
		return r;
	}

	private static Rectangle pad (Rectangle r) {
		return new Rectangle (r.x - 2, r.y - 2, r.width + 4, r.height + 4);
	}

	private void add (int key, Blob b) {
		Vector<Blob> v = hotspots.get (key);
		if (v == null)
			hotspots.put (key, v = new Vector<Blob> ());
		v.add (b);
	}
}
