/*
 * Tests report runs end to end against minute archives written under a temporary folder and
 * against the frc_main table reached through database.properties. Each test resets the row of its
 * own id, starts a run through ForensicMonitor or a ForensicCreator thread, and waits for status
 * 100 or -1. It then checks the row, the lines of the report archive and the idx.properties index.
 * Two tests change the shared static settings of ForensicConstant and restore them in finally, so
 * later tests in the same JVM see the loaded values.
 */
package com.lanverix.forensic.core;

import static com.lanverix.forensic.ForensicTestSupport.await;
import static com.lanverix.forensic.ForensicTestSupport.awaitEnd;
import static com.lanverix.forensic.ForensicTestSupport.forensic;
import static com.lanverix.forensic.ForensicTestSupport.index;
import static com.lanverix.forensic.ForensicTestSupport.numbered;
import static com.lanverix.forensic.ForensicTestSupport.readRow;
import static com.lanverix.forensic.ForensicTestSupport.reportFolder;
import static com.lanverix.forensic.ForensicTestSupport.reportLines;
import static com.lanverix.forensic.ForensicTestSupport.resetRow;
import static com.lanverix.forensic.ForensicTestSupport.writeMinute;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import com.lanverix.forensic.constant.ForensicConstant;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Properties;

import org.hibernate.criterion.SimpleExpression;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ForensicMonitorTest {

	/**
	 * FROM and TO are the same instant, yet the tests expect minute file 0000 of that day to be
	 * read in full.
	 */
	private static final String FROM = "2020-01-01 00:00:00";
	private static final String TO = "2020-01-01 00:00:00";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * getInstance is expected to load 50 lines a batch and a wait time of 1 into ForensicConstant.
	 */
	@Test
	public void getInstanceLoadsSettings() {
		ForensicMonitor.getInstance();
		assertEquals(50, ForensicConstant.NUMBER_OF_LOG_PER_BATCH);
		assertEquals(1, ForensicConstant.CREATION_WAIT_TIME);
	}

	/**
	 * The range runs from 23:10 on the first day to 00:40 on the second. That keeps minutes 2330,
	 * 0000 and 0030, drops 2200, 0100 and the third day, and leaves out dev2 because it was not
	 * requested.
	 */
	@Test
	public void addForensicWritesMatchingLinesOfTheRange() throws Exception {
		File root = tmp.getRoot();
		writeMinute(root, "2020-01-01", "dev1", "2200", Arrays.asList("a\tok"));
		writeMinute(root, "2020-01-01", "dev1", "2330", Arrays.asList("b\tok", "c\tno", "d"));
		writeMinute(root, "2020-01-02", "dev1", "0030", Arrays.asList("f\tok"));
		writeMinute(root, "2020-01-02", "dev1", "0000", Arrays.asList("e\tok", ""));
		writeMinute(root, "2020-01-02", "dev1", "0100", Arrays.asList("g\tok"));
		writeMinute(root, "2020-01-02", "dev2", "0000", Arrays.asList("h\tok"));
		writeMinute(root, "2020-01-03", "dev1", "0000", Arrays.asList("i\tok"));

		resetRow("create");
		ForensicMonitor.getInstance().addForensic(
				forensic("create", root, "2020-01-01 23:10:00", "2020-01-02 00:40:00", new SimpleExpression("1", "ok", "=")));

		assertArrayEquals(new int[] {100, 3}, awaitEnd("create"));
		// Field 1 must equal "ok", so "c\tno", the one-field "d" and the empty line drop out. e
		// comes before f although 0030 was written first.
		assertEquals(Arrays.asList("b\tok", "e\tok", "f\tok"), reportLines("create"));
		Properties index = index("create");
		assertEquals("3", index.getProperty("IDX_TOTAL"));
		assertEquals("100", index.getProperty("IDX_RANGE"));
	}

	@Test
	public void removeForensicDuringRunLeavesNoReport() throws Exception {
		ForensicMonitor monitor = ForensicMonitor.getInstance();
		writeMinute(tmp.getRoot(), "2020-01-01", "dev1", "0000", numbered(100, "x"));
		int waitTime = ForensicConstant.CREATION_WAIT_TIME;
		int batch = ForensicConstant.NUMBER_OF_LOG_PER_BATCH;
		// With one line a batch and a wait of 100, the 100 lines run slowly enough to be removed
		// mid-run.
		ForensicConstant.CREATION_WAIT_TIME = 100;
		ForensicConstant.NUMBER_OF_LOG_PER_BATCH = 1;
		try {
			resetRow("remove");
			monitor.addForensic(forensic("remove", tmp.getRoot(), FROM, TO, new SimpleExpression("0", "%", "like")));
			// The id appearing in htForensicStatusProcessed is taken as the sign that the run has
			// started.
			await(() -> ForensicCreator.htForensicStatusProcessed.containsKey("remove"));

			monitor.removeForensic("remove");

			assertNotEquals(100, awaitEnd("remove")[0]);
			await(() -> !ForensicCreator.htForensicStatusProcessed.containsKey("remove"));
			assertFalse(reportFolder("remove").exists());
		} finally {
			ForensicConstant.CREATION_WAIT_TIME = waitTime;
			ForensicConstant.NUMBER_OF_LOG_PER_BATCH = batch;
		}
	}

	@Test
	public void rerunsReplaceTheEarlierReport() throws Exception {
		ForensicMonitor monitor = ForensicMonitor.getInstance();
		writeMinute(tmp.getRoot(), "2020-01-01", "dev1", "0000", numbered(250, "x"));

		resetRow("recreate");
		monitor.addForensic(forensic("recreate", tmp.getRoot(), FROM, TO, new SimpleExpression("0", "%", "like")));
		assertArrayEquals(new int[] {100, 250}, awaitEnd("recreate"));

		resetRow("recreate");
		monitor.addForensic(forensic("recreate", tmp.getRoot(), FROM, TO, new SimpleExpression("0", "120", "<")));
		assertArrayEquals(new int[] {100, 119}, awaitEnd("recreate"));
		assertNull(index("recreate").getProperty("LINE201"));
		assertEquals("119", index("recreate").getProperty("IDX_TOTAL"));

		resetRow("recreate");
		// "x24_" needs exactly one character after x24, so x240 to x249 match: ten lines, which
		// are positions 239 to 248 of the list.
		monitor.recreateForensic(forensic("recreate", tmp.getRoot(), FROM, TO, new SimpleExpression("1", "x24_", "like")));
		assertArrayEquals(new int[] {100, 10}, awaitEnd("recreate"));
		assertEquals(numbered(250, "x").subList(239, 249), reportLines("recreate"));
	}

	@Test
	public void unreadableMinuteFileFailsTheRun() throws Exception {
		writeMinute(tmp.getRoot(), "2020-01-01", "dev1", "0000", Arrays.asList("a"));
		// 0030.zip holds bytes that are not an archive, and TO of 00:30 puts it inside the range.
		Files.write(new File(tmp.getRoot(), "AGGREGATED_SYSLOG/2020-01-01/dev1/0030.zip").toPath(), "not a zip".getBytes());

		resetRow("unreadable");
		ForensicCreator creator = new ForensicCreator(
				forensic("unreadable", tmp.getRoot(), FROM, "2020-01-01 00:30:00", new SimpleExpression("0", "%", "like")));
		// The creator is started and joined directly, so the row can be read once with no polling.
		creator.start();
		creator.join();

		assertArrayEquals(new int[] {-1, 0}, readRow("unreadable"));
		assertFalse(new File(reportFolder("unreadable"), "frc_unreadable_report.zip").exists());
	}

}
