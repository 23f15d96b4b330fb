package com.ralnoro.storage.olap;

/**
 * A level of a hierarchy.
 */
public interface LevelInterface {

	String getUniqueName();

	HierarchyInterface getHierarchy();
}
