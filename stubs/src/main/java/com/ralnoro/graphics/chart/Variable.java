/*
 * Stand-in: stands in for the graph library's chart variable.
 */
package com.ralnoro.graphics.chart;

/**
 * A role of a chart bound to a column of its model: the index is the column (from 1), 0 for none.
 * An automatic variable with a name is bound to the column of that label when the chart next
 * reads its model.
 */
public class Variable
{
	int index;
	boolean automatic;
	String name;

	public int getIndex () {
		return index;
	}

	public void setIndex (int index) {
		this.index = index;
	}

	public void setAutomatic (boolean automatic) {
		this.automatic = automatic;
	}

	public void setName (String name) {
		this.name = name;
	}
}
