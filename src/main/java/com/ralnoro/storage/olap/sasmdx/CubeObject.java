package com.ralnoro.storage.olap.sasmdx;

import com.ralnoro.storage.olap.HierarchyInterface;
import com.ralnoro.storage.olap.LevelInterface;
import com.ralnoro.storage.olap.MemberInterface;

/**
 * A member, level or hierarchy that OLAPDataSet.getMembers returns: a unique name and the object
 * above it (a member's level, a level's hierarchy).
 */
class CubeObject implements MemberInterface, LevelInterface, HierarchyInterface {

	private String uniqueName;
	private CubeObject above;

	CubeObject(String uniqueName, CubeObject above) {
		this.uniqueName = uniqueName;
		this.above = above;
	}

	public String getUniqueName() {
		return uniqueName;
	}

	public LevelInterface getLevel() {
		return above;
	}

	public HierarchyInterface getHierarchy() {
		return above;
	}
}
