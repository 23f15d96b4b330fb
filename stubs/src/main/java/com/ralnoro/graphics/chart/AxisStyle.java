/*
 * Stand-in: stands in for the graph library's axis style.
 */
package com.ralnoro.graphics.chart;

/**
 * The text styles of an axis: its label (the variable's title) and its values.
 */
public class AxisStyle
{
	private TextStyle label = new TextStyle (), value = new TextStyle ();

	public TextStyle getLabelStyle () {
		return label;
	}

	public TextStyle getValueStyle () {
		return value;
	}
}
