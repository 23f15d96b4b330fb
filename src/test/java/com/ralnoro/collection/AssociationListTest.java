/*
 * Checks that add(index, key, value) inserts at the index and that get returns the first match.
 */
package com.ralnoro.collection;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AssociationListTest
{
	@Test
	public void insertsAtIndexAndFindsFirstKey () {
		AssociationList l = new AssociationList ();
		l.add (0, "3", "Sales");
		l.add (0, "4", "Cost");
		// The list is now 4:Cost, 3:Units, 3:Sales, so get("3") finds Units before Sales.
		l.add (1, "3", "Units");
		assertEquals (3, l.count ());
		assertEquals ("4", l.getKey (0));
		assertEquals ("3", l.getKey (1));
		assertEquals ("Units", l.get ("3"));
		assertEquals (null, l.get ("5"));
	}
}
