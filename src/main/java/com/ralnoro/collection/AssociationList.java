package com.ralnoro.collection;

import java.util.Vector;

/**
 * An ordered list of key and value pairs. Keys need not be unique: get answers the value of the
 * first pair, in list order, whose key equals the one given.
 */
public class AssociationList
{
	private Vector<Object> keys = new Vector<Object> ();
	private Vector<Object> values = new Vector<Object> ();

	/** Inserts a pair at index; the pairs from there on move one place down the list. */
	public void add (int index, Object key, Object value) {
		keys.add (index, key);
		values.add (index, value);
	}

	public Object getKey (int i) {
		return keys.get (i);
	}

	/** The value of the first pair whose key equals key, or null when there is none. */
	public Object get (Object key) {
		int i = keys.indexOf (key);
		return i < 0 ? null : values.get (i);
	}

	public int count () {
		return keys.size ();
	}
}
