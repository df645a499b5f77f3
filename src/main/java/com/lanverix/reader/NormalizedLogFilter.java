package com.lanverix.reader;

/**
 * Decides whether a normalized log line is kept.
 */
public interface NormalizedLogFilter {

	/**
	 * Called once for each non-empty line; true keeps the line.
	 */
	public boolean matches(String line);

}
