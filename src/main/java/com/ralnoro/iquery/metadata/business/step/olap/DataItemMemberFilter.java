package com.ralnoro.iquery.metadata.business.step.olap;

import com.ralnoro.iquery.metadata.business.step.StepFilterInterface;

/**
 * Keeps only the listed members of a data item.
 */
public class DataItemMemberFilter implements StepFilterInterface {
	private String[] members;
	private int actionType;

	/** Type 0, the one there is, names the members by their unique names. */
	public DataItemMemberFilter(String[] members, int type) {
		this.members = members;
	}

	/** The unique names of the members kept. */
	public String[] getMembers() {
		return members;
	}

	public int getActionType() {
		return actionType;
	}

	public void setActionType(int actionType) {
		this.actionType = actionType;
	}
}
