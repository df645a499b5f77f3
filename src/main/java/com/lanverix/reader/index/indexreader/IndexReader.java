package com.lanverix.reader.index.indexreader;

/**
 * Reads the page index of a report.
 */
public interface IndexReader {

	/**
	 * @return the value of prefix + key
	 */
	public String getValue(String prefix, String key);

}
