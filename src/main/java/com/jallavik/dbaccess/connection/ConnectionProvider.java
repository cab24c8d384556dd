/*
 * Supplies JDBC connections to callers without exposing where they come from.
 */
package com.jallavik.dbaccess.connection;

import java.sql.Connection;

public interface ConnectionProvider {
    Connection getConnection();
}
