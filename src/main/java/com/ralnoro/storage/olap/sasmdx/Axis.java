/*
 * Holds one axis of an OLAPDataSet result: per-position level, hierarchy and dimension names plus
 * the tuples, in arrays sized by the constructor and filled by OLAPDataSet through the
 * package-private fields.
 */
package com.ralnoro.storage.olap.sasmdx;

import java.util.Arrays;

import com.ralnoro.storage.olap.AxisInterface;
import com.ralnoro.storage.olap.TupleInterface;

/**
 * An axis built by OLAPDataSet.
 */
class Axis implements AxisInterface {

	private int number;
	String[] levels;
	String[] hierarchies;
	String[] dimensions;
	Tuple[] tuples;

	Axis(int number, int depth, int tupleCount) {
		this.number = number;
		levels = new String[depth];
		hierarchies = new String[depth];
		dimensions = new String[depth];
		tuples = new Tuple[tupleCount];
	}

	/** count items of an array from start, -1 for all to the end. */
	static Object[] range(Object[] items, int start, int count) {
		// copyOfRange keeps the runtime type of the array, so a Tuple[] comes back as a Tuple[]
		// and the casts to interface arrays hold. For example, 5 items with start 3 and count 4
		// give items 3 and 4.
		return Arrays.copyOfRange(items, start, count < 0 ? items.length : Math.min(items.length, start + count));
	}

	public int getAxisNumber() {
		return number;
	}

	public int getTupleCount() {
		return tuples.length;
	}

	public TupleInterface[] getTuples(int start, int count) {
		return (TupleInterface[]) range(tuples, start, count);
	}

	public int getMaximumTupleDepth() {
		return levels.length;
	}

	public String[] getUniqueLevelNames() {
		return levels;
	}

	public String[] getHierarchyNames() {
		return hierarchies;
	}

	public String[] getDimensionNames() {
		return dimensions;
	}
}
