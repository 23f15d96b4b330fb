package com.ralnoro.storage.olap;

/**
 * The kinds of tuple element.
 */
public enum TupleElementType {
	MEMBER, MEASURE, TOTAL, SUBTOTAL
}
