/*
 * Stand-in: stands in for the graph library's hotspot (blob) of a drawn chart.
 */
package com.ralnoro.graphics.util.visualize;

import java.awt.Polygon;
import java.util.Vector;

/**
 * A hotspot of a drawn chart: values, each with an id that says what it is, and the polygon of
 * the image where they were drawn.
 */
public class Blob
{
	public static final int POLYGON = 2;

	private Vector<Object[]> values = new Vector<Object[]> ();
	private Polygon area;

	public Blob (Polygon area) {
		this.area = area;
	}

	public void addValue (int id, Object value, String formatted) {
		values.add (new Object[] { Integer.valueOf (id), value, formatted });
	}

	public int getValueCount () {
		return values.size ();
	}

	public int getValueIDAt (int i) {
		return ((Integer) values.get (i)[0]).intValue ();
	}

	public Object getValueAt (int i) {
		return values.get (i)[1];
	}

	public String getFormattedValueAt (int i) {
		return (String) values.get (i)[2];
	}

	public int getAreaCount () {
		return area.npoints;
	}

	public int getAreaType () {
		return POLYGON;
	}

	public double getXAt (int i) {
		return area.xpoints[i];
	}

	public double getYAt (int i) {
		return area.ypoints[i];
	}
}
