package com.lanverix.util.text;

/**
 * Splits a normalized log line into its fields, which are separated by a tab. Empty fields are
 * kept, so "a\t\tc" gives three fields.
 */
public final class DelimitedTextParserUtil {

    private static final DelimitedTextParserUtil instance = new DelimitedTextParserUtil();

    private DelimitedTextParserUtil() {}

    public static final DelimitedTextParserUtil getInstance() {
        return instance;
    }

    public final String[] parse(String line) {
        // The limit -1 keeps trailing empty fields too: "a\tb\t" gives three fields, and "" gives
        // one.
        return line.split("\t", -1);
    }

}
