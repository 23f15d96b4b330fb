package com.ralnoro.storage.olap;

import java.util.Map;

/**
 * A member in a tuple. A contextual element is an ancestor that stands at a position above the
 * tuple's own member.
 */
public interface TupleElementInterface {

	/** The member's unique name. */
	String getName();

	/** The member's caption. */
	String getLabel();

	TupleElementType getType();

	int getChildCount();

	String getUniqueLevelName();

	/** The position of the element in its tuple. */
	int getTupleElementIndex();

	TupleInterface getTuple();

	boolean isContextual();

	/** The member properties the query asked for, keyed as they were asked for. */
	Map getProperties();
}
