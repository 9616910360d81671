/*
 * Tests SPQueryAndUpdate against the MariaDB test database from TestNaming, with a new connection
 * opened before each test and closed after it. Tests build tables by running script files and bind
 * typed variables to a template. They then read results in each shape the class offers: hashes,
 * row lists, vectors and SQL export. The last test checks SQLNameValuePairs, whose put, remove and
 * clear reach the table.
 */
package tools.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.sql.Connection;
import java.util.Arrays;
import java.util.Date;
import java.util.Vector;

import javax.sql.DataSource;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SPQueryAndUpdateTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	DataSource ds;
	SPQueryAndUpdate spq;

	@Before
	public void open() throws Exception {
		ds = TestNaming.dataSource();
		spq = new SPQueryAndUpdate(ds.getConnection());
	}

	@After
	public void close() {
		spq.close();
	}

	String script(String text) throws Exception {
		File f = tmp.newFile();
		Files.write(f.toPath(), text.getBytes());
		return f.getPath();
	}

	@Test
	public void scriptBindingAndResults() throws Exception {
		// The script has comment lines of both kinds and statements spread over several lines. The
		// NG_TM_SC in the value comes back as a semicolon, as the toHash check shows.
		spq.executeScript(script("-- a comment\n# another\ncreate table spq_t (\n name varchar(50),\n"
				+ " n int, l bigint, d double, b boolean, t datetime, bin blob);\n"
				+ "insert into\nspq_t (name, n) values ('x NG_TM_SC y', 7);\n"), false, true);
		// Variables bind to the placeholders in the order they are added, one per Java type:
		// String, int, long, double, boolean, Date and byte array.
		spq.setTemplate("insert into spq_t values (?,?,?,?,?,?,?)");
		Date now = new Date(1700000000000L);
		spq.addVariable("a");
		spq.addVariable(1);
		spq.addVariable(5000000000L);
		spq.addVariable(2.5);
		spq.addVariable(true);
		spq.addVariable(now);
		spq.addVariable(new byte[] { 1, 2, 3 });
		spq.execute();

		spq.setTemplate("select name, n from spq_t order by n");
		// toHash maps the first column to the second as strings, one entry per row.
		NameValuePairs h = spq.toHash();
		assertEquals("1", h.get("a"));
		assertEquals("7", h.get("x ; y"));
		spq.setTemplate("select * from spq_t where name = ?");
		spq.addVariable("a");
		NameValuePairs row = spq.getHash();
		assertEquals("5000000000", row.get("L"));
		assertEquals("2.5", row.get("D"));
		spq.setTemplate("select name, l, t, bin from spq_t where name = 'a'");
		// listHashObj keeps column values as objects, so the datetime returns a Date and the blob
		// its bytes, where getHash gives strings.
		NameValuePairs obj = (NameValuePairs) spq.listHashObj().firstElement();
		assertEquals(now.getTime(), ((Date) obj.get("T")).getTime());
		assertTrue(Arrays.equals(new byte[] { 1, 2, 3 }, (byte[]) obj.get("bin")));
		spq.setTemplate("select name, b from spq_t order by n");
		Vector lh = spq.listHash();
		assertEquals(2, lh.size());
		assertEquals("1", ((NameValuePairs) lh.elementAt(0)).get("b"));
		spq.setTemplate("select name, n from spq_t order by n");
		// listResults puts the column names first, so the second data row is at index 2, with its
		// values in their own types.
		Vector lr = spq.listResults();
		assertEquals(Arrays.asList("name", "n"), lr.elementAt(0));
		assertEquals(Arrays.asList("x ; y", 7), lr.elementAt(2));
		spq.setTemplate("select n from spq_t order by n");
		assertEquals(Arrays.asList(1, 7), spq.toVector());
		spq.setTemplate("select 'k', name from spq_t order by n");
		// Every row has the constant k as its key, so getValues gathers both names in row order.
		assertEquals(Arrays.asList("a", "x ; y"), spq.toMultiHash().getValues("k"));
	}

	@Test
	public void exportInsertAndRows() throws Exception {
		spq.executeScript(script("create table spq_e (name varchar(50), v varchar(50));\n"), false, true);
		NameValuePairs nvp = new NameValuePairs();
		nvp.put("name", "O'Brien");
		nvp.put("v", "1");
		spq.insertData(nvp, "spq_e");
		// Each string row is split on commas and trimmed. b, with one field, adds no row, and the
		// third field of c is dropped, as the export below shows.
		Vector rows = new Vector(Arrays.asList("a, 2", "b", "c,3,extra"));
		assertFalse(spq.executeData(rows, "insert into spq_e values (?,?)"));
		assertFalse(spq.executeData(new Vector(Arrays.asList("d,4", 5)), "insert into spq_e values (?,?)"));
		assertFalse(spq.executeData(new Vector(Arrays.asList(5)), "insert into spq_e values (?,?)", new Vector(Arrays.asList("x"))));
		spq.setTemplate("insert into spq_e (name) values ('z')");
		spq.execute();
		StringWriter w = new StringWriter();
		spq.setPrintWriter(new PrintWriter(w, true));
		spq.exportDB();
		// The export doubles the quote in O'Brien and writes null for the unset column. The rows
		// given as the number 5 add nothing.
		assertTrue(w.toString(), w.toString().replace("\r\n", "\n").contains("INSERT INTO spq_e VALUES ('O''Brien','1');\n"
				+ "INSERT INTO spq_e VALUES ('a','2');\nINSERT INTO spq_e VALUES ('c','3');\nINSERT INTO spq_e VALUES ('d','4');\n"
				+ "INSERT INTO spq_e VALUES ('z',null);\n"));
		assertEquals("mysql", spq.getDBType());
		assertTrue(Math.abs(spq.getDBTime().getTime() - System.currentTimeMillis()) < 60000);
		Connection c = spq.getConnection();
		spq.close();
		assertTrue(c.isClosed());
	}

	@Test
	public void scriptErrors() throws Exception {
		String create = script("create table spq_s (a int);\n");
		spq.executeScript(create, false, true);
		spq.executeScript(create);
		String bad = script("insert into spq_none values (1);\ninsert into spq_s values (2);\n");
		try {
			spq.executeScript(bad);
			fail("a failing statement must throw");
		} catch (Exception expected) {
			assertTrue(expected.toString().contains("spq_none"));
		}
		// With these flags the script goes on past the failing insert, so the value 2 still lands
		// in spq_s.
		spq.executeScript(bad, true, false);
		spq.setTemplate("select a from spq_s");
		assertEquals(Arrays.asList(2), spq.toVector());
	}

	@Test
	public void tableBackedPairs() throws Exception {
		spq.executeScript(script("create table spq_kv (k varchar(50) primary key, v varchar(50));\n"
				+ "insert into spq_kv values ('a', '1');\ninsert into spq_kv values ('b', '2');\n"), false, true);
		String sql = "select k, v from spq_kv";
		SQLNameValuePairs kv = new SQLNameValuePairs(ds, sql);
		assertEquals("1", kv.get("a"));
		assertEquals(2, kv.size());
		// put and remove write through to spq_kv, so a fresh instance built from the same query
		// matches, and clear empties the table.
		kv.put("c", "3");
		kv.put("a", "9");
		kv.remove("b");
		SQLNameValuePairs again = new SQLNameValuePairs(ds, sql);
		assertEquals(kv, again);
		assertEquals("9", again.get("a"));
		again.clear();
		assertTrue(new SQLNameValuePairs(ds, sql).isEmpty());
	}
}
