package com.ralnoro.storage.olap;

/**
 * Look-ups in the cubes of the server.
 */
public interface DatabaseMetadataInterface {

	/**
	 * The members the filter selects, from the top of the hierarchy down; count members from
	 * start, -1 for all.
	 */
	MemberInterface[] getMembers(Filter filter, int start, int count) throws OLAPException;
}
