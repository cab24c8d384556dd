/*
 * Hands out JDBC connections straight from DriverManager with a fixed URL, user and password,
 * loading the driver class once when the connector is built.
 */
package com.jallavik.dbaccess.connection;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class DefaultConnector implements ConnectionProvider {
    private String url;
    private String user;
    private String password;

    public DefaultConnector(String driverClass, String url, String user, String password) throws ClassNotFoundException {
        // Loading the driver class makes it known to DriverManager, and a missing driver fails
        // here rather than on the first connection.
        Class.forName(driverClass);
        this.url = url;
        this.user = user;
        this.password = password;
    }

    // a new connection on each call; the caller closes it
    @Override
    public Connection getConnection() {
        try {
            return DriverManager.getConnection(url, user, password);
        } catch (SQLException e) {
            e.printStackTrace();
            // Only the message goes into the unchecked exception, because getConnection declares
            // no checked exception.
            throw new RuntimeException(e.getMessage());
        }
    }
}
