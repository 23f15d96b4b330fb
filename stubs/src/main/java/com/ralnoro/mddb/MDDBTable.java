/*
 * Stand-in: stands in for the multidimensional database's table, the server-side table object
 * that the charts take as their model. It holds its data in memory, from a file on the class path.
 */
package com.ralnoro.mddb;

import com.ralnoro.ModelInterface;
import com.ralnoro.mdtable.AxisInterface;
import com.ralnoro.mdtable.LevelInterface;
import com.ralnoro.mdtable.MdTo2dTable;
import com.ralnoro.mdtable.NodeInterface;
import com.ralnoro.mdtable.StaticMultidimensionalTableInterface;
import com.ralnoro.table.TableException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Vector;

/**
 * A table read from NAME.txt beside this class. Line 1 gives the hierarchies of the down axis
 * ("Geography=Region>State;..."), line 2 the analysis variables; each further line holds a row's
 * members, level by level in that order, then its analysis values, all separated by ';'. The
 * across axis holds the levels _ANLSYS_ (the variables) and _STATS_ (SUM). Each hierarchy starts
 * at its top level. As a ModelInterface it answers as its MdTo2dTable view.
 */
public class MDDBTable implements StaticMultidimensionalTableInterface, ModelInterface
{
	private Node[][] hierarchies;
	private int[] shown;
	private String[][] drills;
	private Node[] variables;
	private Node anlsys = new Node ("_ANLSYS_", "Analysis Variable");
	private Node stats = new Node ("_STATS_", "Statistic");
	private Node sum = new Node ("SUM", "Sum");
	private Vector<String[]> members = new Vector<String[]> ();
	private Vector<double[]> values = new Vector<double[]> ();
	private Vector<List<String>> tuples;
	private Vector<double[]> sums;
	private Axis across = new Axis (false), down = new Axis (true);
	private MdTo2dTable view = new MdTo2dTable (this);

	public MDDBTable (String name) throws TableException {
		InputStream in = MDDBTable.class.getResourceAsStream (name + ".txt");
		if (in == null)
			throw new TableException ("No table " + name);
		try (BufferedReader r = new BufferedReader (new InputStreamReader (in, "UTF-8"))) {
			String[] hs = r.readLine ().split (";");
			hierarchies = new Node[hs.length][];
			int classes = 0;
			for (int h = 0; h < hs.length; h++) {
				hierarchies[h] = nodes (hs[h].substring (hs[h].indexOf ('=') + 1).split (">"));
				classes += hierarchies[h].length;
			}
			variables = nodes (r.readLine ().split (";"));
			String line;
			while ((line = r.readLine ()) != null) {
				String[] f = line.split (";");
				members.add (Arrays.copyOf (f, classes));
				double[] v = new double[variables.length];
				for (int i = 0; i < v.length; i++)
					v[i] = Double.parseDouble (f[classes + i]);
				values.add (v);
			}
		} catch (IOException e) {
			throw new TableException ("Cannot read table " + name + ": " + e.getMessage ());
		}
		shown = new int[hierarchies.length];
		drills = new String[hierarchies.length][];
		for (int h = 0; h < hierarchies.length; h++)
			drills[h] = new String[hierarchies[h].length];
		sum ();
	}

	private static Node[] nodes (String[] names) {
		Node[] n = new Node[names.length];
		for (int i = 0; i < n.length; i++)
			n[i] = new Node (names[i], names[i]);
		return n;
	}

	/** Sums the rows that pass the drills into one tuple per distinct set of shown members. */
	private void sum () {
		LinkedHashMap<List<String>, double[]> m = new LinkedHashMap<List<String>, double[]> ();
		rows:
		for (int i = 0; i < members.size (); i++) {
			String[] row = members.get (i);
			List<String> key = new ArrayList<String> ();
			for (int h = 0, c = 0; h < hierarchies.length; c += hierarchies[h++].length) {
				for (int l = 0; l < drills[h].length; l++)
					if (drills[h][l] != null && !drills[h][l].equals (row[c + l]))
						continue rows;
				key.add (row[c + shown[h]]);
			}
			double[] s = m.get (key);
			if (s == null)
				m.put (key, s = new double[variables.length]);
			for (int v = 0; v < s.length; v++)
				s[v] += values.get (i)[v];
		}
		tuples = new Vector<List<String>> (m.keySet ());
		sums = new Vector<double[]> (m.values ());
	}

	public AxisInterface getAxis (int axis) throws TableException {
		if (axis != 0 && axis != 1)
			throw new TableException ("No axis " + axis);
		return axis == 0 ? across : down;
	}

	public Object getCell (int a, int d) throws TableException {
		if (a < 0 || a >= variables.length || d < 0 || d >= sums.size ())
			throw new TableException ("No cell " + a + "," + d);
		return Double.valueOf (sums.get (d)[a]);
	}

	public void moveLevel (String level, int n) throws TableException {
		int h = find (level)[0];
		show (h, Math.max (0, Math.min (hierarchies[h].length - 1, shown[h] + n)));
	}

	public void drill (String level, Object value) throws TableException {
		int[] hl = find (level);
		if (hl[1] == hierarchies[hl[0]].length - 1)
			throw new TableException ("Cannot drill " + level);
		drills[hl[0]][hl[1]] = String.valueOf (value);
		show (hl[0], hl[1] + 1);
	}

	/** Shows level l of hierarchy h, dropping the drills at or below it. */
	private void show (int h, int l) {
		shown[h] = l;
		for (int i = l; i < drills[h].length; i++)
			drills[h][i] = null;
		sum ();
	}

	private int[] find (String label) throws TableException {
		for (int h = 0; h < hierarchies.length; h++)
			for (int l = 0; l < hierarchies[h].length; l++)
				if (hierarchies[h][l].getLabel ().equals (label))
					return new int[] { h, l };
		throw new TableException ("No level " + label);
	}

	public int getRowCount () throws TableException {
		return view.getRowCount ();
	}

	public int getColumnCount () throws TableException {
		return view.getColumnCount ();
	}

	public Object getColumnLabel (int column) throws TableException {
		return view.getColumnLabel (column);
	}

	public Object getValueAt (int row, int column) throws TableException {
		return view.getValueAt (row, column);
	}

	private class Axis implements AxisInterface
	{
		private boolean down;

		Axis (boolean down) {
			this.down = down;
		}

		public LevelInterface[] getLevels () {
			if (!down)
				return new LevelInterface[] { anlsys, stats };
			LevelInterface[] lv = new LevelInterface[hierarchies.length];
			for (int h = 0; h < lv.length; h++)
				lv[h] = hierarchies[h][shown[h]];
			return lv;
		}

		public LevelInterface[] getHierarchy (int i) throws TableException {
			LevelInterface[] lv = getLevels ();
			if (i < 0 || i >= lv.length)
				throw new TableException ("No level " + i);
			return down ? hierarchies[i].clone () : new LevelInterface[] { lv[i] };
		}

		public int getTupleCount () {
			return down ? tuples.size () : variables.length;
		}

		public NodeInterface getMember (int t, int p) throws TableException {
			if (t < 0 || t >= getTupleCount () || p < 0 || p >= getLevels ().length)
				throw new TableException ("No member " + t + "," + p);
			if (!down)
				return p == 0 ? variables[t] : sum;
			String m = tuples.get (t).get (p);
			return new Node (m, m);
		}
	}

	private static class Node implements LevelInterface
	{
		private String name, label;

		Node (String name, String label) {
			this.name = name;
			this.label = label;
		}

		public String getName () {
			return name;
		}

		public String getLabel () {
			return label;
		}
	}
}
