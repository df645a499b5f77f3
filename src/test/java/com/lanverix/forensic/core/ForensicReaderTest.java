/*
 * Checks that a finished run over one minute of 250 multi-byte lines can be read back in pages of
 * 30 through ForensicReader. The test writes the lines, registers the run with the monitor and
 * waits for it to end. It then opens a new reader for each page, seeks, and reads until the page
 * is full or lines run out.
 */
package com.lanverix.forensic.core;

import static com.lanverix.forensic.ForensicTestSupport.awaitEnd;
import static com.lanverix.forensic.ForensicTestSupport.forensic;
import static com.lanverix.forensic.ForensicTestSupport.numbered;
import static com.lanverix.forensic.ForensicTestSupport.resetRow;
import static com.lanverix.forensic.ForensicTestSupport.writeMinute;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.hibernate.criterion.SimpleExpression;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ForensicReaderTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void readsPagesOfAReportLongerThanOneIndexRange() throws Exception {
		// Multi-byte characters make byte offsets differ from character counts
		List<String> lines = numbered(250, "día ☃ ");
		writeMinute(tmp.getRoot(), "2020-01-01", "dev1", "0000", lines);
		Forensic forensic = forensic("read", tmp.getRoot(), "2020-01-01 00:00:00", "2020-01-01 00:00:00",
				new SimpleExpression("0", "%", "like"));
		resetRow("read");
		ForensicMonitor.getInstance().addForensic(forensic);
		awaitEnd("read");

		// Pages are numbered from 1, so page 5 at size 30 starts at (5 - 1) * 30 = 120.
		assertEquals(lines.subList(120, 150), page(forensic, 30, 5));
		// The last page starts at 240 and holds only the 10 remaining lines, so 250 lines make 9
		// pages.
		assertEquals(lines.subList(240, 250), page(forensic, 30, 9));
		// A page past the last yields no lines.
		assertTrue(page(forensic, 30, 10).isEmpty());
	}

	/**
	 * Reads a page as the user's screen does, checking the page count on the way.
	 */
	private List<String> page(Forensic forensic, int pageSize, int page) {
		ForensicReader reader = new ForensicReader();
		reader.open(forensic, pageSize);
		assertEquals(9, reader.getTotalPage());
		reader.seekPage(page);

		List<String> lines = new ArrayList<String>();
		String line = null;
		// The loop stops at pageSize lines or at the first null, which is how page 9 returns 10
		// lines and page 10 none.
		while (lines.size() < pageSize && (line = reader.readLine()) != null) {
			lines.add(line);
		}
		reader.close();
		return lines;
	}

}
