package com.ralnoro.iquery.metadata.business;

import com.ralnoro.iquery.metadata.business.step.StepInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * A data item of a business query: the members of a level (e.g. "[Geo].[usregion]"), changed by
 * its steps in order, or a measure (e.g. "[Measures].[Sum of pop2000]") with its display format.
 */
public class DataItem {
	private String uniqueName;
	private String format;
	private List steps = new ArrayList();

	public DataItem(String uniqueName, String format) {
		this.uniqueName = uniqueName;
		this.format = format;
	}

	public String getUniqueName() {
		return uniqueName;
	}

	/** The hierarchy of the item, the first part of its unique name, e.g. "[Geo]". */
	public String getHierarchyName() {
		return uniqueName.substring(0, uniqueName.indexOf(']') + 1);
	}

	/** A java.text.DecimalFormat pattern for the item's values, e.g. "#,##0". */
	public String getFormat() {
		return format;
	}

	public List getSteps() {
		return steps;
	}

	public void addStep(StepInterface step) {
		steps.add(step);
	}

	public void removeStep(int index) {
		steps.remove(index);
	}
}
