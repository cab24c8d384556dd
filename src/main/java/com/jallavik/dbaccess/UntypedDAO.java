/*
 * Wraps one database table, named at construction, in JDBC calls that build SQL text from the
 * table name and pass rows as maps keyed by column name. Each public method hands a lambda either
 * to consume, which runs it in a transaction committed after it returns, or to product, which
 * returns the lambda's value; both open and close one connection per call. Inserts are driven by
 * the column list in fields. That list comes from the constructor or is filled from schema(), and
 * it orders both the ? slots and the bound values. Reads return each row as a map that keeps the
 * requested column order.
 */
package com.jallavik.dbaccess;

import com.jallavik.dbaccess.connection.ConnectionProvider;
import com.jallavik.dbaccess.connection.DefaultConnector;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

public class UntypedDAO {
	private ConnectionProvider cp;
	private String tableName;
	private String schema;
	private String ddl;
	/**
	 * Column names in table order. It is null until given to the constructor or filled from
	 * schema() by an insert, and bind reads whatever list is here at bind time.
	 */
	private List<String> fields;


	public UntypedDAO(String tableName, ConnectionProvider cp) {
		this(tableName, cp, null);
	}

	public UntypedDAO(String tableName, ConnectionProvider cp, List<String> fields) {
		this.tableName = tableName;
		this.cp = cp;
		this.fields = fields;
	}

