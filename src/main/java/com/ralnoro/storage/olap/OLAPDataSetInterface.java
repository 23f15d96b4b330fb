package com.ralnoro.storage.olap;

import olapserver.OLAPConnection;

/**
 * The result of one query on a cube: its axes, tuples and cells.
 */
public interface OLAPDataSetInterface {

	/** The unique name of the cube queried, e.g. "[Census]". */
	String getCubeName() throws OLAPException;

	String getQueryStatement() throws OLAPException;

	int getCellCount() throws OLAPException;

	/**
	 * The cells between two ordinals inclusive, axis 0 varying fastest: a Double, or "." when the
	 * value is missing.
	 */
	Object[] getCells(int from, int to) throws OLAPException;

	ResultSetMetadataInterface getResultSetMetadata() throws OLAPException;

	/** The connection the query ran on, for further queries on the same server. */
	OLAPConnection getConnection() throws OLAPException;

	DatabaseMetadataInterface getDatabaseMetadata() throws OLAPException;
}
