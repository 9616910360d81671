package tools.util;

import java.lang.reflect.Proxy;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.spi.InitialContextFactory;
import javax.sql.DataSource;

import org.mariadb.jdbc.MariaDbDataSource;

/**
 * The host's part in the tests: the smallest JNDI provider, whose context looks names up in a
 * table that the test fills, and the MariaDB data source on this machine.
 */
public class TestNaming implements InitialContextFactory {
	/**
	 * Static, so every factory instance and every test sees the same names.
	 */
	static Hashtable bound = new Hashtable();

	public static void bind(String name, Object o) {
		// Setting the factory property makes any new InitialContext use this class.
		System.setProperty(Context.INITIAL_CONTEXT_FACTORY, TestNaming.class.getName());
		bound.put(name, o);
	}

	public static DataSource dataSource() throws Exception {
		return new MariaDbDataSource("jdbc:mariadb://127.0.0.1:3306/test?user=root");
	}

	public Context getInitialContext(Hashtable env) {
		return (Context) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { Context.class },
				(p, m, a) -> {
					// close does nothing, so callers that close the context don't fail.
					if (m.getName().equals("close"))
						return null;
					if (m.getName().equals("lookup") && bound.containsKey(a[0].toString()))
						return bound.get(a[0].toString());
					// Any other call, or a name not bound, throws. a is null for calls with no
					// arguments.
					throw new NameNotFoundException(a == null ? m.getName() : a[0].toString());
				});
	}
}
