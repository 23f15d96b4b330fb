package com.ralnoro.storage.olap;

/**
 * An axis of a result set. Its tuples hold elements at positions, one level per position; the
 * name arrays have one entry per position.
 */
public interface AxisInterface {

	/** 0 for COLUMNS, 1 for ROWS, -1 for the slicer. */
	int getAxisNumber();

	int getTupleCount();

	/** count tuples from start, -1 for all. */
	TupleInterface[] getTuples(int start, int count);

	/** The number of positions. */
	int getMaximumTupleDepth();

	String[] getUniqueLevelNames();

	String[] getHierarchyNames();

	String[] getDimensionNames();
}
