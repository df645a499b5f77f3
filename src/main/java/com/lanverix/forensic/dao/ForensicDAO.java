/*
 * Writes a forensic's progress into frc_main: one prepared UPDATE sets reportstatus and
 * totalRecords on the row whose forensicid matches. The connection is opened first, and the
 * statement and connection are both closed in the finally block.
 */
package com.lanverix.forensic.dao;

import com.lanverix.logging.core.Logger;
import com.lanverix.repository.common.BaseDAO;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Class <code>ForensicDAO</code> is a Data Access Object (DAO)
 * for table frc_main.
 * 
 */
public class ForensicDAO extends BaseDAO {

	private static final String UPDATE_STATUS_SQL = " UPDATE frc_main SET reportstatus = ?, totalRecords = ? WHERE forensicid = ?";
	
	public void updateProgress(
			String forensicId,
			int reportStatus,
			int totalRecords) {
		
		PreparedStatement updSql = null;
		
		try {
			open();
			
			updSql = connection.prepareStatement(UPDATE_STATUS_SQL);
			updSql.setInt(1, reportStatus);
			updSql.setInt(2, totalRecords);
			updSql.setString(3, forensicId);
			updSql.executeUpdate();
			
		} catch (SQLException sqle) {
			// The failure is only logged, so the caller gets no sign that the row was left
			// unchanged.
			Logger.getLogger(ForensicDAO.class).error("Exception occurred while updating forensic.", sqle);
			
		} finally {
			close(updSql);
			closeConnection();
		}
	}
}
