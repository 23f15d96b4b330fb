package com.ralnoro.storage.iquery;

import com.ralnoro.iquery.intelligentquery.BusinessQueryProviderInterface;
import com.ralnoro.iquery.metadata.business.BusinessQuery;
import com.ralnoro.iquery.metadata.business.DataItem;
import com.ralnoro.iquery.metadata.business.step.olap.DataItemMemberFilter;
import com.ralnoro.iquery.metadata.business.step.olap.DataItemNavigationFilter;
import com.ralnoro.storage.olap.DatabaseMetadataInterface;
import com.ralnoro.storage.olap.OLAPDataSetInterface;
import com.ralnoro.storage.olap.OLAPException;
import com.ralnoro.storage.olap.ResultSetMetadataInterface;
import com.ralnoro.storage.olap.TupleElementInterface;
import com.ralnoro.storage.olap.TupleInterface;
import com.ralnoro.storage.olap.sasmdx.OLAPDataSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import olapserver.OLAPConnection;

/**
 * An OLAP model made from a business query: the members of its level items, after their steps, go
 * on COLUMNS and its measures on ROWS. refreshBusinessQuery runs the query again.
 */
public class BusinessQueryToOLAPDataSetAdapter implements OLAPDataSetInterface, BusinessQueryProviderInterface {
	private static final String MEASURES = "[Measures]";

	private OLAPConnection connection;
	private BusinessQuery query;
	private OLAPDataSet result;

	public BusinessQueryToOLAPDataSetAdapter(BusinessQuery query, OLAPConnection connection) throws OLAPException {
		this.connection = connection;
		refreshBusinessQuery(query);
	}

	public BusinessQuery getBusinessQuery() {
		return query;
	}

	public void refreshBusinessQuery(BusinessQuery query) throws OLAPException {
		StringBuffer columns = new StringBuffer();
		StringBuffer rows = new StringBuffer();
		for (Iterator it = query.getDataItems().iterator(); it.hasNext();) {
			DataItem item = (DataItem) it.next();
			boolean measure = item.getHierarchyName().equals(MEASURES);
			StringBuffer set = measure ? rows : columns;
			set.append(set.length() > 0 ? ", " : "").append(measure ? item.getUniqueName() : members(query, item));
		}
		OLAPDataSet next = new OLAPDataSet(connection, "SELECT {" + columns + "} ON COLUMNS"
				+ (rows.length() > 0 ? ", {" + rows + "} ON ROWS" : "") + " FROM " + query.getCubeName());
		if (result != null)
			result.close();
		this.query = query;
		this.result = next;
	}

	/**
	 * The set of a level item: its level's members, changed by each step in order. A navigation
	 * step with action type 0 puts the member's children in place of the set, one with action type
	 * 6 puts them after the member; a member filter keeps only the members it lists.
	 */
	private String members(BusinessQuery query, DataItem item) throws OLAPException {
		String set = item.getUniqueName() + ".Members";
		for (Iterator it = item.getSteps().iterator(); it.hasNext();) {
			Object step = it.next();
			if (step instanceof DataItemNavigationFilter) {
				DataItemNavigationFilter navigation = (DataItemNavigationFilter) step;
				String children = navigation.getNavigationName() + ".Children";
				if (navigation.getActionType() == 0) {
					set = children;
				} else {
					List names = resolve(query, set);
					names.add(names.indexOf(navigation.getNavigationName()) + 1, children);
					set = join(names);
				}
			} else if (step instanceof DataItemMemberFilter) {
				List names = resolve(query, set);
				names.retainAll(Arrays.asList(((DataItemMemberFilter) step).getMembers()));
				set = join(names);
			}
		}
		return set;
	}

	/** The unique names of the members of a set, in order: the member of each tuple is its last element. */
	private List resolve(BusinessQuery query, String set) throws OLAPException {
		OLAPDataSet members = new OLAPDataSet(connection, "SELECT {" + set + "} ON COLUMNS FROM " + query.getCubeName());
		TupleInterface[] tuples = members.getResultSetMetadata().getAxes(0, 1)[0].getTuples(0, -1);
		List names = new ArrayList();
		for (int i = 0; i < tuples.length; i++) {
			TupleElementInterface[] elements = tuples[i].getElements(0, -1);
			names.add(elements[elements.length - 1].getName());
		}
		members.close();
		return names;
	}

	private static String join(List names) {
		StringBuffer set = new StringBuffer();
		for (int i = 0; i < names.size(); i++)
			set.append(i > 0 ? ", " : "").append(names.get(i));
		return set.toString();
	}

	/**
	 * The data item of the hierarchy of a level, e.g. "[Geo].[statecode]" (in any case). The match
	 * types that callers give (1, 3) both find it by that hierarchy.
	 */
	public static DataItem findDataItem(BusinessQuery query, OLAPDataSetInterface model, String levelName, int matchType) {
		String hierarchy = levelName.substring(0, levelName.indexOf(']') + 1);
		for (Iterator it = query.getDataItems().iterator(); it.hasNext();) {
			DataItem item = (DataItem) it.next();
			if (item.getHierarchyName().equalsIgnoreCase(hierarchy))
				return item;
		}
		return null;
	}

	/** The data item of the hierarchy of an element's level. */
	public static DataItem findDataItem(BusinessQuery query, OLAPDataSetInterface model, TupleElementInterface element,
			int matchType) throws OLAPException {
		return findDataItem(query, model, element.getUniqueLevelName(), matchType);
	}

	/** The format of the measure item of a measure element, or null. */
	public static String getFormat(BusinessQuery query, TupleElementInterface measure) throws OLAPException {
		for (Iterator it = query.getDataItems().iterator(); it.hasNext();) {
			DataItem item = (DataItem) it.next();
			if (item.getUniqueName().equals(measure.getName()))
				return item.getFormat();
		}
		return null;
	}

	public String getCubeName() {
		return result.getCubeName();
	}

	public String getQueryStatement() {
		return result.getQueryStatement();
	}

	public int getCellCount() throws OLAPException {
		return result.getCellCount();
	}

	public Object[] getCells(int from, int to) throws OLAPException {
		return result.getCells(from, to);
	}

	public ResultSetMetadataInterface getResultSetMetadata() throws OLAPException {
		return result.getResultSetMetadata();
	}

	public OLAPConnection getConnection() {
		return connection;
	}

	public DatabaseMetadataInterface getDatabaseMetadata() {
		return result.getDatabaseMetadata();
	}
}
