/*
 * Tests UntypedDAO against a local MySQL test schema. Each test gets its table from table(), which
 * drops it and recreates it with an int id and a varchar(20) name, then compares the rows read
 * back as the string form of a list of maps. The expectations fix several behaviours: an empty
 * result is null, a null column reads back as an empty value, and a failing batch leaves none of
 * its rows behind.
 */
package com.jallavik.dbaccess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.jallavik.dbaccess.connection.ConnectionProvider;
import com.jallavik.dbaccess.connection.DefaultConnector;
import com.jallavik.dbaccess.util.CsvDBUploader;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class UntypedDAOTest {
    private static final String URL = "jdbc:mysql://127.0.0.1:3306/test";

    private static ConnectionProvider connector() throws ClassNotFoundException {
        // Each call builds a new DefaultConnector, so the DAOs and the raw index query all reach
        // the same test schema.
        return new DefaultConnector("com.mysql.jdbc.Driver", URL, "root", "");
    }

    private static UntypedDAO table(String name, List<String> fields) throws Exception {
        UntypedDAO dao = new UntypedDAO(name, connector(), fields);
        // Dropping before creating gives every test an empty table even if an earlier run left one
        // behind.
        dao.drop();
        dao.createFromDDL("id int, name varchar(20)");
        return dao;
    }

    private static Map<String, Object> row(Object id, String name) {
        Map<String, Object> m = new HashMap<>();
        m.put("id", id);
        m.put("name", name);
        return m;
    }

    @Test
    public void existsDeleteTruncateDrop() throws Exception {
        UntypedDAO dao = table("dao_life", null);
        assertTrue(dao.exists());
        dao.insert(row(1, "a"));
        dao.delete();
        // Both delete and truncate leave no rows, and queryAll is then expected to return null
        // rather than an empty list.
        assertNull(dao.queryAll());
        dao.insert(row(1, "a"));
        dao.truncate();
        assertNull(dao.queryAll());
        dao.drop();
        assertFalse(dao.exists());
    }

    @Test
    public void insertBatchInsertTestInsert() throws Exception {
        UntypedDAO dao = table("dao_insert", Arrays.asList("id", "name"));
        // The expected rows from this call are ids 1 and 2 only, so the row with a non-numeric id
        // is skipped while its neighbours are stored.
        dao.testInsert(Arrays.asList(row(1, "a"), row("x", "not a number"), row(2, "o'b")));
        // A DAO built without a field list inserts a map holding only id, and name comes back
        // empty.
        new UntypedDAO("dao_insert", connector()).testInsert(Arrays.asList(Collections.singletonMap("id", 3)));
        dao.insert(row(4, "d'c"));
        dao.batchInsert(Arrays.asList(row(5, "c'"), row(6, null)));
        // Row 7 is valid, yet the expected result has no id 7, so a failing batchInsert stores
        // none of its rows.
        assertThrows(RuntimeException.class, () -> dao.batchInsert(Arrays.asList(row(7, "e"), row("x", "f"))));
        assertEquals("[{id=1, name=a}, {id=2, name=o'b}, {id=3, name=}, {id=4, name=d'c}, {id=5, name=c'}, {id=6, name=}]",
                dao.queryAll().toString());
        // Rows 3 and 6 are the only ones with a SQL null name; row 6 got it from a null map value.
        assertEquals("[{id=3}, {id=6}]", dao.query(new String[]{"id"}, "name is null").toString());
    }

    @Test
    public void csvUpload() throws Exception {
        UntypedDAO dao = table("dao_csv", null);
        // Only two field names are given, and the extra third value on the second line is expected
        // to be ignored.
        new CsvDBUploader().upload(dao, new String[]{"id", "name"}, Arrays.asList("1,a", "2,b,extra"));
        assertEquals("[{id=1, name=a}, {id=2, name=b}]", dao.queryAll().toString());
    }

    @Test
    public void schemaAndQueries() throws Exception {
        UntypedDAO dao = table("dao_query", null);
        // Column names come back comma separated, in table order, without spaces.
        assertEquals("id,name", dao.schema());
        dao.batchExecutionUpdate(Arrays.asList("insert into dao_query values (1, 'a')",
                "insert into dao_query values (2, 'b')", "update dao_query set name = 'c' where id = 2"));
        // The first statement is valid, but the later query finds no id 3, so the whole failing
        // batch is undone.
        assertThrows(RuntimeException.class, () -> dao.batchExecutionUpdate(Arrays.asList(
                "insert into dao_query values (3, 'd')", "insert into dao_query values ('x', 'e')")));
        assertEquals("[{id=2, name=c}]", dao.query("id > 1").toString());
        assertEquals("[{name=a}, {name=c}]", dao.query(new String[]{"name"}).toString());
        // The keys follow the requested column order, not the table order.
        assertEquals("[{name=a, id=1}]", dao.query(new String[]{"name", "id"}, "id = 1").toString());
        // A filter that matches nothing gives null, the same as an empty table.
        assertNull(dao.query("id > 2"));
    }

    @Test
    public void indexes() throws Exception {
        UntypedDAO dao = table("dao_index", null);
        dao.createUniqueIndex("id");
        dao.createNormalIndex("name");
        dao.insert(row(1, "a"));
        // The unique index on id keeps this duplicate out without the insert throwing, so only the
        // first row remains.
        dao.insert(row(1, "b"));
        assertEquals("[{id=1, name=a}]", dao.queryAll().toString());
        try (Connection c = connector().getConnection();
             ResultSet rs = c.createStatement().executeQuery("show index from dao_index where column_name = 'name'")) {
            assertTrue(rs.next());
            assertEquals(1, rs.getInt("Non_unique"));
        }
    }

    @Test
    public void mainTellsWhetherCarsInfoExists() throws Exception {
        UntypedDAO cars = new UntypedDAO("cars_info", connector());
        cars.drop();
        // main receives no arguments, so the connection settings are supplied as the db.url,
        // db.user and db.password system properties.
        System.setProperty("db.url", URL);
        System.setProperty("db.user", "root");
        System.setProperty("db.password", "");
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // The capturing stream autoflushes, so the comparison sees everything printed by main and
        // createFromDDL.
        System.setOut(new PrintStream(printed, true));
        try {
            UntypedDAO.main(new String[0]);
            cars.createFromDDL("id int");
            UntypedDAO.main(new String[0]);
        } finally {
            // System.out is restored before the cleanup drop, so anything the drop prints stays
            // out of the compared text.
            System.setOut(out);
            cars.drop();
        }
        // The middle line is the statement that createFromDDL prints, with the utf8 character set
        // appended to the given columns.
        assertEquals("false\ncreate table cars_info (id int) character set utf8\ntrue\n", printed.toString());
    }
}
