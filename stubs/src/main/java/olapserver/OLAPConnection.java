/*
 * Stand-in: stands in for the OLAP server and the client connection to it. It holds one cube,
 * read from a data file, and answers MDX text in the subset
 * SELECT <set> [PROPERTIES p, ...] ON COLUMNS [, <set> ON ROWS] FROM <cube>, where a set is
 * { item, ... } and an item is a member, member.Children or level.Members, with raw results; and
 * it looks up a member with its ancestors. Written from its callers in com.ralnoro.storage.olap.
 */
package olapserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A connection to the in-process OLAP server, opened on the cube file that a location names
 * (location "Census" reads olapserver/Census.cube from the class path). Bad MDX, an unknown cube or
 * an unknown member give an IllegalArgumentException.
 */
public class OLAPConnection {

	/** A member of the cube as the server reports it. */
	public static class Member {
		public String uniqueName, caption, level, hierarchy, dimension;
		public boolean measure;
		public int childCount;
		Member parent;
		List children = new ArrayList();
		Map properties = new HashMap();
		double[] facts;
	}

	/**
	 * The raw answer to a query: per axis the members selected, in order, and the properties
	 * requested for each (keyed as requested); the cells with axis 0 varying fastest, null where
	 * there is no value.
	 */
	public static class Answer {
		public String cube;
		public Member[][] axes;
		public Map[][] properties;
		public Double[] cells;
	}

	private static final Pattern TOKEN = Pattern.compile(
			"(?:\\[[^\\]]*\\]|\\w+)(?:\\.(?:\\[[^\\]]*\\]|\\w+))*|\\S");

	private String cube;
	private Member geo;
	private Member measures;
	private Map members = new HashMap();
	private Map levels = new HashMap();
	private List tokens;
	private int pos;

	public OLAPConnection(String location) throws IOException {
		InputStream in = OLAPConnection.class.getResourceAsStream(location + ".cube");
		if (in == null)
			throw new IOException("No cube at location " + location);
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		String[] geoLevels = null;
		try {
			for (String line; (line = reader.readLine()) != null;) {
				String[] f = line.split(";");
				if (line.startsWith("#") || line.trim().length() == 0) {
					continue;
				} else if (f[0].equals("cube")) {
					cube = f[1];
				} else if (f[0].equals("hierarchy")) {
					geoLevels = f;
					geo = root(f[1]);
				} else if (f[0].equals("measure")) {
					if (measures == null)
						measures = root("Measures");
					Member m = add(measures, "Measures", f[1]);
					m.measure = true;
					m.properties.put("FORMAT_STRING", f[2]);
				} else {
					String[] path = f[0].split("/");
					Member parent = geo;
					for (int i = 0; i < path.length - 1; i++)
						parent = member(parent.uniqueName + ".[" + path[i] + "]");
					Member m = add(parent, geoLevels[path.length + 1], path[path.length - 1]);
					m.properties.put("SAS_SPATIAL_ID", f[1]);
					if (f.length > 2) {
						m.facts = new double[f.length - 2];
						for (int i = 2; i < f.length; i++)
							m.facts[i - 2] = f[i].equals(".") ? Double.NaN : Double.parseDouble(f[i]);
					}
				}
			}
		} finally {
			reader.close();
		}
	}

	private Member root(String dimension) {
		Member m = new Member();
		m.dimension = dimension;
		m.hierarchy = m.uniqueName = "[" + dimension + "]";
		return m;
	}

	private Member add(Member parent, String level, String caption) {
		Member m = new Member();
		m.caption = caption;
		m.dimension = parent.dimension;
		m.hierarchy = parent.hierarchy;
		m.uniqueName = parent.uniqueName + ".[" + caption + "]";
		m.level = m.hierarchy + ".[" + level + "]";
		m.parent = parent;
		parent.children.add(m);
		parent.childCount++;
		members.put(m.uniqueName, m);
		if (!levels.containsKey(m.level))
			levels.put(m.level, new ArrayList());
		((List) levels.get(m.level)).add(m);
		return m;
	}

	private Member member(String uniqueName) {
		Member m = (Member) members.get(uniqueName);
		if (m == null)
			throw new IllegalArgumentException("Unknown member " + uniqueName);
		return m;
	}

	/** The member and its ancestors, the top one first. */
	public Member[] lookup(String cubeName, String uniqueName) {
		if (!cube.equalsIgnoreCase(cubeName))
			throw new IllegalArgumentException("Unknown cube " + cubeName);
		LinkedList chain = new LinkedList();
		for (Member m = member(uniqueName); m.level != null; m = m.parent)
			chain.addFirst(m);
		return (Member[]) chain.toArray(new Member[0]);
	}

