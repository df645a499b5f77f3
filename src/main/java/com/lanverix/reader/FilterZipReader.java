package com.lanverix.reader;

import com.lanverix.util.zip.ZipReader;

import java.io.IOException;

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
	 * @throws IOException when the entry cannot be opened
	 */
	public final void open(NormalizedLogFilter filter, String path) throws IOException {
		// Closing first lets one reader be reused entry after entry without keeping the previous
		// archive open.
		closeRead();
		this.filter = filter;
		if (!initRead(path)) {
			throw new IOException("Cannot read " + path);
		}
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
		// Empty and rejected lines give "" rather than null. Callers loop until null and skip "",
		// as in the usage.
		if (line.length() == 0 || !filter.matches(line)) {
			return "";
		}
		// read() drops the terminator; it is put back here.
		return line + "\n";
	}

}
