/*
 * Stand-in: stands in for the graph library's segmented bar chart, drawn here with plain Java2D.
 */
package com.ralnoro.graphics.chart;

import com.ralnoro.graphics.util.visualize.Blob;
import com.ralnoro.table.TableException;

import java.awt.Color;
import java.awt.Rectangle;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * Segmented bars: one panel per row value, one bar per group and column value, stacked by segment
 * value, each piece as tall as the sum of the height column (the number of rows when there is no
 * height). Hotspots: pieces carry value ids 1 column, 2 group, 3 segment and 4 row value and
 * 5 their share of the bar; the column values id 1, group values 2, segment legend entries 3,
 * row values 4; the variables roles 1 column, 2 row, 3 group, 4 segment and 11 height.
 */
public class SegmentedBar extends Chart
{
	private Variable column = new Variable (), row = new Variable (), group = new Variable (),
			segment = new Variable (), height = new Variable ();
	private AxisStyle columnAxis = new AxisStyle (), groupAxis = new AxisStyle (),
			rowAxis = new AxisStyle (), heightAxis = new AxisStyle ();
	private LegendStyle legend = new LegendStyle ();
	private DecimalFormat percent = new DecimalFormat ("0.#%");

	public Variable getColumnVariable () {
		return column;
	}

	public Variable getRowVariable () {
		return row;
	}

	public Variable getGroupVariable () {
		return group;
	}

	public Variable getSegmentVariable () {
		return segment;
	}

	public Variable getHeightVariable () {
		return height;
	}

	public AxisStyle getColumnAxisStyle () {
		return columnAxis;
	}

	public AxisStyle getGroupAxisStyle () {
		return groupAxis;
	}

	public AxisStyle getRowAxisStyle () {
		return rowAxis;
	}

	public AxisStyle getHeightAxisStyle () {
		return heightAxis;
	}

	public LegendStyle getSegmentLegendStyle () {
		return legend;
	}

	public Blob[] getColumnValueHotspots () {
		return hotspots (1);
	}

	public Blob[] getGroupValueHotspots () {
		return hotspots (2);
	}

	public Blob[] getSegmentValueHotspots () {
		return hotspots (3);
	}

	public Blob[] getRowValueHotspots () {
		return hotspots (4);
	}

	protected void paint () throws TableException {
		// the class columns in value id order: column, group, segment, row
		int[] c = { column (column), column (group), column (segment), column (row) };
		int hc = column (height);
		Vector<Vector<Object>> vals = new Vector<Vector<Object>> ();
		for (int j = 0; j < 4; j++)
			vals.add (new Vector<Object> ());
		HashMap<List<Object>, Double> sums = new HashMap<List<Object>, Double> ();
		HashMap<List<Object>, Double> bars = new HashMap<List<Object>, Double> ();
		double max = 0;
		for (int r = 1; r <= model.getRowCount (); r++) {
			Object[] k = new Object[4];
			for (int j = 0; j < 4; j++) {
				k[j] = classOf (r, c[j]);
				if (!vals.get (j).contains (k[j]))
					vals.get (j).add (k[j]);
			}
			double v = number (r, hc);
			sums.merge (Arrays.asList (k), v, Double::sum);
			max = Math.max (max, bars.merge (Arrays.asList (k[0], k[1], k[3]), v, Double::sum));
		}
		if (max == 0)
			max = 1;
		int y = 5;
		if (hc > 0)
			y += title (11, hc, 10, y, heightAxis.getLabelStyle ()).height + 2;
		if (c[3] > 0)
			y += title (2, c[3], 10, y, rowAxis.getLabelStyle ()).height + 2;
		int x0 = 80, x1 = c[2] > 0 ? w - 120 : w - 10, y0 = y + 10, y1 = h - 60;
		if (c[0] > 0) {
			Rectangle t = title (1, c[0], x0, h - 20, columnAxis.getLabelStyle ());
			if (c[1] > 0)
				title (3, c[1], t.x + t.width + 20, h - 20, groupAxis.getLabelStyle ());
		} else if (c[1] > 0)
			title (3, c[1], x0, h - 20, groupAxis.getLabelStyle ());
		if (c[2] > 0) {
			int ly = y0 + title (4, c[2], x1 + 10, y0, legend.getLabelStyle ()).height + 4;
			for (int s = 0; s < vals.get (2).size (); s++) {
				fill (new Rectangle (x1 + 10, ly + 3, 9, 9), s);
				ly += value (3, vals.get (2).get (s), x1 + 24, ly, legend.getValueStyle (), false).height + 2;
			}
		}
		if (sums.isEmpty ())
			return;
		int nc = vals.get (0).size (), ng = vals.get (1).size (), nr = vals.get (3).size ();
		int sw = Math.max (1, (x1 - x0) / (nc * ng)), ph = (y1 - y0) / nr;
		g.setColor (Color.gray);
		g.drawLine (x0 - 2, y0, x0 - 2, y1);
		for (int ri = 0; ri < nr; ri++) {
			Object rv = vals.get (3).get (ri);
			int base = y0 + (ri + 1) * ph;
			if (c[3] > 0)
				value (4, rv, 10, base - ph / 2 - 6, rowAxis.getValueStyle (), false);
			for (int b = 0; b < nc * ng; b++) {
				Object cv = vals.get (0).get (b % nc), gv = vals.get (1).get (b / nc);
				Double total = bars.get (Arrays.asList (cv, gv, rv));
				int top = base;
				for (int s = 0; s < vals.get (2).size (); s++) {
					List<Object> k = Arrays.asList (cv, gv, vals.get (2).get (s), rv);
					Double v = sums.get (k);
					if (v == null)
						continue;
					int bh = (int) Math.round (v / max * (ph - 10));
					Rectangle piece = new Rectangle (x0 + b * sw + sw / 5, top - bh, Math.max (1, sw * 3 / 5), bh);
					fill (piece, s);
					top -= bh;
					Blob e = element (corners (piece));
					for (int j = 0; j < 4; j++)
						if (c[j] > 0)
							e.addValue (j + 1, k.get (j), format (k.get (j)));
					double share = total == 0 ? 0 : v / total;
					e.addValue (5, Double.valueOf (share), percent.format (share));
				}
			}
		}
		for (int b = 0; b < nc * ng; b++) {
			if (c[0] > 0)
				value (1, vals.get (0).get (b % nc), x0 + b * sw + sw / 2, y1 + 4, columnAxis.getValueStyle (), true);
			if (c[1] > 0 && b % nc == 0)
				value (2, vals.get (1).get (b / nc), x0 + b * sw + sw * nc / 2, y1 + 20, groupAxis.getValueStyle (), true);
		}
	}
}
