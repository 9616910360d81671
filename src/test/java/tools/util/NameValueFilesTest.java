/*
 * Tests the file-backed name/value stores and lists against files in a fresh temporary folder.
 * Most tests write input with the helper, load it by path, change it, store it and reload to
 * compare. The crypto and password tests also check that plain text never reaches the file. The
 * last two tests check how the caches shrink.
 */
package tools.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class NameValueFilesTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	File write(String name, String text) throws Exception {
		File f = new File(tmp.getRoot(), name);
		Files.write(f.toPath(), text.getBytes("UTF-8"));
		return f;
	}

	String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), "UTF-8");
	}

	@Test
	public void nameValueFileRoundTrip() throws Exception {
		// Comment and blank lines are skipped, which leaves three pairs. Values are trimmed, so
		// host reads example.org without its trailing space.
		File f = write("a.properties", "# a comment\n\nhost = example.org \non=true\nlist=a, b ,c\n");
		NameValuePairs nvp = new NameValuePairs(f.getPath());
		assertEquals(3, nvp.size());
		assertEquals("example.org", nvp.getString("host"));
		assertTrue(nvp.getBoolean("on"));
		assertFalse(nvp.getBoolean("host"));
		assertEquals(Arrays.asList("a", "b", "c"), nvp.getVector("list"));
		nvp.put("port", "8080");
		nvp.store();
		// The stored file reloads to equal pairs and holds the new pair as port=8080, with no
		// spaces.
		assertEquals(nvp, new NameValuePairs(f));
		assertTrue(read(f).contains("port=8080"));

		try {
			new NameValuePairs(new File(tmp.getRoot(), "missing").getPath());
			fail("a missing file must throw");
		} catch (Exception expected) {
		}
		// With true as the second argument, a missing file is created and the pairs start empty
		// instead of throwing.
		File c = new File(tmp.getRoot(), "created");
		assertEquals(0, new NameValuePairs(c.getPath(), true).size());
		assertTrue(c.exists());
	}

	@Test
	public void fileRules() throws Exception {
		// Only the first = splits a line, so the url keeps its own = and & characters. The line
		// without = is dropped, which leaves two pairs.
		File f = write("r.properties", "url=http://h/?a=1&b=2\nno equals sign\nName=Value\n");
		NameValuePairs nvp = new NameValuePairs(f.getPath());
		assertEquals("http://h/?a=1&b=2", nvp.getString("url"));
		assertEquals(2, nvp.size());

		NameValuePairs ci = new NameValuePairs();
		ci.setCaseSensitive(false);
		ci.put("Content-Length", "3");
		assertEquals("3", ci.get("CONTENT-LENGTH"));
		ci.remove("content-LENGTH");
		assertTrue(ci.isEmpty());
		// nvp keeps the default case sensitivity, so name does not find Name.
		assertNull(nvp.get("name"));

		NameValuePairs other = new NameValuePairs();
		other.put("url", "x");
		other.put("extra", "y");
		// diff keeps the pairs of nvp whose keys other lacks. url is in both despite different
		// values, so only Name=Value remains.
		assertEquals(Collections.singletonMap("Name", "Value"), nvp.diff(other));
		nvp.merge(other);
		assertEquals("x", nvp.getString("url"));
		assertEquals("y", nvp.getString("extra"));
	}

	@Test
	public void multiLineValues() throws Exception {
		// The file holds backslash-r and backslash-n as literal characters, which
		// MultiLineValuePairs turns into a real CR LF.
		File f = write("m.properties", "text=one\\r\\ntwo\n");
		assertEquals("one\r\ntwo", new MultiLineValuePairs(f.getPath()).getString("text"));
	}

	@Test
	public void persistantPairsStoreThemselves() throws Exception {
		File f = write("p.properties", "a=1\nb=2\n");
		// Each put and remove reaches the file with no store call, so a fresh load sees b and c
		// only.
		PersistantValuePairs p = new PersistantValuePairs(f.getPath());
		p.put("c", "3");
		p.remove("a");
		NameValuePairs again = new NameValuePairs(f.getPath());
		assertEquals("3", again.getString("c"));
		assertFalse(again.containsKey("a"));
		assertEquals(2, again.size());
	}

	@Test
	public void xmlPairsRoundTrip() throws Exception {
		File f = new File(tmp.getRoot(), "x.xml");
		Hashtable h = new Hashtable();
		h.put("a", "1");
		new SEXParser().writeToFile(h, f.getPath());
		XMLValuePairs x = new XMLValuePairs(f.getPath());
		assertEquals("1", x.getString("a"));
		x.put("b", "2");
		x.store();
		XMLValuePairs again = new XMLValuePairs(f);
		assertEquals(x, again);
		assertTrue(read(f).contains("<entry key=\"b\">2</entry>"));
		// The restored copy still stores to the same file, since a new load finds c there.
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		new ObjectOutputStream(bo).writeObject(x);
		XMLValuePairs copy = (XMLValuePairs) new ObjectInputStream(new ByteArrayInputStream(bo.toByteArray())).readObject();
		copy.put("c", "3");
		copy.store();
		assertEquals("3", new XMLValuePairs(f).getString("c"));
	}

	@Test
	public void hashCacheEvictsInSortedOrder() throws Exception {
		// After four puts all four remain. The fifth leaves c, d and e, so the two keys first in
		// sorted order, a and b, were evicted, not the two put first, d and a.
		HashCache c = new HashCache(3, 2);
		c.put("d", "4");
		c.put("a", "1");
		c.put("c", "3");
		c.put("b", "2");
		assertEquals(4, c.size());
		c.put("e", "5");
		assertEquals(new java.util.HashSet(Arrays.asList("c", "d", "e")), c.keySet());
	}

	@Test
	public void cryptoPairsWithBuiltInKeyAndPassword() throws Exception {
		File f = write("c1", "");
		CryptoNameValuePairs c = new CryptoNameValuePairs(f.getPath());
		c.put("secret", "plain-text-value");
		c.store();
		assertEquals(c, new CryptoNameValuePairs(f.getPath()));
		assertFalse(read(f).contains("plain-text-value"));

		File g = write("c2", "");
		CryptoNameValuePairs p = new CryptoNameValuePairs(g.getPath(), "pw");
		p.put("secret", "plain-text-value");
		p.put("other", "a longer value that spans several cipher blocks");
		p.store();
		assertEquals(p, new CryptoNameValuePairs(g.getPath(), "pw"));
		assertFalse(read(g).contains("plain-text-value"));
	}

	@Test
	public void cryptoListRoundTrip() throws Exception {
		File f = write("l", "");
		CryptoEZArrayList l = new CryptoEZArrayList(f.getPath());
		l.add("first-element");
		l.add("second");
		OutputStream out = new FileOutputStream(f);
		l.store(out);
		out.close();
		assertEquals(l, new CryptoEZArrayList(f.getPath()));
		assertFalse(read(f).contains("first-element"));
	}

	@Test
	public void passwordHashes() throws Exception {
		File f = write("pw", "");
		// Only a hash is stored. isValid fails both for a wrong password and for a user never
		// added.
		DesPHNameValuePairs d = new DesPHNameValuePairs(f.getPath());
		d.putPasswd("joe", "s3cret");
		d.store();
		assertFalse(read(f).contains("s3cret"));
		DesPHNameValuePairs again = new DesPHNameValuePairs(f.getPath());
		assertTrue(again.isValid("joe", "s3cret"));
		assertFalse(again.isValid("joe", "wrong"));
		assertFalse(again.isValid("ann", "s3cret"));
	}

	@Test
	public void listFileAndListCache() throws Exception {
		// Lines are trimmed and the blank one is dropped. store writes one element per line, each
		// ended by a newline.
		File f = write("list", "one\n two \n\nthree\n");
		EZArrayList l = new EZArrayList(f.getPath());
		assertEquals(Arrays.asList("one", "two", "three"), l);
		l.add("four");
		OutputStream out = new FileOutputStream(f);
		l.store(out);
		out.close();
		assertEquals("one\ntwo\nthree\nfour\n", read(f));

		// All twenty-one adds are kept. The twenty-second leaves sixteen, e6 to e21, so the six
		// oldest go.
		ListCache c = new ListCache();
		for (int ct = 0; ct < 21; ct++)
			c.add("e" + ct);
		assertEquals(21, c.size());
		c.add("e21");
		assertEquals(16, c.size());
		assertEquals("e6", c.firstElement());
		assertEquals("e21", c.lastElement());
	}
}
