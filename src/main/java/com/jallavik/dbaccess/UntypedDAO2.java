/*
 * Wraps one table in JDBC calls that insert and update only the columns a record actually holds,
 * naming those columns in the SQL. The column list, as name and type pairs, is cached in fields:
 * createFromDDL parses it from the DDL, queryFields reads it from database metadata, and
 * generateFieldsAndValues loads it on first need. That method turns a record into column and
 * text-value pairs. The pairs give the column list, the ? placeholders and, through bind, the
 * parameters, so all three stay in the same order. Each call opens and closes its own connection.
 */
package com.jallavik.dbaccess;

import com.jallavik.dbaccess.connection.ConnectionProvider;
import com.jallavik.dbaccess.parser.DDLUtil;
import com.jallavik.dbaccess.util.Tuple2;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.stream.Collectors;

public class UntypedDAO2 {
	private String tableName;
	private ConnectionProvider cp;
	private List<Tuple2<String,String>> fields;

	public UntypedDAO2(String tableName, ConnectionProvider cp){
		this.tableName = tableName;
		this.cp = cp;
	}

	private void consume(Consumer<Statement> consumer) {
		try (Connection connection = cp.getConnection();){
			try(Statement stat = connection.createStatement()){
				// The Statement closes before the connection, and the commit runs only if the
				// consumer returns normally.
				connection.setAutoCommit(false);
				consumer.accept(stat);
				connection.commit();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void createFromDDL(String ddl){
		try (Connection conn = cp.getConnection()) {
			try(Statement stat = conn.createStatement()) {
				stat.execute(String.format("create table %1$s (%2$s)", tableName, ddl));
				// The cache is set only after the create succeeded, so a failed create leaves
				// fields as it was.
				fields = DDLUtil.parseFields(ddl);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}


	public List<Tuple2<String,String>> queryFields(){
		try (Connection conn = cp.getConnection()) {
			DatabaseMetaData metaData = conn.getMetaData();
			// Null catalog and schema patterns match all of them, and the table name is used as a
			// name pattern; each result row describes one column.
			ResultSet columns = metaData.getColumns(null, null, tableName, null);
			// Each call replaces the cached list with a fresh one.
			fields = new ArrayList<>();
			while (columns.next()) {
                    String fieldName = columns.getString("COLUMN_NAME");
                    String fieldType = columns.getString("TYPE_NAME");
                    fields.add(new Tuple2<>(fieldName, fieldType));
            }
			return fields;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

	public void drop() {
		try (Connection conn = cp.getConnection()) {
			try(Statement stat = conn.createStatement()) {
				stat.execute(String.format("drop table if exists %1$s", tableName));
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	// pairs each non-null column of the record with its value as text, to be bound as a parameter
	private List<Tuple2<String,String>> generateFieldsAndValues(Map<String,Object> record){
		if(fields == null){
			fields = queryFields();
		}
		return fields
				.stream()
				.filter(t -> record.get(t._1) != null)
				.map(t -> new Tuple2<>(t._1, record.get(t._1).toString()))
				.collect(Collectors.toList());
	}

	// binds the values of the pairs, in order, to the statement's parameters
	private PreparedStatement bind(PreparedStatement statement, List<Tuple2<String,String>> fv) throws SQLException {
		for (int i = 0; i < fv.size(); i++) {
			// JDBC parameters start at 1, and every value is bound as a string.
			statement.setString(i + 1, fv.get(i)._2);
		}
		return statement;
	}

	public void insert(List<Map<String,Object>> records){
		try (Connection conn = cp.getConnection()) {
			// One connection serves the whole list, but each record gets its own SQL because its
			// set of non-null columns can differ. A failing record is printed and the loop
			// continues.
			for(Map<String,Object> record : records){
				List<Tuple2<String, String>> fv = generateFieldsAndValues(record);
				String fs = fv.stream().map(t -> t._1).collect(Collectors.joining(","));
				String vs = fv.stream().map(t -> "?").collect(Collectors.joining(","));

				// Continuing the example, this gives insert into t (id,price) values (?,?).
				String sql = String.format("insert into %1$s (%2$s) values (%3$s)", tableName, fs, vs);
				try(PreparedStatement insert = bind(conn.prepareStatement(sql), fv)) {
					insert.executeUpdate();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void insert(Map<String,Object> record){
		List<Tuple2<String, String>> fv = generateFieldsAndValues(record);
		String fs = fv.stream().map(t -> t._1).collect(Collectors.joining(","));
		String vs = fv.stream().map(t -> "?").collect(Collectors.joining(","));

		try (Connection conn = cp.getConnection()) {
			String sql = String.format("insert into %1$s (%2$s) values (%3$s)", tableName, fs, vs);
			try(PreparedStatement stat = bind(conn.prepareStatement(sql), fv)) {
				stat.executeUpdate();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void update(Map<String,Object> record, String where){
		List<Tuple2<String, String>> fv = generateFieldsAndValues(record);
		// E.g. "id=?,price=?". The where text is appended verbatim after the set clause, and the
		// bound parameters fill only the set placeholders.
		String sets = fv.stream().map(t -> t._1 + "=?").collect(Collectors.joining(","));

		try (Connection conn = cp.getConnection()) {
			String sql = String.format("update %1$s set %2$s where %3$s", tableName, sets, where);
			try(PreparedStatement stat = bind(conn.prepareStatement(sql), fv)) {
				stat.executeUpdate();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