	/** Runs a query of the MDX subset. */
	public synchronized Answer execute(String mdx) {
		tokens = new ArrayList();
		pos = 0;
		for (Matcher m = TOKEN.matcher(mdx); m.find();)
			tokens.add(m.group());
		expect("SELECT");
		String[] axisNames = { "COLUMNS", "ROWS" };
		List sets = new ArrayList();
		List props = new ArrayList();
		do {
			if (sets.size() == axisNames.length)
				throw new IllegalArgumentException("Too many axes");
			List set = set();
			List p = new ArrayList();
			if (accept("PROPERTIES")) {
				do p.add(next()); while (accept(","));
			}
			expect("ON");
			expect(axisNames[sets.size()]);
			sets.add(set);
			props.add(p);
		} while (accept(","));
		expect("FROM");
		String from = next();
		if (!from.equalsIgnoreCase(cube))
			throw new IllegalArgumentException("Unknown cube " + from);
		if (pos < tokens.size())
			throw new IllegalArgumentException("Unexpected " + tokens.get(pos));

		Answer a = new Answer();
		a.cube = cube;
		a.axes = new Member[sets.size()][];
		a.properties = new Map[sets.size()][];
		int count = 1;
		for (int i = 0; i < sets.size(); i++) {
			a.axes[i] = (Member[]) ((List) sets.get(i)).toArray(new Member[0]);
			a.properties[i] = new Map[a.axes[i].length];
			for (int j = 0; j < a.axes[i].length; j++) {
				a.properties[i][j] = new HashMap();
				for (int k = 0; k < ((List) props.get(i)).size(); k++) {
					String key = (String) ((List) props.get(i)).get(k);
					Object value = a.axes[i][j].properties.get(
							key.substring(key.lastIndexOf('.') + 1).replaceAll("[\\[\\]]", ""));
					if (value != null)
						a.properties[i][j].put(key, value);
				}
			}
			count *= a.axes[i].length;
		}
		a.cells = new Double[count];
		for (int c = 0; c < count; c++) {
			Member g = geo;
			int measure = 0;
			for (int i = 0, rest = c; i < a.axes.length; rest /= a.axes[i].length, i++) {
				Member m = a.axes[i][rest % a.axes[i].length];
				if (m.measure)
					measure = measures.children.indexOf(m);
				else
					g = m;
			}
			a.cells[c] = value(g, measure);
		}
		return a;
	}

	/** The sum of the known values of the member's leaves, or null when none is known. */
	private Double value(Member m, int measure) {
		if (m.children.isEmpty())
			return m.facts == null || Double.isNaN(m.facts[measure]) ? null : Double.valueOf(m.facts[measure]);
		double sum = 0;
		boolean known = false;
		for (int i = 0; i < m.children.size(); i++) {
			Double v = value((Member) m.children.get(i), measure);
			if (v != null) {
				sum += v.doubleValue();
				known = true;
			}
		}
		return known ? Double.valueOf(sum) : null;
	}

	/** A set: { item, ... } of members of one hierarchy. */
	private List set() {
		expect("{");
		List set = new ArrayList();
		do {
			String item = next();
			int dot = item.lastIndexOf('.');
			String last = item.substring(dot + 1);
			if (dot > 0 && last.equalsIgnoreCase("Children")) {
				set.addAll(member(item.substring(0, dot)).children);
			} else if (dot > 0 && last.equalsIgnoreCase("Members")) {
				List level = (List) levels.get(item.substring(0, dot));
				if (level == null)
					throw new IllegalArgumentException("Unknown level " + item.substring(0, dot));
				set.addAll(level);
			} else {
				set.add(member(item));
			}
		} while (accept(","));
		expect("}");
		for (int i = 1; i < set.size(); i++)
			if (!((Member) set.get(i)).hierarchy.equals(((Member) set.get(0)).hierarchy))
				throw new IllegalArgumentException("A set holds members of one hierarchy");
		return set;
	}

	private String next() {
		if (pos == tokens.size())
			throw new IllegalArgumentException("Unexpected end of query");
		return (String) tokens.get(pos++);
	}

	private boolean accept(String token) {
		if (pos < tokens.size() && token.equalsIgnoreCase((String) tokens.get(pos))) {
			pos++;
			return true;
		}
		return false;
	}

	private void expect(String token) {
		if (!accept(token))
			throw new IllegalArgumentException("Expected " + token + " at "
					+ (pos < tokens.size() ? tokens.get(pos) : "end"));
	}
}
