package com.ralnoro.storage.olap.sasmdx;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import olapserver.OLAPConnection;

import com.ralnoro.storage.olap.AxisInterface;
import com.ralnoro.storage.olap.DatabaseMetadataInterface;
import com.ralnoro.storage.olap.Filter;
import com.ralnoro.storage.olap.MemberInterface;
import com.ralnoro.storage.olap.OLAPDataSetInterface;
import com.ralnoro.storage.olap.OLAPException;
import com.ralnoro.storage.olap.ResultSetMetadataInterface;

/**
 * The MDX client: sends a query to the OLAP server and builds the result set from its answer.
 * The data set is also its own result-set and database metadata.
 * <p>
 * When an axis holds members of several levels of a hierarchy, its positions run from the highest
 * level present to the deepest. A tuple holds its member at its level's position and, at the
 * positions above, the member's ancestors, marked contextual. After the query axes comes the
 * slicer axis, numbered -1, with one tuple, which has no elements since the queries have no WHERE.
 */
public class OLAPDataSet implements OLAPDataSetInterface, ResultSetMetadataInterface,
		DatabaseMetadataInterface {

	private OLAPConnection connection;
	private String query;
	private String cube;
	private Axis[] axes;
	private Object[] cells;

	public OLAPDataSet(OLAPConnection connection, String mdx) throws OLAPException {
		this.connection = connection;
		this.query = mdx;
		try {
			OLAPConnection.Answer answer = connection.execute(mdx);
			cube = answer.cube;
			axes = new Axis[answer.axes.length + 1];
			for (int i = 0; i < answer.axes.length; i++)
				axes[i] = createAxis(i, answer.axes[i], answer.properties[i]);
			Axis slicer = new Axis(-1, 0, 1);
			slicer.tuples[0] = new Tuple(slicer, 0, 0);
			axes[answer.axes.length] = slicer;
			cells = new Object[answer.cells.length];
			for (int i = 0; i < cells.length; i++)
				cells[i] = answer.cells[i] == null ? (Object) "." : answer.cells[i];
		} catch (IllegalArgumentException e) {
			throw new OLAPException("Query failed: " + e.getMessage(), e);
		}
	}

	private Axis createAxis(int number, OLAPConnection.Member[] members, Map[] properties) {
		// each member with its ancestors, the top one first
		OLAPConnection.Member[][] chains = new OLAPConnection.Member[members.length][];
		int top = Integer.MAX_VALUE;
		int deepest = -1;
		for (int i = 0; i < members.length; i++) {
			chains[i] = connection.lookup(cube, members[i].uniqueName);
			top = Math.min(top, chains[i].length - 1);
			if (deepest < 0 || chains[i].length > chains[deepest].length)
				deepest = i;
		}
		Axis axis = new Axis(number, deepest < 0 ? 0 : chains[deepest].length - top, members.length);
		for (int p = 0; p < axis.levels.length; p++) {
			OLAPConnection.Member m = chains[deepest][top + p];
			axis.levels[p] = m.level;
			axis.hierarchies[p] = m.hierarchy;
			axis.dimensions[p] = m.dimension;
		}
		for (int i = 0; i < members.length; i++) {
			Tuple tuple = new Tuple(axis, i, chains[i].length - top);
			for (int p = 0; p < tuple.elements.length; p++) {
				boolean contextual = p < tuple.elements.length - 1;
				tuple.elements[p] = new TupleElement(tuple, p, chains[i][top + p], contextual,
						contextual ? Collections.EMPTY_MAP : properties[i]);
			}
			axis.tuples[i] = tuple;
		}
		return axis;
	}

	private void checkOpen() throws OLAPException {
		if (axes == null)
			throw new OLAPException("The data set is closed");
	}

	public String getCubeName() {
		return cube;
	}

	public String getQueryStatement() {
		return query;
	}

	public int getCellCount() throws OLAPException {
		checkOpen();
		return cells.length;
	}

	public Object[] getCells(int from, int to) throws OLAPException {
		checkOpen();
		if (from < 0 || from > to || to >= cells.length)
			throw new OLAPException("No cells from " + from + " to " + to);
		return Axis.range(cells, from, to - from + 1);
	}

	public ResultSetMetadataInterface getResultSetMetadata() throws OLAPException {
		checkOpen();
		return this;
	}

	public AxisInterface[] getAxes(int start, int count) {
		return (AxisInterface[]) Axis.range(axes, start, count);
	}

	public OLAPConnection getConnection() {
		return connection;
	}

	public DatabaseMetadataInterface getDatabaseMetadata() {
		return this;
	}

	/**
	 * The member that the filter names, with its ancestors when the tree operator asks for them,
	 * the top one first.
	 */
	public MemberInterface[] getMembers(Filter filter, int start, int count) throws OLAPException {
		OLAPConnection.Member[] chain;
		try {
			chain = connection.lookup(filter.getCubeName(), filter.getUniqueMemberName());
		} catch (IllegalArgumentException e) {
			throw new OLAPException("Look-up failed: " + e.getMessage(), e);
		}
		List members = new ArrayList();
		for (int i = 0; i < chain.length; i++) {
			int operator = i < chain.length - 1 ? Filter.ANCESTORS_TREE_OPERATOR : Filter.SELF_TREE_OPERATOR;
			if ((filter.getTreeOperator() & operator) != 0)
				members.add(new CubeObject(chain[i].uniqueName, new CubeObject(chain[i].level,
						new CubeObject(chain[i].hierarchy, null))));
		}
		return (MemberInterface[]) Axis.range(members.toArray(new MemberInterface[0]), start, count);
	}

	/** Releases the result; the connection stays open for other data sets. */
	public void close() {
		axes = null;
		cells = null;
	}
}
