/*
 * Tests database and settings lookup against one test DataSource bound under four names. bind runs
 * once before the tests: it binds the names, runs ws_config.sql and inserts seven ws_config rows.
 * The tests ask DBMgr and DBConMgr for working queries and connections by default, short and
 * property-given names, and ask PropertyMgr for values by domain and module.
 */
package com.ws.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.sql.DataSource;

import org.junit.BeforeClass;
import org.junit.Test;

import tools.util.DBConMgr;
import tools.util.SPQueryAndUpdate;
import tools.util.TestNaming;

public class DataSourceAndPropertiesTest {
	@BeforeClass
	public static void bind() throws Exception {
		DataSource ds = TestNaming.dataSource();
		TestNaming.bind("java:comp/env/jdbc/ws", ds);
		TestNaming.bind("java:comp/env/jdbc/MY_DB_CONNECTION", ds);
		TestNaming.bind("java:comp/env/jdbc/reports", ds);
		TestNaming.bind("jdbc/bare", ds);
		SPQueryAndUpdate spq = DBMgr.getQueryAndUpdate();
		try {
			// The inserts below fill the ws_config table, so the script runs first.
			spq.executeScript(DataSourceAndPropertiesTest.class.getResource("/ws_config.sql").getPath(), false, true);
			// Columns are config_id, config_value, module, domain; id a has five rows that differ
			// only by module and domain, which settingsByDomainAndModule tells apart.
			String[][] rows = { { "a", "1", "default", "shop" }, { "flag", "true", "default", "shop" },
					{ "list", "x, y", "default", "shop" }, { "a", "0", "default", "" },
					{ "a", "m1-shop", "m1", "shop2" }, { "a", "m1-any", "m1", "" }, { "a", "none", "", "" } };
			for (String[] r : rows) {
				spq.setTemplate("insert into ws_config (config_id, config_value, module, domain) values (?,?,?,?)");
				for (String v : r)
					spq.addVariable(v);
				spq.execute();
			}
		} finally {
			spq.close();
		}
	}

	/**
	 * Runs "select 1" and expects exactly one row; the query object is closed whether or not it
	 * works.
	 */
	boolean works(SPQueryAndUpdate spq) throws Exception {
		try {
			spq.setTemplate("select 1");
			return spq.toVector().size() == 1;
		} finally {
			spq.close();
		}
	}

	@Test
	public void everyLookupPath() throws Exception {
		assertTrue(works(DBMgr.getQueryAndUpdate()));
		assertTrue(works(DBMgr.getQueryAndUpdate("reports")));
		assertTrue(works(DBMgr.getQueryAndUpdate("bare")));
		assertTrue(works(DBConMgr.getQueryAndUpdate()));
		assertTrue(works(DBConMgr.getQueryAndUpdate("reports")));
		assertTrue(works(DBConMgr.getQueryAndUpdate("bare")));
		// Both properties name the jdbc/bare binding; they are cleared in finally so later tests
		// run without them.
		System.setProperty("WS_DATASOURCE", "jdbc/bare");
		System.setProperty("MY_DB_CONNECTION", "jdbc/bare");
		try {
			assertFalse(DBMgr.getConnection().isClosed());
			assertFalse(DBConMgr.getConnection().isClosed());
		} finally {
			System.clearProperty("WS_DATASOURCE");
			System.clearProperty("MY_DB_CONNECTION");
		}
	}

	@Test
	public void settingsByDomainAndModule() throws Exception {
		// With the default module, shop matches its own row (1), while nobody and shop2 are
		// expected to get the empty-domain row (0). With m1, shop2 gets m1-shop and shop3 the
		// empty-domain m1-any. m2 has no rows, so shop4 gets none from the row with empty module
		// and domain, and flag reads false.
		assertEquals("1", PropertyMgr.getProperty("shop", "a"));
		assertTrue(PropertyMgr.getBoolean("shop", "flag"));
		// The stored "x, y" is expected back as the trimmed items x and y.
		assertEquals(Arrays.asList("x", "y"), PropertyMgr.getVector("shop", "list"));
		assertEquals("0", PropertyMgr.getProperty("nobody", "a"));
		assertEquals("0", PropertyMgr.getProperty("shop2", "a"));
		assertEquals("m1-shop", PropertyMgr.getProperty("shop2", "a", "m1"));
		assertEquals("m1-any", PropertyMgr.getProperty("shop3", "a", "m1"));
		assertEquals("none", PropertyMgr.getProperty("shop4", "a", "m2"));
		assertFalse(PropertyMgr.getBoolean("shop4", "flag", "m2"));
	}

	@Test
	public void settingsComeFromTheCache() throws Exception {
		assertEquals("0", PropertyMgr.getProperty("cached", "a"));
		assertEquals("0", PropertyMgr.getProperty("cached", "a", "default"));
		// The first two lookups load domain cached; the new row inserted here must not show, so
		// both later lookups still expect 0.
		SPQueryAndUpdate spq = DBMgr.getQueryAndUpdate();
		try {
			spq.setTemplate("insert into ws_config (config_id, config_value, module, domain) values ('a', 'new', 'default', 'cached')");
			spq.execute();
		} finally {
			spq.close();
		}
		assertEquals("0", PropertyMgr.getProperty("cached", "a"));
		assertEquals("0", PropertyMgr.getProperty("cached", "a", "default"));
	}
}
