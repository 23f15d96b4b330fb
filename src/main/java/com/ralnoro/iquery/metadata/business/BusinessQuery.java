package com.ralnoro.iquery.metadata.business;

import java.util.ArrayList;
import java.util.List;

/**
 * A query put in business terms: the data items asked for from a cube.
 */
public class BusinessQuery {
	private String cubeName;
	private List dataItems = new ArrayList();

	public BusinessQuery(String cubeName) {
		this.cubeName = cubeName;
	}

	public String getCubeName() {
		return cubeName;
	}

	public void addDataItem(DataItem item) {
		dataItems.add(item);
	}

	public List getDataItems() {
		return dataItems;
	}
}
