/*
 * Checks that MdTo2dTable presents an MDDBTable of the Sales data as a flat table: one column per
 * level shown, then the summed variables, and one row per combination of level values. Rows and
 * columns are 1-based. The second test changes the MDDBTable after wrapping it and expects the
 * view to follow, so the wrapper reads its source on each call rather than keeping a snapshot.
 */
package com.ralnoro.mdtable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.ralnoro.mddb.MDDBTable;
import com.ralnoro.table.TableException;

import org.junit.Test;

public class MdTo2dTableTest
{
	/**
	 * Joins the cells of row r, from column 1 to getColumnCount, with "|". Numbers come out
	 * through string concatenation, so a double reads as "3600.0".
	 */
	private static String row (MdTo2dTable t, int r) throws TableException {
		String s = "";
		for (int c = 1; c <= t.getColumnCount (); c++)
			s += t.getValueAt (r, c) + (c < t.getColumnCount () ? "|" : "");
		return s;
	}

	@Test
	public void levelColumnsThenSummedVariables () throws TableException {
		MdTo2dTable t = new MdTo2dTable (new MDDBTable ("Sales"));
		assertEquals (8, t.getColumnCount ());
		assertEquals ("Region", t.getColumnLabel (1));
		assertEquals ("ProductLine", t.getColumnLabel (2));
		assertEquals ("Sales", t.getColumnLabel (3));
		assertEquals ("Profit", t.getColumnLabel (8));
		assertEquals (4, t.getRowCount ());
		assertEquals ("East|Hardware|3600.0|2160.0|180.0|21.0|180.0|1260.0", row (t, 1));
		// Each pair lies one step outside the 4 by 8 table (column 0 or 9, row 0 or 5), and each
		// one must throw.
		for (int[] bad : new int[][] { { 1, 0 }, { 1, 9 }, { 0, 1 }, { 5, 1 } }) {
			try {
				t.getValueAt (bad[0], bad[1]);
				fail ("cell " + bad[0] + "," + bad[1]);
			} catch (TableException e) {
			}
		}
		try {
			t.getColumnLabel (9);
			fail ("label 9");
		} catch (TableException e) {
		}
	}

	@Test
	public void followsLevelMovesAndDrills () throws TableException {
		MDDBTable mdt = new MDDBTable ("Sales");
		MdTo2dTable t = new MdTo2dTable (mdt);
		mdt.moveLevel ("Region", 5);
		assertEquals ("State", t.getColumnLabel (1));
		assertEquals (8, t.getRowCount ());
		assertEquals ("California|Hardware|2600.0|1560.0|130.0|14.0|130.0|910.0", row (t, 5));
		mdt.moveLevel ("State", -1);
		mdt.drill ("Region", "West");
		assertEquals ("State", t.getColumnLabel (1));
		assertEquals (4, t.getRowCount ());
		assertEquals ("Oregon|Garden|580.0|348.0|29.0|4.0|29.0|203.0", row (t, 4));
		mdt.moveLevel ("ProductLine", 1);
		assertEquals ("Product", t.getColumnLabel (2));
		assertEquals ("California|Drills|1500.0|900.0|75.0|8.0|75.0|525.0", row (t, 1));
		mdt.moveLevel ("State", -1);
		assertEquals ("Region", t.getColumnLabel (1));
		assertEquals (8, t.getRowCount ());
		assertEquals ("East|Drills|2100.0|1260.0|105.0|12.0|105.0|735.0", row (t, 1));
	}
}
