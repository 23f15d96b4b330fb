package com.ralnoro.storage.olap;

/**
 * A member of a cube.
 */
public interface MemberInterface {

	String getUniqueName();

	LevelInterface getLevel();
}
