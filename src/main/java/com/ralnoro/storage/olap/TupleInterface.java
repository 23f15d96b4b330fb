package com.ralnoro.storage.olap;

/**
 * A tuple of an axis: its elements from the first position down to its own member.
 */
public interface TupleInterface {

	AxisInterface getAxis();

	/** The index of the tuple on its axis. */
	int getTupleIndex();

	/** The number of elements. */
	int getTupleDepth();

	/** count elements from start, -1 for all. */
	TupleElementInterface[] getElements(int start, int count);
}