	// runs the consumer inside a single transaction on a fresh connection
	private void consume(Consumer<Statement> consumer) {
		try (Connection connection = cp.getConnection();){
			// Autocommit is off so everything the consumer does is committed together. If the
			// consumer throws a RuntimeException, as the batch methods do, the commit is skipped
			// and the exception leaves this method, since only SQLException is caught.
			connection.setAutoCommit(false);
			consumer.accept(connection.createStatement());
			connection.commit();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	// returns the function's result, or null if the connection could not be used
	private Object product(Function<Statement, Object> function) {
		Object result = null;
		// Unlike consume, this leaves autocommit as the connection provides it and commits
		// nothing, so it serves the reads.
		try (Connection connection = cp.getConnection();){
			result = function.apply(connection.createStatement());
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return result;
	}

	public boolean exists() {
		Object result = product(statement -> {
			try {
				// MySQL's show tables like returns one row per matching table, so a first row
				// means the table is there; any failure gives false.
				ResultSet resultSet = statement.executeQuery("show tables like '" + tableName + "'");
				return resultSet.next();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			return false;
		});

		// Boolean.TRUE.equals also turns the null that product returns when no connection could be
		// had into false.
		return Boolean.TRUE.equals(result);
	}

	public void createUniqueIndex(String column) {
		consume(statement -> {
			try {
				statement.executeUpdate(String.format("alter table %1$s add unique (%2$s)", tableName, column));
			} catch (SQLException e) {
				e.printStackTrace();
			}
		});
	}

	public void createNormalIndex(String column) {
		consume(statement -> {
			try {
				statement.executeUpdate(String.format("alter table %1$s add index (%2$s)", tableName, column));
			} catch (SQLException e) {
				e.printStackTrace();
			}
		});
	}

	public void createFromDDL(String ddl) {
		consume(statement -> {
			try {
				// The DDL is the column definition list inside the parentheses, e.g. "id int, name
				// varchar(20)" gives create table t (id int, name varchar(20)) character set utf8.
				String sql = String.format("create table %1$s (%2$s) character set utf8", tableName, ddl);
				System.out.println(sql);
				statement.execute(sql);
				this.ddl = ddl;
			} catch (SQLException e) {
				e.printStackTrace();
			}
		});
	}

	public void delete() {
		consume(statement -> {
			try {
				statement.execute("delete from " + tableName);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		});
	}


	public void truncate() {
		consume(statement -> {
			try {
				statement.execute("truncate " + tableName);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		});
	}

	public void drop() {
		consume(statement -> {
			try {
				statement.execute("drop table if exists " + tableName);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		});
	}

	public void batchExecutionUpdate(List<String> sqls) {
		consume(statement -> batchExecutionUpdate(sqls, statement));
	}

	private void batchExecutionUpdate(List<String> sqls, Statement statement) {
		// Statements run in list order on one Statement. The first failure is rethrown unchecked,
		// which stops the rest and skips the commit in consume.
		for (String sql : sqls) {
			try {
				statement.executeUpdate(sql);
			} catch (SQLException e) {
				e.printStackTrace();
				throw new RuntimeException(e.getMessage());
			}
		}
	}

	public void batchInsert(List<Map<String,Object>> records){
		consume(statement -> batchInsert(records, statement));
	}

	public void testInsert(List<Map<String,Object>> records){
		consume(statement -> testInsert(records, statement));
	}

	private void testInsert(List<Map<String,Object>> records, Statement statement){
		// Fields are filled only when none were given, so a list passed to the constructor wins
		// over the table's own columns.
		if(fields == null){
			fields = Arrays.asList(schema().split(","));
		}
		int i = 0;
		for(Map<String,Object> record : records){
			// Each field gets one slot: "?" for a present value and null for a missing one, and
			// joining writes null as the SQL literal null. For fields id,name,price and a record
			// without name, this gives values (?,null,?).
			String values = fields.stream()
					.map(field -> {
						Object value = record.get(field);
						return value == null ? null : "?";
					})
					.collect(Collectors.joining(","));
			try (PreparedStatement insert = bind(statement.getConnection().prepareStatement(String.format("insert into %1$s values (%2$s)", tableName, values)), record)) {
				// Prints a running count of attempted records; a failing record is printed as SQL
				// and skipped, and the loop goes on.
				System.out.println(i++);
				insert.executeUpdate();
			} catch (SQLException e) {
				System.out.println(String.format("insert into %1$s values (%2$s)", tableName, values));
				e.printStackTrace();
			}
		}


	}

	public void insert(Map<String, Object> record) {
		consume(statement -> insert(record, statement));
	}

	private void insert(Map<String, Object> record, Statement statement) {
		if(fields == null){
			fields = Arrays.asList(schema().split(","));
		}
		// createInsertValues builds the same slot list as testInsert, so the statement always has
		// one value per entry in fields.
		String values = String.join(",", createInsertValues(record, fields));
        String sql = String.format("insert into %1$s values (%2$s)", tableName, values);

        // Preparing on the Statement's own connection puts the insert inside the transaction
        // consume opened.
        try (PreparedStatement insert = bind(statement.getConnection().prepareStatement(sql), record)) {
			insert.executeUpdate();
		} catch (SQLException e) {
		    System.out.println(sql);
			e.printStackTrace();
		}
	}

    private void batchInsert(List<Map<String,Object>> records, Statement statement){
		// Unlike insert, this always reloads the columns from the table, replacing any list given
		// to the constructor.
		fields = Arrays.asList(schema().split(","));
		for(Map<String,Object> record : records){
			String values = fields.stream()
					.map(field -> {
						Object value = record.get(field);
						if(value == null){
							return null;
						}
						return "?";
					})
					.collect(Collectors.joining(","));

			try (PreparedStatement insert = bind(statement.getConnection().prepareStatement(String.format("insert into %1$s values (%2$s)", tableName, values)), record)) {
				insert.executeUpdate();
			} catch (SQLException e) {
				System.out.println(String.format("insert into %1$s values (%2$s)", tableName, values));
				e.printStackTrace();
				// The first failing record ends the loop and, through consume, skips the commit
				// for every record this call inserted.
				throw new RuntimeException(e.getMessage());
			}
		}
		try {
			statement.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	private List<String> createInsertValues(Map<String, Object> record, List<String> fields) {
		return fields.stream()
				.map(field -> {
					Object value = record.get(field);
					if(value == null){
						return null;
					}
					return "?";
				}).collect(Collectors.toList());
	}

	// binds the record's non-null values, in the order of the fields, to the statement's parameters
	private PreparedStatement bind(PreparedStatement statement, Map<String, Object> record) throws SQLException {
		// The parameter index grows only for non-null values, matching the ? slots. In the example
		// above, id binds to 1 and price to 2, while name gets no parameter. Every value is bound
		// as its toString text.
		int i = 0;
		for (String field : fields) {
			if (record.get(field) != null) {
				statement.setString(++i, record.get(field).toString());
			}
		}
		return statement;
	}

	public String schema() {
		return (String) product(this::schema);
	}

	private String schema(Statement statement) {
		try {
			// The column metadata is what is wanted here, so limit 1 keeps the read to at most one
			// row.
			ResultSet resultSet = statement.executeQuery("select * from " + tableName + " limit 1");
			ResultSetMetaData metaData = resultSet.getMetaData();
			int count = metaData.getColumnCount();

			// JDBC column indexes start at 1. A failed name lookup leaves an empty name in its
			// place, and a failed query makes the whole result "".
			return IntStream.rangeClosed(1, count)
					.mapToObj(i->{
						try {
							return metaData.getColumnName(i);
						} catch (SQLException e1) {
							e1.printStackTrace();
						}
						return "";
					}).collect(Collectors.joining(","));
		} catch (SQLException e) {
			e.printStackTrace();
			return "";
		}
	}

    public List<Map<String, Object>> query(String[] fields, String condition) {
        return (List<Map<String, Object>>) product(statement -> query(fields, condition, statement));
    }

    public List<Map<String, Object>> query(String[] fields) {
		return (List<Map<String, Object>>) product(statement -> query(fields, null, statement));
	}

	public List<Map<String, Object>> query(String condition) {
		// schema() opens its own connection, separate from the one product holds for the select.
		return (List<Map<String, Object>>) product(statement -> query(schema().split(","), condition, statement));
	}

	public List<Map<String, Object>> queryAll() {
		// An empty condition adds no where clause, so this selects every column of every row.
		return query("");
	}

	private List<Map<String, Object>> query(String[] fields, String condition, Statement statement) {
		List<Map<String, Object>> result = new ArrayList<>();
		try {
			// The condition is appended verbatim after where, e.g. "price > 100" gives select ...
			// from t where price > 100.
			ResultSet resultSet = statement.executeQuery("select " + String.join(",", fields)
					+ " from " + tableName
					+ ((condition == null || condition.isEmpty())? "" : " where " + condition));
			// A query with no rows returns null rather than an empty list.
			if (!resultSet.next()) {
				return null;
			}
			do {
				// Each requested field is read by label. A null column value is stored as "", so
				// maps never hold null. A repeated field name keeps its first value, and
				// LinkedHashMap preserves the requested order.
				Map<String, Object> info = Arrays.stream(fields)
						.map(s -> {
							try {
								return new Object[]{s, resultSet.getObject(s)};
							} catch (SQLException e1) {
								e1.printStackTrace();
							}
							return new Object[]{s, null};
						})
						.collect(Collectors.toMap(
								o -> o[0].toString(),
								o -> o[1] == null ? "" : o[1],
								(v1, v2) -> v1,
								LinkedHashMap::new
						));
				result.add(info);
			} while (resultSet.next());
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
		return result;
	}


    public static void main(String[] args) throws ClassNotFoundException, SQLException {
		// Connection URL, user and password come from system properties, with fallbacks if unset;
		// the run only prints whether cars_info exists.
		UntypedDAO dao = new UntypedDAO("cars_info", new DefaultConnector("com.mysql.jdbc.Driver",
			System.getProperty("db.url", "jdbc:mysql://203.0.113.10:3306/used_car?characterEncoding=utf8&autoReconnect=true"), System.getProperty("db.user", "root"), System.getProperty("db.password", "PASSWORD_PLACEHOLDER")));
		
		System.out.println(dao.exists());
		
	}

}
