package com.ralnoro.table;

/**
 * A table was asked for something it does not hold, such as a column past its last one.
 */
public class TableException extends Exception
{
	public TableException (String message) {
		super (message);
	}
}
