/*
 * Runs MDX queries against the Census cube through OLAPDataSet and checks its metadata, cells and
 * member lookups, with each query opening its own connection. The geography hierarchy runs from
 * regions to states to counties. The tests fix how axis tuples are padded with contextual
 * ancestors, how cells are ordered and summed from leaf values, which properties come back and how
 * the slicer axis looks. They also fix which queries, member names and cell ranges are rejected
 * with OLAPException.
 */
package com.ralnoro.storage.olap.sasmdx;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Collections;

import olapserver.OLAPConnection;

import org.junit.Test;

import com.ralnoro.storage.olap.AxisInterface;
import com.ralnoro.storage.olap.Filter;
import com.ralnoro.storage.olap.MemberInterface;
import com.ralnoro.storage.olap.OLAPException;
import com.ralnoro.storage.olap.OLAPUtil;
import com.ralnoro.storage.olap.TupleElementInterface;
import com.ralnoro.storage.olap.TupleInterface;

public class OLAPDataSetTest {
    private static final String MEASURES = "{[Measures].[Sum of pop2000], [Measures].[Sum of households]}";

    private static OLAPDataSet query(String mdx) throws Exception {
        return new OLAPDataSet(new OLAPConnection("Census"), mdx);
    }

    private static AxisInterface columns(String set) throws Exception {
        return query("SELECT " + set + " ON COLUMNS FROM [Census]").getAxes(0, 1)[0];
    }

    /** Tuples as "name[*]" per element, * marking contextual ones, without the "[Geo]." prefix. */
    private static String tuples(AxisInterface axis) {
        StringBuilder s = new StringBuilder();
        // The 0, -1 ranges used throughout this class take every tuple or element.
        for (TupleInterface t : axis.getTuples(0, -1)) {
            s.append('(');
            for (TupleElementInterface e : t.getElements(0, -1))
                s.append(e.getName().replace("[Geo].", "")).append(e.isContextual() ? "* " : " ");
            s.append(')');
        }
        return s.toString();
    }

    @Test
    public void positionsRunFromHighestLevelWithContextualAncestors() throws Exception {
        AxisInterface axis = columns("{[Geo].[Pacific], [Geo].[Pacific].Children, [Geo].[Mountain]}");
        // Level and hierarchy names are listed once per depth of the axis. That gives two entries,
        // region and state, even though only one hierarchy is used.
        assertArrayEquals(new String[] {"[Geo].[usregion]", "[Geo].[statecode]"}, axis.getUniqueLevelNames());
        assertArrayEquals(new String[] {"[Geo]", "[Geo]"}, axis.getHierarchyNames());
        assertArrayEquals(new String[] {"Geo", "Geo"}, axis.getDimensionNames());
        assertEquals(2, axis.getMaximumTupleDepth());
        assertEquals("([Pacific] )([Pacific]* [Pacific].[California] )([Pacific]* [Pacific].[Oregon] )"
            + "([Pacific]* [Pacific].[Washington] )([Mountain] )", tuples(axis));
        // Collects the elements at depth 1 across all tuples, which are the three states. Oregon,
        // states[1], sits in the third tuple, index 2, after Pacific and California.
        TupleElementInterface[] states = OLAPUtil.getTupleElementsForLevel(1, axis.getTuples(0, -1), false, -1);
        assertEquals(3, states.length);
        assertEquals(2, states[1].getTuple().getTupleIndex());

        // a level between two selected members is filled with the contextual ancestor
        axis = columns("{[Geo].[Pacific], [Geo].[Pacific].[California].[Alameda]}");
        assertEquals(3, axis.getMaximumTupleDepth());
        assertEquals("([Pacific] )([Pacific]* [Pacific].[California]* [Pacific].[California].[Alameda] )", tuples(axis));

        // With no member of a higher level selected, the axis starts at the state level and no
        // contextual elements are added.
        axis = columns("{[Geo].[Pacific].Children}");
        assertArrayEquals(new String[] {"[Geo].[statecode]"}, axis.getUniqueLevelNames());
        assertEquals("([Pacific].[California] )([Pacific].[Oregon] )([Pacific].[Washington] )", tuples(axis));
    }

    @Test
    public void cellsSumKnownLeafValuesWithAxisZeroFastest() throws Exception {
        OLAPDataSet set = query("SELECT {[Geo].[usregion].Members} ON COLUMNS, " + MEASURES + " ON ROWS FROM [Census]");
        // Two regions across by two measures down gives 4 cells.
        assertEquals(4, set.getCellCount());
        // Oregon's households are Multnomah's only: Lane's are missing
        assertEquals(Arrays.asList(20654478.0, 7128889.0, 4651817.0 + 272098 + 2271398, 2652492.0),
            Arrays.asList(set.getCells(0, 3)));
        // The ordinal is the axis 0 index plus the axis 1 index times the 2 columns, so {1,1}
        // gives 1 + 2 = 3, Mountain's households. A third index of 0 adds nothing, so {0,1,0}
        // gives 2.
        assertEquals(3, OLAPUtil.calculateCellOrdinal(set.getResultSetMetadata(), new int[] {1, 1}));
        assertEquals(2, OLAPUtil.calculateCellOrdinal(set.getResultSetMetadata(), new int[] {0, 1, 0}));

        set = query("SELECT {[Geo].[Pacific].[Oregon].Children} ON COLUMNS, {[Measures].[Sum of households]} ON ROWS FROM [Census]");
        // A cell with no leaf value comes back as the string "." rather than as a number or zero.
        assertEquals(Arrays.asList(272098.0, "."), Arrays.asList(set.getCells(0, 1)));
        // without a measure on an axis the cells are of the first measure
        set = query("SELECT {[Geo].[Pacific].[Oregon].[Lane]} ON COLUMNS FROM [Census]");
        assertEquals(322959.0, set.getCells(0, 0)[0]);
    }

