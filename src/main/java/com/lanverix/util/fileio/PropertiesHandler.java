package com.lanverix.util.fileio;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Reads a properties file from the classpath.
 * 
 *         <pre>
 * Usage: 
 *     PropertiesHandler prop = new PropertiesHandler("forensic.properties");
 *     String value = prop.getValue("Creation_Wait_Time");
 * </pre>
 */
public final class PropertiesHandler {

    private Properties properties = new Properties();

    /**
     * @param fileName - name of the properties file on the classpath
     * @throws IOException when the file is not there or cannot be read
     */
    public PropertiesHandler(String fileName) throws IOException {
        // The name is resolved from the classpath root, not from the working directory.
        InputStream in = PropertiesHandler.class.getClassLoader().getResourceAsStream(fileName);

        // A missing resource comes back as null and is turned into IOException.
        if (in == null) {
            throw new IOException("Properties file not found on the classpath: " + fileName);
        }
        try {
            // Properties.load(InputStream) reads ISO-8859-1.
            properties.load(in);
        } finally {
            in.close();
        }
    }

    /**
     * @return the value of the key, or null when the key is absent
     */
    public final String getValue(String key) {
        return properties.getProperty(key);
    }

}
