package com.ralnoro;

import com.ralnoro.table.TableException;

/**
 * A data model read as a table of rows and columns, both numbered from 1. Charts draw from it.
 */
public interface ModelInterface
{
	int getRowCount () throws TableException;

	int getColumnCount () throws TableException;

	Object getColumnLabel (int column) throws TableException;

	/** The cell at a row and column: a class value or a Number. */
	Object getValueAt (int row, int column) throws TableException;
}
