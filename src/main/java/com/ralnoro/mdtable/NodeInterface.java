package com.ralnoro.mdtable;

/**
 * A named thing of a multidimensional table: a level, or a member of a level.
 */
public interface NodeInterface
{
	/** The name that identifies it, e.g. "Region" or "_ANLSYS_". */
	String getName ();

	/** The text shown for it. */
	String getLabel ();
}
