/*
 * Exposes one position of a Tuple by reading through to the server member it wraps, plus the
 * position, contextual flag and property map that OLAPDataSet assigns; contextual ancestors
 * receive an empty map, and only the tuple's own member gets the answer's properties.
 */
package com.ralnoro.storage.olap.sasmdx;

import java.util.Map;

import olapserver.OLAPConnection;

import com.ralnoro.storage.olap.TupleElementInterface;
import com.ralnoro.storage.olap.TupleElementType;
import com.ralnoro.storage.olap.TupleInterface;

/**
 * A tuple element built by OLAPDataSet from a member of the server's answer.
 */
class TupleElement implements TupleElementInterface {

	private Tuple tuple;
	private int index;
	private OLAPConnection.Member member;
	private boolean contextual;
	private Map properties;

	TupleElement(Tuple tuple, int index, OLAPConnection.Member member, boolean contextual, Map properties) {
		this.tuple = tuple;
		this.index = index;
		this.member = member;
		this.contextual = contextual;
		this.properties = properties;
	}

	public String getName() {
		return member.uniqueName;
	}

	public String getLabel() {
		return member.caption;
	}

	/**
	 * Only MEASURE or MEMBER is returned, chosen by the member's measure flag; TOTAL and SUBTOTAL
	 * never come from this class.
	 */
	public TupleElementType getType() {
		return member.measure ? TupleElementType.MEASURE : TupleElementType.MEMBER;
	}

	public int getChildCount() {
		return member.childCount;
	}

	public String getUniqueLevelName() {
		return member.level;
	}

	public int getTupleElementIndex() {
		return index;
	}

	public TupleInterface getTuple() {
		return tuple;
	}

	public boolean isContextual() {
		return contextual;
	}

	public Map getProperties() {
		return properties;
	}
}
