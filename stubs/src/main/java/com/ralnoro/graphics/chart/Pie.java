/*
 * Stand-in: stands in for the graph library's pie chart, drawn here with plain Java2D.
 */
package com.ralnoro.graphics.chart;

import com.ralnoro.graphics.util.visualize.Blob;
import com.ralnoro.table.TableException;

import java.awt.Polygon;
import java.awt.Rectangle;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A pie: one sector per value of the sector column, sized by the sum of the weight column (by the
 * number of rows when there is no weight); a height column sets each sector's radius. Hotspots:
 * elements carry value id 1 (the sector's value) and 7 (its weight); the legend entries id 1;
 * the variables roles 1 (sector), 13 (weight) and 14 (height).
 */
public class Pie extends Chart
{
	private Variable sector = new Variable (), weight = new Variable (), height = new Variable ();
	private LegendStyle legend = new LegendStyle ();
	private TextStyle titleStyle = new TextStyle ();

	public Variable getSectorVariable () {
		return sector;
	}

	public Variable getWeightVariable () {
		return weight;
	}

	public Variable getHeightVariable () {
		return height;
	}

	public LegendStyle getSectorLegendStyle () {
		return legend;
	}

	public Blob[] getSectorValueHotspots () {
		return hotspots (1);
	}

	protected void paint () throws TableException {
		int sc = column (sector), wc = column (weight), hc = column (height);
		LinkedHashMap<Object, double[]> sums = new LinkedHashMap<Object, double[]> ();
		for (int r = 1; r <= model.getRowCount (); r++) {
			Object k = classOf (r, sc);
			double[] s = sums.get (k);
			if (s == null)
				sums.put (k, s = new double[2]);
			s[0] += number (r, wc);
			s[1] += hc == 0 ? 0 : number (r, hc);
		}
		double total = 0, top = 0;
		for (double[] s : sums.values ()) {
			total += s[0];
			top = Math.max (top, s[1]);
		}
		int y = 5;
		if (wc > 0)
			y += title (13, wc, 10, y, titleStyle).height + 2;
		if (hc > 0)
			y += title (14, hc, 10, y, titleStyle).height + 2;
		int lx = sc > 0 ? w - 120 : w, ly = y + 10;
		int rad = Math.max (10, Math.min (lx - 20, h - y - 20) / 2);
		int cx = lx / 2, cy = y + 10 + rad, i = 0;
		if (sc > 0)
			ly += title (1, sc, lx, ly, legend.getLabelStyle ()).height + 4;
		double a = 0;
		for (Map.Entry<Object, double[]> e : sums.entrySet ()) {
			double[] s = e.getValue ();
			double span = total == 0 ? 0 : 2 * Math.PI * s[0] / total;
			double r = top > 0 ? rad * (0.4 + 0.6 * Math.max (0, s[1]) / top) : rad;
			int steps = Math.max (1, (int) Math.ceil (span / 0.1));
			Polygon p = new Polygon ();
			p.addPoint (cx, cy);
			for (int k = 0; k <= steps; k++) {
				double t = a + span * k / steps;
				p.addPoint ((int) Math.round (cx + r * Math.cos (t)), (int) Math.round (cy - r * Math.sin (t)));
			}
			fill (p, i);
			Blob b = element (p);
			b.addValue (1, e.getKey (), format (e.getKey ()));
			b.addValue (7, Double.valueOf (s[0]), format (Double.valueOf (s[0])));
			if (sc > 0) {
				fill (new Rectangle (lx, ly + 3, 9, 9), i);
				ly += value (1, e.getKey (), lx + 14, ly, legend.getValueStyle (), false).height + 2;
			}
			a += span;
			i++;
		}
	}
}
