/*
 * Covers file-name checks, name filters, a size-limited FilePrintStream that can archive, a writer
 * that copies to several writers, folder copying, log tailing, and the MsgMgr, Geo and
 * WSWebController setup that reads properties files. Several of these keep static state
 * (FilePrintStream.arch, MsgMgr's home and language, Geo.url), so the tests put back what they
 * change in finally blocks.
 */
package tools.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Hashtable;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;

import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ws.util.WSWebController;

import tools.io.AllFileNameFilter;
import tools.io.ArrayPrintWriter;
import tools.io.ExtensionFileNameFilter;
import tools.io.FilePrintStream;
import tools.io.WildCardFileNameFilter;

public class FilesAndLogsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()));
	}

	@Test
	public void fileNamesAndFilters() throws Exception {
		assertTrue(FileName.isValid("report-2024.txt"));
		// Rejected: parent or current folder prefixes, shell characters, a leading dot, the empty
		// string and null.
		for (String bad : new String[] { "../etc", "./x", "a;rm", "a|b", ".hidden", "", null })
			assertFalse(bad, FileName.isValid(bad));
		assertEquals("etcpasswd", FileName.makeValid("../etc/passwd".replace("/", "")));
		assertEquals("x", FileName.makeValid("./x"));
		assertEquals("hidden", FileName.makeValid(".hidden"));
		assertEquals("ab", FileName.makeValid("a;|b"));
		// Dots and asterisks alone reduce to the empty string.
		assertEquals("", FileName.makeValid(".*.*."));
		File d = tmp.getRoot();
		for (String n : new String[] { "log.txt", "log.txt1", "data.csv" })
			new File(d, n).createNewFile();
		assertEquals(3, d.list(new AllFileNameFilter()).length);
		assertEquals(Arrays.asList("data.csv"), Arrays.asList(d.list(new ExtensionFileNameFilter(".csv"))));
		// The wildcard filter matches both log files and leaves data.csv out.
		String[] logs = d.list(new WildCardFileNameFilter("log"));
		Arrays.sort(logs);
		assertEquals(Arrays.asList("log.txt", "log.txt1"), Arrays.asList(logs));
	}

	@Test
	public void printStreamsAndWriters() throws Exception {
		// A bare name: the file is in the working folder.
		File f = new File("out.log");
		// Limit of 10 bytes; writes are buffered until flush, so the file is still empty after
		// print.
		FilePrintStream p = new FilePrintStream(f.getPath(), 10);
		try {
			// 12 characters pass the limit of 10, yet one flush writes them all; the limit takes
			// effect on a later flush.
			p.print("0123456789AB");
			assertEquals("", read(f));
			p.flush();
			assertEquals("0123456789AB", read(f));
			// With arch on, the next flush moves the oversized file to out.log1 and starts a new
			// file holding C.
			FilePrintStream.arch = true;
			try {
				p.print("C");
				p.flush();
			} finally {
				FilePrintStream.arch = false;
			}
			assertEquals("C", read(f));
			assertEquals("0123456789AB", read(new File("out.log1")));
			assertFalse(new File("out.log2").exists());
			// println ends the line with \r\n.
			p.println("new");
			p.flush();
			assertEquals("Cnew\r\n", read(f));
			// The file grows to 16 bytes; with arch off, the next flush starts over with D and
			// leaves no out.log2.
			p.print("0123456789");
			p.flush();
			p.print("D");
			p.flush();
			assertEquals("D", read(f));
			assertFalse(new File("out.log2").exists());
		} finally {
			p.close();
			f.delete();
			new File("out.log1").delete();
		}

		StringWriter a = new StringWriter();
		StringWriter b = new StringWriter();
		// Each print and write goes to the first writer and to every added one.
		ArrayPrintWriter w = new ArrayPrintWriter(a);
		w.addWriter(new PrintWriter(b));
		w.print("x");
		w.print(1);
		w.println(true);
		w.write("y");
		w.flush();
		assertEquals("x1true" + System.lineSeparator() + "y", a.toString());
		assertEquals(a.toString(), b.toString());
	}

	/**
	 * Run in a separate JVM that prints without flushing or closing and then exits.
	 */
	public static class Exit {
		public static void main(String[] a) throws Exception {
			new FilePrintStream(a[0]).print("still buffered");
		}
	}

	@Test
	public void bufferedTextIsWrittenAtExit() throws Exception {
		File f = new File(tmp.getRoot(), "exit.log");
		// Starts the same java binary with the same class path and shared I/O; exit code 0 and the
		// text in the file show that the buffer is written at shutdown.
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), Exit.class.getName(), f.getPath()).inheritIO().start();
		assertEquals(0, p.waitFor());
		assertEquals("still buffered", read(f));
	}

	@Test
	public void folderCopy() throws Exception {
		// Folder names with spaces check that copy handles such paths.
		File from = tmp.newFolder("a b");
		File to = tmp.newFolder("c d");
		Files.write(new File(from, "x.txt").toPath(), "x".getBytes());
		new LCP().copy(from.getPath(), to.getPath());
		assertEquals("x", read(new File(to, "x.txt")));
	}

	@Test
	public void logChanges() throws Exception {
		File f = new File(tmp.getRoot(), "app.log");
		Files.write(f.toPath(), "0123456789".getBytes());
		LogReader r = new LogReader(f.getPath());
		// mvl caps the first read, so of 10 bytes only the last 4, 6789, come back; later calls
		// return only the bytes appended since.
		r.mvl = 4;
		assertEquals("6789", r.getChange());
		assertEquals("", r.getChange());
		FileOutputStream out = new FileOutputStream(f, true);
		out.write("new".getBytes());
		out.close();
		assertEquals("new", r.getChange());
		// The total is 10 + 3 = 13.
		assertEquals(13, r.getTotalSize());
	}

	@Test
	public void messagesAndCountries() throws Exception {
		File lm = tmp.newFolder("languagemgr");
		// The \n in the file is a properties escape, read back as a real newline.
		Files.write(new File(lm, "english.properties").toPath(), "hi=Hello\\nWorld\n".getBytes());
		Files.write(new File(lm, "french.properties").toPath(), "hi=Bonjour\n".getBytes());
		MsgMgr.setHome(tmp.getRoot().getPath() + "/");
		try {
			assertEquals("Hello\nWorld", MsgMgr.get("hi"));
			MsgMgr.setLanguage("french");
			assertEquals("Bonjour", MsgMgr.get("hi"));
		} finally {
			MsgMgr.setLanguage("english");
		}
		// An unknown language gives an empty table.
		assertEquals(new Hashtable(), MsgMgr.getList("klingon"));

		// Geo.url is pointed at countries.properties from the class path and restored afterwards.
		String countries = new File(getClass().getResource("/countries.properties").toURI()).getPath();
		String old = Geo.url;
		Geo.url = countries;
		try {
			assertEquals("United States", Geo.get("US"));
		} finally {
			Geo.url = old;
		}
		ServletContext ctx = mock(ServletContext.class);
		when(ctx.getRealPath("/WEB-INF/classes/countries.properties")).thenReturn(countries);
		when(ctx.getRealPath("/WEB-INF/ws/wswebmgr.list")).thenReturn(new File(tmp.getRoot(), "mgr.list").getPath());
		ServletConfig config = mock(ServletConfig.class);
		when(config.getServletContext()).thenReturn(ctx);
		// init resolves countries.properties and the manager list through getRealPath; afterwards
		// Geo holds the 67 country names from that file.
		new WSWebController().init(config);
		assertEquals(67, Geo.getCountryNames().size());
		assertTrue(Geo.getCountryNames().contains("Canada"));
	}
}
