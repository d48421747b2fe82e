/*
 * Checks that CKisaCTRDRBG.getRandom(n, k) returns k distinct indexes from 0 to n-1, including a
 * draw of 64 out of 256.
 */
package com.eldelor.coreshield.corelib.util.kisa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.HashSet;
import java.util.List;

public class CKisaCTRDRBGTest {
	@Test
	public void picksDistinctIndexesInRange() {
		List<Integer> picked = new CKisaCTRDRBG().getRandom(10, 6);
		assertEquals(6, new HashSet<>(picked).size());
		for (int index : picked) {
			assertTrue(index >= 0 && index < 10);
		}
	}

	/**
	 * The timeout makes a loop that never collects 64 distinct values fail instead of hang.
	 */
	@Test(timeout = 10000)
	public void picksMoreIndexesThanOneGeneratedBlockHolds() {
		assertEquals(64, new HashSet<>(new CKisaCTRDRBG().getRandom(256, 64)).size());
	}
}
