package com.ralnoro.mdtable;

import com.ralnoro.table.TableException;

/**
 * A multidimensional table: an across axis (0) of analysis variables and statistics, a down axis
 * (1) of hierarchies, and cells summed for the levels shown. Levels are named by their labels.
 */
public interface StaticMultidimensionalTableInterface
{
	AxisInterface getAxis (int axis) throws TableException;

	/** The cell of across tuple a and down tuple d (both from 0). */
	Object getCell (int a, int d) throws TableException;

	/**
	 * Shows the hierarchy of the labelled level n levels deeper (n &lt; 0: higher), kept within its
	 * levels. Moving up to or above a drilled level removes that drill.
	 */
	void moveLevel (String level, int n) throws TableException;

	/**
	 * Shows the level below the labelled one, keeping only the rows whose member of that level
	 * is value. The lowest level of a hierarchy cannot be drilled.
	 */
	void drill (String level, Object value) throws TableException;
}
