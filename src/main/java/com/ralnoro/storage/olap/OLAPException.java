package com.ralnoro.storage.olap;

/**
 * Thrown when an OLAP query, a member look-up or a read of a result set fails.
 */
public class OLAPException extends Exception {

	public OLAPException(String message) {
		super(message);
	}

	public OLAPException(String message, Throwable cause) {
		super(message, cause);
	}
}
