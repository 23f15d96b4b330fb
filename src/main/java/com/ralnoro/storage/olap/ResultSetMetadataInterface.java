package com.ralnoro.storage.olap;

/**
 * The axes of a result set.
 */
public interface ResultSetMetadataInterface {

	/**
	 * count axes from start (-1 for all): the query axes (COLUMNS 0, ROWS 1), then the slicer
	 * axis, numbered -1.
	 */
	AxisInterface[] getAxes(int start, int count);
}
