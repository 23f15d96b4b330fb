/*
 * A tuple of an Axis: its index on the axis and an element array whose length is its depth, filled
 * by OLAPDataSet; the slicer's single tuple has depth 0.
 */
package com.ralnoro.storage.olap.sasmdx;

import com.ralnoro.storage.olap.AxisInterface;
import com.ralnoro.storage.olap.TupleElementInterface;
import com.ralnoro.storage.olap.TupleInterface;

/**
 * A tuple built by OLAPDataSet.
 */
class Tuple implements TupleInterface {

	private Axis axis;
	private int index;
	TupleElement[] elements;

	Tuple(Axis axis, int index, int depth) {
		this.axis = axis;
		this.index = index;
		elements = new TupleElement[depth];
	}

	public AxisInterface getAxis() {
		return axis;
	}

	public int getTupleIndex() {
		return index;
	}

	public int getTupleDepth() {
		return elements.length;
	}

	public TupleElementInterface[] getElements(int start, int count) {
		// Axis.range returns a TupleElement[] here, which the cast accepts.
		return (TupleElementInterface[]) Axis.range(elements, start, count);
	}
}
