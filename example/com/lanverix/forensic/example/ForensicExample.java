/*
 * A command-line driver for report runs with four verbs. add and recreate join each FIELD OP VALUE
 * triple into one criteria, put ROOT with its single FOLDER into a path map, and reset the run's
 * frc_main row. They then pass the Forensic to the ForensicMonitor singleton and poll the row
 * every 200 ms until the status is 100 or -1. read opens a ForensicReader with only the id and
 * prints one page. remove asks the monitor to drop the run and says whether its report folder
 * still exists.
 */
package com.lanverix.forensic.example;

import com.lanverix.forensic.constant.ForensicConstant;
import com.lanverix.forensic.core.Forensic;
import com.lanverix.forensic.core.ForensicMonitor;
import com.lanverix.forensic.core.ForensicReader;
import com.lanverix.reader.expression.Operator;
import com.lanverix.repository.common.BaseDAO;

import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Vector;

import org.hibernate.criterion.BetweenExpression;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.LogicalExpression;
import org.hibernate.criterion.SimpleExpression;
import org.hibernate.impl.CriteriaImpl;

/**
 * Example of the product's part: builds a Forensic from the arguments as the server does from a
 * user's request, hands it to ForensicMonitor, and reads pages through ForensicReader as the
 * user's screen does. See README.md.
 */
public final class ForensicExample {

	private static final String USAGE =
			"add ID ROOT FOLDER FROM TO FIELD OP VALUE [FIELD OP VALUE]...\n"
			+ "recreate ID ROOT FOLDER FROM TO FIELD OP VALUE [FIELD OP VALUE]...\n"
			+ "read ID PAGE_SIZE PAGE\n"
			+ "remove ID";

	private ForensicExample() {}

	public static void main(String[] args) throws Exception {
		String verb = args.length > 0 ? args[0] : "";

		// The six leading words (verb, ID, ROOT, FOLDER, FROM, TO) plus whole triples give a
		// length of 9, 12, 15 and so on. For example, 10 arguments leave half a triple and fall to
		// usage.
		if (("add".equals(verb) || "recreate".equals(verb)) && args.length >= 9 && args.length % 3 == 0) {
			create(args);
		} else if ("read".equals(verb) && args.length == 4) {
			read(args[1], number(args[2]), number(args[3]));
		} else if ("remove".equals(verb) && args.length == 2) {
			ForensicMonitor.getInstance().removeForensic(args[1]);
			System.out.println(new File(ForensicConstant.FORENSIC_FILE_PATH + "frc_" + args[1] + "_report").exists()
					? "report folder still there" : "report folder removed");
		} else {
			usage();
		}
		// ForensicMonitor's cleanup thread never ends
		System.exit(0);
	}

	private static void usage() {
		System.out.println(USAGE);
		System.exit(2);
	}

	/**
	 * usage exits with status 2, so the return 0 is there only because the compiler needs one.
	 */
	private static int number(String text) {
		try {
			return Integer.parseInt(text);
		} catch (NumberFormatException nfe) {
			usage();
			return 0;
		}
	}

