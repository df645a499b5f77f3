package com.lanverix.forensic.core;

import com.lanverix.forensic.constant.ForensicConstant;
import com.lanverix.util.fileio.FileUtil;

import java.io.File;

/**
 * This class is used to remove the report directory
 * of a forensic.
 * 
 *         <pre>
 * Usage: 
 *     String forensicId = "123";
 *     ForensicRemover.remove(forensicId);
 * </pre>
 */
public final class ForensicRemover  {

	/**
	 * Default Constructor
	 */
	private ForensicRemover() {}

	/**
	 * Remove forensic.
	 */
	public static final boolean remove(String forensicID) {
		// Unlike ForensicReader, no separator is added between the base path and the report name,
		// so FORENSIC_FILE_PATH must end with one for both classes to reach the same directory.
		StringBuffer reportPath = new StringBuffer();
		reportPath.append(ForensicConstant.FORENSIC_FILE_PATH);
		reportPath.append("frc_" + forensicID + "_report");
		reportPath.append(File.separator);
		return ForensicRemover.removeReportDir(reportPath.toString());
	}
	
	private static boolean removeReportDir(String reportPath) {
		// A directory that is already absent counts as removed, so repeated calls succeed.
		if (!FileUtil.isFileExist(reportPath)) {
			return true;
		}
    	return FileUtil.removeDirectory(new File(reportPath));
	}

}
