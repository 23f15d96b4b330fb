package com.ralnoro.storage.olap;

/**
 * A hierarchy of a cube.
 */
public interface HierarchyInterface {

	String getUniqueName();
}
