/*
 * Exercises date formatting and arithmetic in DateUtil and HttpDate, FileResourceMgr's per-path
 * record of length, date and ETag, and HTMLGenerator's buffered fragment building. Dates are built
 * in the default time zone, so the expected web date takes the zone from Date.toString rather than
 * fixing it.
 */
package tools.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Date;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DatesAndHtmlTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The month is 1-based here and turned into Calendar's 0-based month; clear() zeroes the
	 * milliseconds, so the days-ago differences below come out exact.
	 */
	static Date date(int y, int m, int d, int h, int mi, int s) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(y, m - 1, d, h, mi, s);
		return c.getTime();
	}

	@Test
	public void dates() throws Exception {
		Date d = date(2003, 6, 4, 2, 1, 49);
		// The tokens as these assertions read them: YYYY, MM, DD, hh24, mi and ss for the numbers,
		// Dwk for the short weekday and Mmm for the short month name.
		assertEquals("2003-06-04 02:01:49 Wed Jun", DateUtil.convertDate(d, "YYYY-MM-DD hh24:mi:ss Dwk Mmm"));
		// Field 4 of Date.toString, for example EDT in Wed Jun 04 02:01:49 EDT 2003, is the zone
		// abbreviation.
		String tz = d.toString().split(" ")[4];
		assertEquals("Wed, 04 Jun 2003 02:01:49 " + tz, DateUtil.convertWebDate(d));
		assertEquals(DateUtil.convertWebDate(d), new HttpDate(d.getTime()).toString());
		assertEquals("Jan", DateUtil.getNextMonth("Dec"));
		assertEquals("Apr", DateUtil.getNextMonth("Mar"));
		// Dec rolls the year forward, so 2003 gives 2004, while Nov keeps 2003; the year can be
		// passed as a String or an int.
		assertEquals(2004, DateUtil.getNextYear("2003", "Dec"));
		assertEquals(2003, DateUtil.getNextYear(2003, "Nov"));
		Calendar c = Calendar.getInstance();
		c.setTime(DateUtil.getDate(d.toString()));
		assertEquals(2003, c.get(Calendar.YEAR));
		assertEquals(Calendar.JUNE, c.get(Calendar.MONTH));
		assertEquals(4, c.get(Calendar.DAY_OF_MONTH));
		// An empty string yields null rather than an exception.
		assertNull(DateUtil.getDate(""));
		Date yesterday = new Date(System.currentTimeMillis() - 24L * 3600 * 1000);
		// convertPreviousDate(1, ...) is expected to format the time one 24-hour day before now.
		assertEquals(DateUtil.convertDate(yesterday, "YYYY-MM-DD"), DateUtil.convertPreviousDate(1, "YYYY-MM-DD"));
		long day = 24L * 3600 * 1000;
		// Each days-ago method is expected to subtract a fixed N times 86,400,000 ms; for example,
		// 7 days is 604,800,000 ms.
		assertEquals(d.getTime() - day, DateUtil.get24HoursAgo(d).getTime());
		assertEquals(d.getTime() - 7 * day, DateUtil.get7DaysAgo(d).getTime());
		assertEquals(d.getTime() - 30 * day, DateUtil.get30DaysAgo(d).getTime());
		assertEquals(d.getTime() - 365 * day, DateUtil.get365DaysAgo(d).getTime());
		String al = DateUtil.getAccessLogDate();
		// Access-log form dd/Mon/yyyy:HH:mm:ss followed by the local offset, such as +0200.
		assertTrue(al, al.matches("\\d\\d/[A-Z][a-z]{2}/\\d{4}:\\d\\d:\\d\\d:\\d\\d [+-]\\d{4}$"));
		assertTrue(al, al.endsWith(new java.text.SimpleDateFormat("Z").format(new Date())));
	}

	@Test
	public void fileResources() throws Exception {
		File f = tmp.newFile("r.txt");
		Files.write(f.toPath(), "abc".getBytes());
		// A fixed modification time lets the expected Last-Modified text be computed with
		// HttpDate.
		f.setLastModified(1000000000000L);
		ResourceObj r = FileResourceMgr.getResource(f.getPath());
		assertEquals(3, r.length);
		assertEquals(new HttpDate(1000000000000L).toString(), r.date);
		assertTrue(r.etag, r.etag.matches("\"-?\\d+\""));
		// A second lookup on an unchanged file returns the same object.
		assertSame(r, FileResourceMgr.getResource(f.getPath()));
		assertEquals(new HttpDate(1000000000000L).toString(), r.date);
		// New content and a new modification time make the next lookup give length 6, the new date
		// and a different ETag.
		Files.write(f.toPath(), "abcdef".getBytes());
		f.setLastModified(1100000000000L);
		ResourceObj r2 = FileResourceMgr.getResource(f.getPath());
		assertEquals(6, r2.length);
		assertEquals(new HttpDate(1100000000000L).toString(), r2.date);
		assertNotEquals(r.etag, r2.etag);
		// A path with no file behind it gives null.
		assertNull(FileResourceMgr.getResource(new File(tmp.getRoot(), "none").getPath()));
	}

	@Test
	public void htmlFragments() throws Exception {
		HTMLGenerator g = new HTMLGenerator();
		// Field values are escaped (quote, less-than, ampersand, apostrophe), while addTextTD
		// inserts markup as given; a null value leaves VALUE out.
		g.openTR().addFieldTD("hidden", "id", "a\"b<c").addTextTD("<b>t</b>").closeTR();
		g.addField("TextArea", "note", "x & y").addTextField("name", "O'Neil").addTextField(5, "zip", null);
		assertEquals("<TR><TD><input TYPE=\"hidden\" NAME=\"id\" VALUE=\"a&quot;b&lt;c\"></TD><TD><b>t</b></TD></TR>"
				+ "<TEXTAREA ROWS=10 COLS=45 NOWRAP NAME=\"note\">x &amp; y</TEXTAREA>"
				+ "<input TYPE=\"text\" size=\"20\" NAME=\"name\" VALUE=\"O&#39;Neil\">"
				+ "<input TYPE=\"text\" size=\"5\" NAME=\"zip\">", g.flush());
		// flush returns the buffer and empties it.
		assertEquals("", g.flush());
		String sel = g.addStateSelectionTD("st").addCountrySelection("co").flush();
		assertTrue(sel.startsWith("<TD><select name=\"st\"><option>--</option><option>AA</option>"));
		assertTrue(sel.contains("</select></TD><select name=\"co\"><option value=\"us\">United States"));
		assertTrue(sel.endsWith("<option value=\"other\">[Other]</select>"));
		// addTD wraps what is buffered so far in a td cell.
		assertEquals("<td>x</td>", g.addText("x").addTD().flush());
		assertEquals("<font face=verdana,sans-serif size=1 color=#ff0000>l</font>", HTMLGenerator.color("l", "ff0000"));
	}
}
