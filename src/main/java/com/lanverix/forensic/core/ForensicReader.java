package com.lanverix.forensic.core;

import com.lanverix.forensic.constant.ForensicConstant;
import com.lanverix.logging.core.Logger;
import com.lanverix.reader.index.indexreader.IndexReader;
import com.lanverix.reader.index.indexreader.PropertiesIndexReader;
import com.lanverix.util.zip.ZipReader;

import java.io.File;

/**
 * This class is used to read report content (logs)
 * 
 *         <pre>
 * Usage:
 *    forensicReader.open(forensic);   //open zip file to read
 *    int totalPage = forensicReader.getTotalPage();
 *    if (totalPage &gt; 1) {
 *        forensicReader.seekPage(1);
 *        break;
 *    }
 *    String line = null;
 *    
 *    try {
 *        while ((line = forensicReader.readLine()) != null) {
 *            //do any data transfer
 *        }
 *    } finally {
 *        if (forensicReader != null) {
 *            forensicReader.close();
 *        }
 *    }
 * </pre>
 */
public final class ForensicReader {

	private ZipReader zipReader = null;
	private IndexReader indexReader = null;
	private boolean outOfRange = false;
	private int indexRange = 0;
	private int totalLog = 0;
	private int pageSize = 100;
	
	/**
	 * Open zip file (log file) for reading
	 * 
	 * @param forensic - forensic object
	 */
	public void open(Forensic forensic) {
		this.open(forensic, pageSize);
	}
	
	/**
	 * Open zip file (log file) for reading
	 * 
	 * @param forensic - forensic object
	 * @param pageSizle - no. of log for reporing per page
	 */	
	public final void open(Forensic forensic, int pageSizle) {
		
		// Must match the directory name built by ForensicRemover, so both classes agree on where a
		// report lives.
		String reportName = "frc_" + forensic.getId() + "_report";
		
		//Get report path
		String reportPath = reportPath(reportName);
		// The index file sits beside the zip inside the report directory; reportPath already ends
		// with a separator.
		String indexPath = reportPath + "idx.properties";
		// The log is addressed as an entry inside the zip, so the path continues past the ".zip"
		// name to the entry name.
		String logPath = reportPath + reportName + ".zip" + File.separator + reportName + ".log";
		
		//Initialize zip reader
		zipReader = new ZipReader();
		zipReader.initRead(logPath);
		
		//Initialize index reader
		indexReader = new PropertiesIndexReader(indexPath);
		
		//Retrieve info from index
		indexRange = Integer.parseInt(indexReader.getValue("IDX_RANGE", ""));
		// Both index values must be numeric; a missing key falls back to an empty default and
		// parseInt then throws NumberFormatException.
		totalLog = Integer.parseInt(indexReader.getValue("IDX_TOTAL", ""));
		// Assigned last, so a failure while reading the index leaves the previous page size in
		// place.
		pageSize = pageSizle;
	}
	
	/**
	 * Total number of page
	 * 
	 * @return total page
	 */
	public final int getTotalPage() {
		int totalPage = 0;
		
		// Ceiling division, e.g. 250 logs at 100 per page gives 2 whole pages plus 1 for the
		// remaining 50, so 3. A page size of zero throws ArithmeticException.
		totalPage = totalLog / pageSize;
		//Extra page to hold left over if any
		if (totalLog % pageSize != 0) {
			totalPage++;
		}
		
		return totalPage;
	}

	/**
	 * Seek certain page till it reaches desire record. This
	 * function seeks to specific page missing less than range.
	 * 
	 * @param page - page to seek
	 */
	public final void seekPage(int page) {
		//Report Position (-1 for actual)
		int requireLineNo = pageSize * (page - 1);
		
		// Page 1 maps to line 0. A start line equal to totalLog is still accepted and simply
		// yields no rows; only beyond that is reading cut off.
		if (requireLineNo > totalLog) {
			outOfRange = true;
			return;
		}
		
		outOfRange = false;
		// Snaps down to the nearest indexed line, e.g. with range 50 and required line 130 this
		// gives 100, so 30 lines are read and dropped after the byte seek.
		int roundedLineNo = roundLineNo(requireLineNo);
		int lineNoForward = requireLineNo - roundedLineNo;
		// Index keys are one-based, so line 100 (zero-based) is looked up as entry 101.
		int beginLineNo = roundedLineNo + 1;
		
		Logger.getLogger(ForensicReader.class).debug("Index Range: " + indexRange);
		Logger.getLogger(ForensicReader.class).debug("Index Total: " + totalLog);
		Logger.getLogger(ForensicReader.class).debug("Index Total Page: " + getTotalPage());
		
		Logger.getLogger(ForensicReader.class).debug("Require LineNo: " + requireLineNo);
		Logger.getLogger(ForensicReader.class).debug("Rounded LineNo: " + roundedLineNo);
		Logger.getLogger(ForensicReader.class).debug("Begin Line No: " + beginLineNo);
		Logger.getLogger(ForensicReader.class).debug("Line No Forward: " + lineNoForward);
		Logger.getLogger(ForensicReader.class).debug("Skip In Byte: " + indexReader.getValue("LINE", String.valueOf(beginLineNo)));
		
		//Find approx. offset & move to it
		seekLine(beginLineNo, lineNoForward);
	}
	
	/**
	 * Total number of line
	 * 
	 * @return total number of line
	 */
	public final int getTotalLog() {
		return totalLog;
	}
	
	/**
	 * Read a line of log
	 * 
	 * @return readed row
	 */
	public final String readLine() {
		if (outOfRange) {
			return null;
		}
		return zipReader.read();
	}

	/**
	 * Close reading
	 */
	public final void close() {
		if (zipReader != null) {
			zipReader.closeRead();
		}
	}
	
	private void seekLine(int indexNo, int lineNoForward) {
		// The index entry holds a byte offset into the uncompressed log; a missing entry makes
		// parseInt throw.
		int byteNoForward = Integer.parseInt(indexReader.getValue("LINE", String.valueOf(indexNo)));
		
		//Seek exact offset (bytes) where the stored line begins at
		zipReader.skip(byteNoForward);
		
		//Move forward to exact line no
		skipLines(lineNoForward);
	}
	
	private void skipLines(int lineNoForward) {
		// A zero or negative count reads nothing.
		if (lineNoForward > 0) {
			for (int i = 0; i < lineNoForward; i++) {
				zipReader.read();
			}
		}
	}
	
	private int roundLineNo(int lineNo) {
		int roundLineNo = 0;
		// Walks buckets of indexRange lines; if no bucket contains lineNo, or indexRange is zero
		// or less, the result stays 0 and seeking starts from the first index entry.
		for (int i = 0; i < totalLog; i += indexRange) {
			if ((lineNo >= i) && (lineNo < (i + indexRange))) {
				roundLineNo = i;
				break;
			}
		}
		return roundLineNo;
	}
	
	/**
	 * Retrieve the report file path
	 */
	private String reportPath(String reportName) {
		StringBuffer pathBuff = new StringBuffer();
		pathBuff.append(ForensicConstant.FORENSIC_FILE_PATH);
		pathBuff.append(File.separator);
		pathBuff.append(reportName);
		pathBuff.append(File.separator);
		return pathBuff.toString();
	}

}
