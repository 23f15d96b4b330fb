package com.ralnoro.mdtable;

import com.ralnoro.table.TableException;

/**
 * An axis of a multidimensional table: its shown levels and its tuples, one member per shown
 * level. Axis 0 runs across, axis 1 down.
 */
public interface AxisInterface
{
	/** The levels shown on this axis, one per hierarchy, in tuple order. */
	LevelInterface[] getLevels ();

	/** All levels of the hierarchy of the i-th shown level, top first. */
	LevelInterface[] getHierarchy (int i) throws TableException;

	int getTupleCount ();

	/** The member of tuple t (from 0) at shown level position p (from 0). */
	NodeInterface getMember (int t, int p) throws TableException;
}
