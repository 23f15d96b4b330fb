package com.ralnoro.iquery.metadata.business.step;

/**
 * A step that filters the members of a data item. The action type says how: 0 replaces the
 * members (a drill, or keeping only the listed ones), 6 adds to them (an expand).
 */
public interface StepFilterInterface extends StepInterface {

	int getActionType();

	void setActionType(int actionType);
}
