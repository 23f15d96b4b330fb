package com.ralnoro.mdtable;

import com.ralnoro.ModelInterface;
import com.ralnoro.table.TableException;

/**
 * A multidimensional table seen as rows and columns, both from 1. A row is a tuple of the down
 * axis. The first columns are the levels shown down (their cells are the member labels), the
 * others the tuples across, labelled by their analysis variable.
 */
public class MdTo2dTable implements ModelInterface
{
	private StaticMultidimensionalTableInterface table;

	public MdTo2dTable (StaticMultidimensionalTableInterface table) {
		this.table = table;
	}

	public int getRowCount () throws TableException {
		return table.getAxis (1).getTupleCount ();
	}

	public int getColumnCount () throws TableException {
		return table.getAxis (1).getLevels ().length + table.getAxis (0).getTupleCount ();
	}

	public Object getColumnLabel (int column) throws TableException {
		int levels = checkColumn (column);
		if (column <= levels)
			return table.getAxis (1).getLevels ()[column - 1].getLabel ();
		return table.getAxis (0).getMember (column - levels - 1, 0).getLabel ();
	}

	public Object getValueAt (int row, int column) throws TableException {
		int levels = checkColumn (column);
		if (row < 1 || row > getRowCount ())
			throw new TableException ("No row " + row);
		if (column <= levels)
			return table.getAxis (1).getMember (row - 1, column - 1).getLabel ();
		return table.getCell (column - levels - 1, row - 1);
	}

	/** Returns the number of level columns, once column is known to be in the table. */
	private int checkColumn (int column) throws TableException {
		if (column < 1 || column > getColumnCount ())
			throw new TableException ("No column " + column);
		return table.getAxis (1).getLevels ().length;
	}
}
