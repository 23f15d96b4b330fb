package com.ralnoro.iquery.metadata.business.step.olap;

import com.ralnoro.iquery.metadata.business.step.StepFilterInterface;

/**
 * Navigates from a member (navigation type 4: to its children). With action type 0 the children
 * replace the members of the data item; with 6 they follow the member.
 */
public class DataItemNavigationFilter implements StepFilterInterface {
	private int navigationFilterType;
	private String navigationName;
	private String levelName;
	private int actionType;

	public DataItemNavigationFilter(int navigationFilterType, String navigationName) {
		this.navigationFilterType = navigationFilterType;
		this.navigationName = navigationName;
	}

	public int getNavigationFilterType() {
		return navigationFilterType;
	}

	/** The unique name of the member navigated from. */
	public String getNavigationName() {
		return navigationName;
	}

	/** The level of the member navigated from. */
	public void setLevelName(String levelName) {
		this.levelName = levelName;
	}

	public int getActionType() {
		return actionType;
	}

	public void setActionType(int actionType) {
		this.actionType = actionType;
	}
}
