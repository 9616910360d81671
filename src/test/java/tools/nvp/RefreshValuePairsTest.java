/*
 * Checks that RefreshValuePairs keeps the values first read from its file after the file changes,
 * and reads the file again once the interval is zero.
 */
package tools.nvp;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RefreshValuePairsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void readsTheFileAgainAfterTheInterval() throws Exception {
		File f = tmp.newFile("r.properties");
		Files.write(f.toPath(), "a=1\n".getBytes());
		RefreshValuePairs r = new RefreshValuePairs(f.getPath());
		Files.write(f.toPath(), "a=2\n".getBytes());
		assertEquals("1", r.getString("a"));
		// With a zero interval the next lookup is expected to see a=2.
		r.setInterval(0);
		assertEquals("2", r.getString("a"));
	}
}
