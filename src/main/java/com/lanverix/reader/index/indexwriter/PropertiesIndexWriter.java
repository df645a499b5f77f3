package com.lanverix.reader.index.indexwriter;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Appends page index entries to a properties file, one line a call, e.g. LINE101=5230.
 */
public final class PropertiesIndexWriter {

	private String path = null;

	public PropertiesIndexWriter(String path) {
		this.path = path;
	}

	/**
	 * Records prefix + key = value.
	 */
	public final void writeIndex(String prefix, String key, String value) throws IOException {
		// Append mode adds one line per call. When Properties reads the file, a later entry for
		// the same key wins.
		OutputStream out = new FileOutputStream(path, true);

		try {
			// ISO-8859-1 is the encoding Properties.load(InputStream) reads.
			out.write((prefix + key + "=" + value + "\n").getBytes("ISO-8859-1"));
		} finally {
			out.close();
		}
	}

}