    @Test
    public void requestedPropertiesAndTheSlicerAxis() throws Exception {
        OLAPDataSet set = query("SELECT {[Geo].[Pacific].[California],[Geo].[Pacific].[California].[Alameda]}"
            + " PROPERTIES [Geo].[SAS_SPATIAL_ID] ON COLUMNS FROM [Census]");
        // Although the query names only columns, two axes come back. The second is the slicer,
        // numbered -1, with one empty tuple.
        AxisInterface[] axes = set.getResultSetMetadata().getAxes(0, -1);
        assertEquals(2, axes.length);
        TupleInterface[] tuples = axes[0].getTuples(0, -1);
        // Only the requested property is in the member's map.
        assertEquals(Collections.singletonMap("[Geo].[SAS_SPATIAL_ID]", "06"), tuples[0].getElements(0, 1)[0].getProperties());
        assertEquals("06001", tuples[1].getElements(1, 1)[0].getProperties().get("[Geo].[SAS_SPATIAL_ID]"));
        // The contextual California ahead of Alameda carries no properties, though California has
        // the property when it is selected itself.
        assertEquals(0, tuples[1].getElements(0, 1)[0].getProperties().size());
        assertEquals(-1, axes[1].getAxisNumber());
        assertEquals(1, axes[1].getTupleCount());
        assertEquals(0, axes[1].getTuples(0, -1)[0].getTupleDepth());
        assertEquals(0, axes[1].getMaximumTupleDepth());
    }

    @Test
    public void getMembersGivesAncestorsThenSelf() throws Exception {
        OLAPDataSet set = query("SELECT {[Geo].[Mountain]} ON COLUMNS FROM [Census]");
        Filter filter = new Filter();
        filter.setCubeName(set.getCubeName());
        filter.setUniqueMemberName("[Geo].[Pacific].[California].[Alameda]");
        // The tree operators are bit flags, OR'd here to ask for both the ancestors and the member
        // itself. The results run from the top level down to the member.
        filter.setTreeOperator(Filter.ANCESTORS_TREE_OPERATOR | Filter.SELF_TREE_OPERATOR);
        MemberInterface[] members = set.getDatabaseMetadata().getMembers(filter, 0, -1);
        assertEquals(3, members.length);
        assertEquals("[Geo].[Pacific]", members[0].getUniqueName());
        assertEquals("[Geo].[usregion]", members[0].getLevel().getUniqueName());
        assertEquals("[Geo]", members[0].getLevel().getHierarchy().getUniqueName());
        assertEquals("[Geo].[Pacific].[California].[Alameda]", members[2].getUniqueName());
        filter.setTreeOperator(Filter.ANCESTORS_TREE_OPERATOR);
        // Asked through the data set itself, ancestors alone give Pacific and then California.
        assertEquals("[Geo].[Pacific].[California]", set.getMembers(filter, 0, -1)[1].getUniqueName());
        assertEquals(2, set.getMembers(filter, 0, -1).length);
    }

    @Test
    public void unknownMembersBadQueriesAndBadRangesFail() throws Exception {
        // In turn: an unknown member, rows without columns, a measure mixed with a Geo member in
        // one set, and an unknown cube. Each must fail while the set is built.
        String[] bad = {"SELECT {[Geo].[Atlantis]} ON COLUMNS FROM [Census]",
            "SELECT {[Geo].[Pacific]} ON ROWS FROM [Census]",
            "SELECT {[Geo].[Pacific], [Measures].[Sum of pop2000]} ON COLUMNS FROM [Census]",
            "SELECT {[Geo].[Pacific]} ON COLUMNS FROM [Sales]"};
        for (String mdx : bad) {
            try {
                query(mdx);
                fail(mdx);
            } catch (OLAPException expected) {
            }
        }
        OLAPDataSet set = query("SELECT {[Geo].[Pacific]} ON COLUMNS FROM [Census]");
        Filter filter = new Filter();
        filter.setCubeName("[Census]");
        filter.setUniqueMemberName("[Geo].[Atlantis]");
        filter.setTreeOperator(Filter.SELF_TREE_OPERATOR);
        try {
            // An unknown member name fails the lookup rather than giving an empty array.
            set.getMembers(filter, 0, -1);
            fail();
        } catch (OLAPException expected) {
        }
        try {
            // Ranges are inclusive, as getCells(0, 3) gave four cells above. So 0 to 1 asks for
            // two cells, where this set has only one.
            set.getCells(0, 1);
            fail();
        } catch (OLAPException expected) {
        }
    }
}
