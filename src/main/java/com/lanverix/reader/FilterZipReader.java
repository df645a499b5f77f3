package com.lanverix.reader;

import com.lanverix.util.zip.ZipReader;

/**
 * Reads an entry of an archive line by line through a filter.
 * 
 *         <pre>
 * Usage: 
 *     filterZipReader.open(filter, ".../1030.zip/1030.log");
 *     while ((line = filterZipReader.readLine()) != null) {
 *         if (!"".equals(line)) { ... }
 *     }
 * </pre>
 */
public final class FilterZipReader extends ZipReader {

	private NormalizedLogFilter filter = null;

	/**
	 * Closes any entry still open and opens this one.
	 * 
	 * @param path - the archive's path, a separator and the entry's name
	 */
	public final void open(NormalizedLogFilter filter, String path) {
		closeRead();
		this.filter = filter;
		initRead(path);
	}

	/**
	 * @return null at the end of the entry (which is then closed), "" for an empty line or a
	 *         line the filter rejects, otherwise the line followed by "\n"
	 */
	public final String readLine() {
		String line = read();

		if (line == null) {
			closeRead();
			return null;
		}
		if (line.length() == 0 || !filter.matches(line)) {
			return "";
		}
		return line + "\n";
	}

}
