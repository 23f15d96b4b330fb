package com.ralnoro.storage.olap;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers for reading result sets.
 */
public class OLAPUtil {

	/**
	 * The elements at a position of the tuples that reach it, in tuple order. With
	 * skipContextual the contextual elements are left out; at most max are returned, -1 for all.
	 */
	public static TupleElementInterface[] getTupleElementsForLevel(int position,
			TupleInterface[] tuples, boolean skipContextual, int max) {
		List elements = new ArrayList();
		for (int i = 0; i < tuples.length && elements.size() != max; i++) {
			if (tuples[i].getTupleDepth() > position) {
				TupleElementInterface element = tuples[i].getElements(position, 1)[0];
				if (!skipContextual || !element.isContextual())
					elements.add(element);
			}
		}
		return (TupleElementInterface[]) elements.toArray(new TupleElementInterface[0]);
	}

	/**
	 * The ordinal of the cell at the coordinates (tuple indexes by axis number), axis 0 varying
	 * fastest. The slicer axis is not counted, so a trailing slicer coordinate is ignored.
	 */
	public static int calculateCellOrdinal(ResultSetMetadataInterface metadata, int[] coordinates) {
		AxisInterface[] axes = metadata.getAxes(0, -1);
		int ordinal = 0;
		int size = 1;
		for (int i = 0; i < axes.length; i++) {
			int number = axes[i].getAxisNumber();
			if (number >= 0) {
				ordinal += coordinates[number] * size;
				size *= axes[i].getTupleCount();
			}
		}
		return ordinal;
	}
}
