/*
 * Stand-in: stands in for the graph library's text style.
 */
package com.ralnoro.graphics.chart;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.util.Map;

/**
 * How a chart draws a text: colour, weight, size, and font attributes such as underline.
 */
public class TextStyle
{
	private Color color = Color.black;
	private boolean bold, fixedSize;
	private Map attributes;

	public void setColor (Color color) {
		this.color = color;
	}

	public void setBold (boolean bold) {
		this.bold = bold;
	}

	/** A fixed size is 12 points; otherwise the size follows the chart's. */
	public void setFixedSize (boolean fixedSize) {
		this.fixedSize = fixedSize;
	}

	/** Font attributes (java.awt.font.TextAttribute keys) laid over the style's font. */
	public void setAttributes (Map attributes) {
		this.attributes = attributes;
	}

	@SuppressWarnings ("unchecked")
	void apply (Graphics2D g, int size) {
		Font f = new Font ("SansSerif", bold ? Font.BOLD : Font.PLAIN, fixedSize ? 12 : size);
		if (attributes != null)
			f = f.deriveFont (attributes);
		g.setFont (f);
		g.setColor (color);
	}
}