	private static void create(String[] args) throws Exception {
		String id = args[1];
		FrcMainRow row = new FrcMainRow();
		Criterion criterion = null;

		// Triples begin at index 6: i is the field, i + 1 the operator and i + 2 the value.
		for (int i = 6; i < args.length; i += 3) {
			Criterion condition = null;

			if (Operator.getOperatorIndex(args[i + 1]) == Operator.BETWEEN) {
				// The value is split at its first comma only. With no comma, both bounds are the
				// same value, so "5" gives between 5 and 5.
				String[] range = args[i + 2].split(",", 2);
				condition = new BetweenExpression(args[i], range[0], range[range.length - 1]);
			} else if (Operator.getOperatorIndex(args[i + 1]) >= 0) {
				// The Hibernate argument order is property, value, operator. Any known operator
				// other than between lands here, including like.
				condition = new SimpleExpression(args[i], args[i + 2], args[i + 1]);
			} else {
				// usage exits, so a null condition is never chained.
				usage();
			}
			// The first condition stands alone, and each later one is and-ed onto the chain, so
			// three triples give ((c1 and c2) and c3).
			criterion = criterion == null ? condition : new LogicalExpression(criterion, condition, "and");
		}

		Vector<String> folders = new Vector<String>();
		folders.add(args[3]);
		Hashtable<String, Vector<String>> htPathIp = new Hashtable<String, Vector<String>>();
		htPathIp.put(args[2], folders);
		Forensic forensic = new Forensic(id, args[4], args[5], new CriteriaImpl().add(criterion), htPathIp);

		// The row is set to 0 before the run is handed over, so the polling below cannot stop at a
		// 100 left by an earlier run.
		try {
			row.reset(id);
		} catch (SQLException sqle) {
			System.out.println("Database not reachable: " + sqle.getMessage());
			System.exit(1);
		}

		if ("add".equals(args[0])) {
			ForensicMonitor.getInstance().addForensic(forensic);
		} else {
			ForensicMonitor.getInstance().recreateForensic(forensic);
		}

		int[] status = row.read(id);
		// It starts at a value the status does not take, so the first reading, e.g. 0%, is
		// printed.
		int shown = -2;
		while (status[0] != 100 && status[0] != -1) {
			if (status[0] != shown) {
				System.out.println(status[0] + "%");
				shown = status[0];
			}
			Thread.sleep(200);
			status = row.read(id);
		}

		int pages = 0;
		// Pages are counted only for a run that reached 100, not one that ended at -1.
		if (status[0] == 100) {
			ForensicReader reader = new ForensicReader();
			reader.open(forensic);
			pages = reader.getTotalPage();
			reader.close();
		}
		System.out.println("status " + status[0] + ", " + status[1] + " lines, " + pages + " pages");
	}

	private static void read(String id, int pageSize, int page) {
		ForensicReader reader = new ForensicReader();
		reader.open(new Forensic(id, null, null, null, null), pageSize);
		reader.seekPage(page);
		System.out.println("page " + page + " of " + reader.getTotalPage() + ", " + reader.getTotalLog() + " lines");

		String line = null;
		// This stops after pageSize lines or when the reader returns null, whichever comes first.
		for (int i = 0; i < pageSize && (line = reader.readLine()) != null; i++) {
			System.out.println(line);
		}
		reader.close();
	}

	/**
	 * The row of frc_main that the example sets before a run and polls during it.
	 */
	private static final class FrcMainRow extends BaseDAO {

		/**
		 * The upsert sets both columns to 0 whether or not the row exists. ON CONFLICT
		 * (forensicid) needs a unique key on forensicid.
		 */
		private static final String RESET_SQL = "INSERT INTO frc_main (forensicid, reportstatus, totalRecords) VALUES (?, 0, 0)"
				+ " ON CONFLICT (forensicid) DO UPDATE SET reportstatus = 0, totalRecords = 0";
		private static final String READ_SQL = "SELECT reportstatus, totalRecords FROM frc_main WHERE forensicid = ?";

		/**
		 * Each call opens and closes its own connection, which it takes from BaseDAO's settings.
		 */
		void reset(String id) throws SQLException {
			PreparedStatement sql = null;
			try {
				open();
				sql = connection.prepareStatement(RESET_SQL);
				sql.setString(1, id);
				sql.executeUpdate();
			} finally {
				close(sql);
				closeConnection();
			}
		}

		/**
		 * @return {reportstatus, totalRecords}
		 */
		int[] read(String id) throws SQLException {
			PreparedStatement sql = null;
			try {
				open();
				sql = connection.prepareStatement(READ_SQL);
				sql.setString(1, id);
				ResultSet rs = sql.executeQuery();
				// The row is there because reset inserted it before the run was handed over.
				rs.next();
				return new int[] {rs.getInt(1), rs.getInt(2)};
			} finally {
				close(sql);
				closeConnection();
			}
		}
	}

}
