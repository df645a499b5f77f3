package com.lanverix.reader.index.indexreader;

import com.lanverix.logging.core.Logger;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Reads the page index from a properties file. A file that cannot be read is logged and leaves
 * the index empty.
 */
public final class PropertiesIndexReader implements IndexReader {

	private Properties properties = new Properties();

	/**
	 * Failure is not thrown. An unreadable index acts as empty, and getValue then gives "" for
	 * every key.
	 */
	public PropertiesIndexReader(String path) {
		try {
			InputStream in = new FileInputStream(path);

			try {
				properties.load(in);
			} finally {
				// The stream is closed even when load fails.
				in.close();
			}
		} catch (IOException ioe) {
			Logger.getLogger(PropertiesIndexReader.class).error("Exception occurred while loading index " + path, ioe);
		}
	}

	/**
	 * @return the value of prefix + key, or "" when there is none
	 */
	public final String getValue(String prefix, String key) {
		return properties.getProperty(prefix + key, "");
	}

}
