package com.ralnoro.mdtable;

/**
 * A level of a hierarchy, such as Region of Region > State.
 */
public interface LevelInterface extends NodeInterface
{
}
