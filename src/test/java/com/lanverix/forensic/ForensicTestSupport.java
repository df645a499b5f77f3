package com.lanverix.forensic;

import com.lanverix.forensic.constant.ForensicConstant;
import com.lanverix.forensic.core.Forensic;
import com.lanverix.repository.common.BaseDAO;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.Scanner;
import java.util.Vector;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.hibernate.criterion.Criterion;
import org.hibernate.impl.CriteriaImpl;

/**
 * Helpers of the tests: minute files, the frc_main row of a report, and the report's files.
 */
public final class ForensicTestSupport extends BaseDAO {

	private ForensicTestSupport() {}

	/**
	 * Writes root/AGGREGATED_SYSLOG/day/folder/hhmm.zip holding hhmm.log with these lines.
	 */
	public static void writeMinute(File root, String day, String folder, String hhmm, List<String> lines) throws IOException {
		// The layout under root is AGGREGATED_SYSLOG/<yyyy-MM-dd>/<folder>/<hhmm>.zip, with date
		// folders as AggregatedFolderTraverseUtil walks them.
		File dir = new File(root, "AGGREGATED_SYSLOG" + File.separator + day + File.separator + folder);
		dir.mkdirs();
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(new File(dir, hhmm + ".zip")));
		out.putNextEntry(new ZipEntry(hhmm + ".log"));
		for (String line : lines) {
			// Every line gets "\n", the last included, since ZipReader.read splits on it.
			out.write((line + "\n").getBytes("UTF-8"));
		}
		out.close();
	}

	/**
	 * A request for folder dev1 under root.
	 */
	public static Forensic forensic(String id, File root, String from, String to, Criterion criterion) {
		Hashtable<String, Vector<String>> htPathIp = new Hashtable<String, Vector<String>>();
		// The key is the root path and the value lists the folders under it, as ForensicExample
		// builds them from ROOT and FOLDER.
		htPathIp.put(root.getPath(), new Vector<String>(Arrays.asList("dev1")));
		return new Forensic(id, from, to, new CriteriaImpl().add(criterion), htPathIp);
	}

	/**
	 * Sets the frc_main row of the id to 0 percent and 0 lines, as the server does before a run.
	 */
	public static void resetRow(String id) {
		// On insert only forensicid is given, so the other columns take the table defaults. An
		// existing row is set to 0 and 0.
		query(id, "INSERT INTO frc_main (forensicid) VALUES (?) ON CONFLICT (forensicid) DO UPDATE SET reportstatus = 0, totalRecords = 0");
	}

	/**
	 * @return {reportstatus, totalRecords} of the id
	 */
	public static int[] readRow(String id) {
		return query(id, "SELECT reportstatus, totalRecords FROM frc_main WHERE forensicid = ?");
	}

	private static int[] query(String id, String sql) {
		ForensicTestSupport dao = new ForensicTestSupport();
		PreparedStatement statement = null;
		try {
			dao.open();
			statement = dao.connection.prepareStatement(sql);
			statement.setString(1, id);
			// execute() is false for the upsert, which has no result set; resetRow then gets null.
			if (!statement.execute()) {
				return null;
			}
			ResultSet rs = statement.getResultSet();
			// The row must exist, so call resetRow first.
			rs.next();
			return new int[] {rs.getInt(1), rs.getInt(2)};
		} catch (SQLException sqle) {
			// The exception is wrapped as unchecked so readRow can be called inside a
			// BooleanSupplier, which cannot throw checked exceptions.
			throw new IllegalStateException(sqle);
		} finally {
			dao.close(statement);
			dao.closeConnection();
		}
	}

	/**
	 * Polls frc_main until the run of the id has ended (100 or -1).
	 * 
	 * @return {reportstatus, totalRecords}
	 */
	public static int[] awaitEnd(String id) throws InterruptedException {
		int[][] row = new int[1][];
		// The one-element array carries the last row out of the lambda, which can only capture
		// effectively final variables.
		await(() -> (row[0] = readRow(id))[0] == 100 || row[0][0] == -1);
		return row[0];
	}

	/**
	 * Waits up to 30 seconds for the condition; fails when it does not come.
	 */
	public static void await(BooleanSupplier condition) throws InterruptedException {
		// The condition is checked before each 20 ms sleep. Timeout is tested only after a failed
		// check, so a condition met on the last check still passes.
		for (long end = System.currentTimeMillis() + 30000; !condition.getAsBoolean(); Thread.sleep(20)) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
		}
	}

	public static File reportFolder(String id) {
		// The same folder name ForensicExample checks after removal.
		return new File(ForensicConstant.FORENSIC_FILE_PATH + "frc_" + id + "_report");
	}

	/**
	 * @return the lines of the report archive
	 */
	public static List<String> reportLines(String id) throws IOException {
		ZipFile zip = new ZipFile(new File(reportFolder(id), "frc_" + id + "_report.zip"));
		List<String> lines = new ArrayList<String>();
		try {
			// Scanner drops terminators, so the trailing "\n" gives no extra empty line.
			Scanner scanner = new Scanner(zip.getInputStream(zip.getEntry("frc_" + id + "_report.log")), "UTF-8");
			while (scanner.hasNextLine()) {
				lines.add(scanner.nextLine());
			}
		} finally {
			zip.close();
		}
		return lines;
	}

	public static Properties index(String id) throws IOException {
		Properties index = new Properties();
		InputStream in = new FileInputStream(new File(reportFolder(id), "idx.properties"));
		try {
			index.load(in);
		} finally {
			in.close();
		}
		return index;
	}

	/**
	 * @return lines "1\t<text>1" to "count\t<text>count"
	 */
	public static List<String> numbered(int count, String text) {
		List<String> lines = new ArrayList<String>();
		for (int i = 1; i <= count; i++) {
			// Field 0 is the number and field 1 the text with the number, e.g. 3 gives "3\tx3".
			lines.add(i + "\t" + text + i);
		}
		return lines;
	}

}
