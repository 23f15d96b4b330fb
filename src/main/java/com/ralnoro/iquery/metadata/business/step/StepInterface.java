package com.ralnoro.iquery.metadata.business.step;

/**
 * A step that changes the members of a data item.
 */
public interface StepInterface {
}
