/*
 * Builds a pooled DataSource with Commons DBCP's BasicDataSourceFactory and then hands out
 * connections from it. The pool is built from either a classpath properties resource or a ready
 * Properties object. Any failure, during setup or when borrowing a connection, is printed and
 * rethrown as an unchecked RuntimeException that carries only the message.
 */
package com.jallavik.dbaccess.connection;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

import javax.sql.DataSource;

import org.apache.commons.dbcp.BasicDataSourceFactory;

public class PoolConnector implements ConnectionProvider {
    private DataSource dataSource;

    public PoolConnector(String propertyFile) {
        Properties props = new Properties();
        // A relative path resolves against this class's package, and a missing resource gives a
        // null stream, which load rejects, so it surfaces as the RuntimeException below.
        try (InputStream in = PoolConnector.class.getResourceAsStream(propertyFile)) {
            System.out.println("create connection");
            props.load(in);
            dataSource = BasicDataSourceFactory.createDataSource(props);
            System.out.println("success");
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e.getMessage());
        }
    }

    public PoolConnector(Properties props) {
        try {
            System.out.println("create connection");
            dataSource = BasicDataSourceFactory.createDataSource(props);
            System.out.println("success");
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e.getMessage());
        }
    }

    @Override
    public Connection getConnection() {
        try {
            return dataSource.getConnection();
        } catch (SQLException e) {
            e.printStackTrace();
            throw new RuntimeException(e.getMessage());
        }
    }
}
