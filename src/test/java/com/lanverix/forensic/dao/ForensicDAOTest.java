/*
 * Checks that updateProgress stores the given percent and line count in the named row, read back
 * as 42 and 7.
 */
package com.lanverix.forensic.dao;

import static com.lanverix.forensic.ForensicTestSupport.readRow;
import static com.lanverix.forensic.ForensicTestSupport.resetRow;
import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class ForensicDAOTest {

	@Test
	public void updateProgressWritesPercentAndLineCount() {
		resetRow("dao");
		new ForensicDAO().updateProgress("dao", 42, 7);
		assertArrayEquals(new int[] {42, 7}, readRow("dao"));
	}

}
