/*
 * Checks that a HashSet finds a Pair by way of another Pair of equal values, so Pair's equals and
 * hashCode must agree.
 */
package com.prilavo.util;

import static org.junit.Assert.assertTrue;

import java.util.HashSet;

import org.junit.Test;

public class PairTest {

	@Test
	public void equalPairsFindEachOtherInAHashSet() {
		HashSet set = new HashSet();
		set.add(new Pair("FSEE Version 1", Integer.valueOf(1)));
		assertTrue(set.contains(new Pair("FSEE Version 1", Integer.valueOf(1))));
	}
}
