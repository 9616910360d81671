/*
 * Checks that translate prints one key=value line, with the value prefixed by the bracketed
 * language tag, for each source key the target lacks; keys already in the target, like yes, are
 * skipped. Output order is not fixed, so the lines are sorted before comparing.
 */
package tools.util;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LanguageTranslatorTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void printsTheKeysThatTheTargetLacks() throws Exception {
		File src = tmp.newFile("en.properties");
		File targ = tmp.newFile("fr.properties");
		Files.write(src.toPath(), "hello=Hello\nbye=Good bye\nyes=Yes\n".getBytes());
		Files.write(targ.toPath(), "yes=Oui\n".getBytes());
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			LanguageTranslator.translate(src.getPath(), targ.getPath(), "fr", 0);
		} finally {
			System.setOut(old);
		}
		String[] lines = out.toString().trim().split("\r?\n");
		Arrays.sort(lines);
		assertEquals(Arrays.asList("bye=[fr] Good bye", "hello=[fr] Hello"), Arrays.asList(lines));
	}
}
