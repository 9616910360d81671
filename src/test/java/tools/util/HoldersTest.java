/*
 * Tests small holder types: Timer's named time points, Sort's date-ordered insertion into a
 * Vector, iterators over an index range or an enumeration, String tables that turn missing or
 * blank-null entries into empty strings, a loop counter, trimmed name-value pairs, a stream that
 * deletes its file on close, and DynamicTemplate read from a path or a URL.
 */
package tools.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class HoldersTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void timersAndSorting() throws Exception {
		Timer t = new Timer();
		t.time("start");
		Thread.sleep(30);
		t.time("end");
		String s = t.toString();
		assertTrue(s, s.contains("Points: 2"));
		// The last colon-separated field of the end line is its offset in milliseconds, which must
		// cover the 30 ms sleep.
		String end = s.substring(s.indexOf("end: "));
		long offset = Long.parseLong(end.substring(end.lastIndexOf(":") + 1).trim());
		assertTrue(s, offset >= 30 && offset < 10000);
		t.clear();
		assertTrue(t.toString().contains("Points: 0"));
		// The static form records point p1 under the name job.
		Timer.time("job", "p1");
		assertTrue(Timer.value("job").contains("p1: "));

		Vector v = new Vector();
		Hashtable ref = new Hashtable();
		// Each call inserts by date, newest first, so the dates 2000, 4000, 1000 and 3000 end in
		// the order d, c, b, a.
		Sort.sort(v, new Date(2000), "b", ref);
		Sort.sort(v, new Date(4000), "d", ref);
		Sort.sort(v, new Date(1000), "a", ref);
		Sort.sort(v, new Date(3000), "c", ref);
		assertEquals(Arrays.asList("d", "c", "b", "a"), v);
	}

	@Test
	public void iterators() throws Exception {
		Vector v = new Vector(Arrays.asList("a", "b", "c", "d"));
		// Arguments 1 and 2 select b and c from a, b, c, d.
		IndexIterator i = new IndexIterator(v, 1, 2);
		Vector got = new Vector();
		// next() advances and reports whether an element is there; present() returns the current
		// one without moving.
		while (i.next())
			got.add(i.present());
		assertEquals(Arrays.asList("b", "c"), got);
		got.clear();
		i = new IndexIterator(v.elements());
		while (i.next())
			got.add(i.present());
		assertEquals(v, got);
		MultiIterator m = new MultiIterator(v.elements());
		got.clear();
		while (m.next()) {
			got.add(m.present());
			assertEquals(got.lastElement(), m.present());
		}
		assertEquals(v, got);
	}

	@Test
	public void tables() throws Exception {
		StringHash sh = new StringHash();
		sh.put("a", "1");
		sh.put("n", " null ");
		assertEquals("1", sh.get("a"));
		// The value " null " and a missing key both read as the empty string.
		assertEquals("", sh.get("n"));
		assertEquals("", sh.get("missing"));
		URLEncoderHash u = new URLEncoderHash();
		u.put("q", "a b&c");
		// The value is URL-encoded: the space becomes + and the ampersand becomes %26.
		assertEquals("a+b%26c", u.get("q"));
		assertEquals("", u.get("none"));
		SortedHash so = new SortedHash(3);
		so.put("z", "1");
		so.put("a", "2");
		// Key order comes from the sort list filled by hand, not from insertion or the alphabet.
		so.sort.add("z");
		so.sort.add("a");
		assertEquals(Arrays.asList("z", "a"), Collections.list(so.keys()));
		LoopCounter lc = new LoopCounter();
		for (int ct = 0; ct < 3; ct++)
			lc.l("x");
		assertEquals(3, lc.count);
		// The value is trimmed and + becomes a space; a null value stays null.
		assertEquals("a b", new ObjNameValue(" n ", " a+b ").getTrimmedValue());
		assertEquals("n", new ObjNameValue(" n ", null).name);
		assertNull(new ObjNameValue("n", null).getTrimmedValue());
	}

	@Test
	public void filesThatGoAndTemplates() throws Exception {
		File f = tmp.newFile("t.txt");
		Files.write(f.toPath(), "Hello ${name}".getBytes());
		// Closing the stream deletes the file, so the file is written again for the templates.
		LTDFileInputStream in = new LTDFileInputStream(f);
		assertEquals('H', in.read());
		in.close();
		assertFalse(f.exists());
		Files.write(f.toPath(), "Hello ${name}".getBytes());
		// With no values supplied, ${name} stays as written.
		assertEquals("Hello ${name}", new DynamicTemplate(f.getPath()).toString());
		assertEquals("Hello ${name}", new DynamicTemplate(f.toURI().toURL()).toString());
	}
}
