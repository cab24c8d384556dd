/*
 * Runs one end-to-end pass over UntypedDAO2 against the database named in /db.properties. It
 * recreates the table, inserts one row and then a list, and updates one row. It then reads the
 * schema and the rows back through new objects built from loaded Properties and through
 * UntypedDAO.
 */
package com.jallavik.dbaccess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.jallavik.dbaccess.connection.PoolConnector;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.junit.Test;

public class UntypedDAO2Test {

    private static Map<String, Object> car(int id, String name, Double price) {
        Map<String, Object> m = new HashMap<>();
        m.put("id", id);
        m.put("name", name);
        m.put("price", price);
        return m;
    }

    @Test
    public void createInsertUpdateQueryFieldsDrop() throws Exception {
        UntypedDAO2 dao = new UntypedDAO2("dao2_cars", new PoolConnector("/db.properties"));
        dao.drop();
        dao.createFromDDL("id int, name varchar(20), price double");
        dao.insert(car(1, "o'volvo", 10.5));
        dao.insert(Arrays.asList(car(2, "saab", 20.0), car(3, "audi", null)));
        dao.update(car(2, "saab's", 25.0), "id = 2");

        Properties props = new Properties();
        props.load(getClass().getResourceAsStream("/db.properties"));
        // This DAO never saw the DDL, and the expected type names are uppercase while the DDL is
        // lowercase, so queryFields must read the types back from the database.
        UntypedDAO2 fresh = new UntypedDAO2("dao2_cars", new PoolConnector(props));
        assertEquals("[(id,INT), (name,VARCHAR), (price,DOUBLE)]", fresh.queryFields().toString());
        fresh.insert(car(4, "fiat", 1.0));

        UntypedDAO reader = new UntypedDAO("dao2_cars", new PoolConnector(props));
        // The expected text shows the apostrophes in o'volvo and saab's stored intact. Row 3's
        // null price reads back as an empty value, yet query("price is null") still finds it as a
        // SQL null.
        assertEquals("[{id=1, name=o'volvo, price=10.5}, {id=2, name=saab's, price=25.0}, "
                + "{id=3, name=audi, price=}, {id=4, name=fiat, price=1.0}]", reader.queryAll().toString());
        assertEquals(1, reader.query("price is null").size());

        // The writer drops the table, and the separate reader must then report it gone.
        dao.drop();
        assertFalse(reader.exists());
    }
}
