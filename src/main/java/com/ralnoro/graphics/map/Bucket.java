package com.ralnoro.graphics.map;

/**
 * Equal-width buckets between a minimum and a maximum.
 */
class Bucket
{
	/**
	 * Returns the midpoint of the first of classes equal buckets between min and max, and the
	 * bucket width. For example, 5 classes over 0..10 give {1, 2}.
	 */
	static double[] calcMidpoints (int classes, double min, double max) {
		double width = (max - min) / classes;
		return new double[] { min + width / 2.0, width };
	}
}
