package com.ralnoro.graphics.map;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * The resource lookup of both parts: one bundle, RB.properties beside this class, whose keys carry
 * the prefix of the class that reads them (for example "Categorizor.STD.txt"). Other packages
 * reach it through a one-line subclass named RB.
 */
public class RB
{
	private static final String BUNDLE = "com.ralnoro.graphics.map.RB";

	public static String getStringResource (String prefix, String key, Locale locale) {
		if (locale == null)
			locale = Locale.getDefault ();
		return ResourceBundle.getBundle (BUNDLE, locale).getString (prefix + key);
	}
}
