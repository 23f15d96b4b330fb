/*
 * Stand-in (part of the graph library): the colour schemes 101000 to 101014 as
 * com.ralnoro.servlet.tbeans.graphics.html.MapComponent reads them (two-colour fill start and end,
 * outline, wall).
 */
package com.ralnoro.graphics.components;

import java.awt.Color;

public class ColorScheme
{
	public static final int FIRST = 101000;

	/** Per scheme: fill start, fill end, outline, wall (RGB). */
	private static final int[][] SCHEMES = {
		{ 0xDCE6F2, 0x1F4E79, 0x404040, 0xF0F0F0 },
		{ 0xFFF5EB, 0xA63603, 0x5A2D0C, 0xFAF0E6 },
		{ 0xFFE066, 0xD7263D, 0x2E294E, 0xF6F1D1 }, // carnival
		{ 0xE5F5E0, 0x31A354, 0x1B4D2B, 0xEEF5EA },
		{ 0xF0F0F0, 0x404040, 0x000000, 0xDDDDDD }, // grayscale
		{ 0xFDE0DD, 0xAE017E, 0x49006A, 0xF7ECF5 },
		{ 0xF2E6C9, 0x8C510A, 0x543005, 0xE8F1F5 }, // magellan
		{ 0xEFF3FF, 0x6A51A3, 0x3F007D, 0xF2F0F7 },
		{ 0xDEEBF7, 0x08519C, 0x08306B, 0xE0F3F8 }, // ocean
		{ 0xFFFFCC, 0xE31A1C, 0x800026, 0xFFF7E0 },
		{ 0xFFFFB2, 0x2C7FB8, 0xB10026, 0xF7FCB9 }, // picnic
		{ 0xF7FCF5, 0x006D2C, 0x00441B, 0xEDF8E9 },
		{ 0xFEE8C8, 0xE34A33, 0x7F2704, 0xFFF5EB },
		{ 0xECE7F2, 0x2B8CBE, 0x045A8D, 0xF1EEF6 },
		{ 0xF6E8C3, 0x01665E, 0x003C30, 0xF5F5F5 },
	};

	/** The colours of the data elements of a scheme. */
	public static class DataElementColors {
		private final int[] rgb;

		DataElementColors (int[] rgb) {
			this.rgb = rgb;
		}

		public Color getContinuousFillTwoColorStartColor () {
			return new Color(rgb[0]);
		}

		public Color getContinuousFillTwoColorEndColor () {
			return new Color(rgb[1]);
		}

		public Color getOutlineColor () {
			return new Color(rgb[2]);
		}
	}

	private final int[] rgb;

	public ColorScheme (int scheme) {
		if (scheme < FIRST || scheme >= FIRST + SCHEMES.length)
			throw new IllegalArgumentException("Unknown colour scheme " + scheme);
		rgb = SCHEMES[scheme - FIRST];
	}

	public DataElementColors getDataElementColors () {
		return new DataElementColors(rgb);
	}

	public Color getWallColor () {
		return new Color(rgb[3]);
	}
}
