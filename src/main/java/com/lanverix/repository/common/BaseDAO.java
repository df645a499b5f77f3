package com.lanverix.repository.common;

import com.lanverix.util.fileio.PropertiesHandler;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Base of the Data Access Objects (DAO). The connection settings Database_Url, Database_User and
 * Database_Password are read from database.properties.
 */
public class BaseDAO {

    public static final String DB_PROPERTIES_FILE_NAME = "database.properties";

    protected Connection connection = null;

    /**
     * Each call makes a new connection into the field. Callers pair it with closeConnection in a
     * finally block.
     */
    protected void open() throws SQLException {
        PropertiesHandler prop = null;

        try {
            prop = new PropertiesHandler(DB_PROPERTIES_FILE_NAME);
        } catch (IOException ioe) {
            // A missing settings file is reported as SQLException, so callers handle a single
            // exception type.
            throw new SQLException("Cannot read " + DB_PROPERTIES_FILE_NAME, ioe);
        }
        // An absent key gives null, which is passed to DriverManager as it is.
        connection = DriverManager.getConnection(prop.getValue("Database_Url"),
                prop.getValue("Database_User"), prop.getValue("Database_Password"));
    }

    /**
     * Closes the statement quietly; null is accepted.
     */
    protected void close(Statement statement) {
        try {
            if (statement != null) {
                statement.close();
            }
        } catch (SQLException sqle) {
            ;
        }
    }

    /**
     * Closes the connection quietly; null is accepted.
     */
    protected void closeConnection() {
        try {
            if (connection != null) {
                connection.close();
            }
        } catch (SQLException sqle) {
            ;
        } finally {
            // Cleared even when close fails, so a second closeConnection does nothing.
            connection = null;
        }
    }

}
