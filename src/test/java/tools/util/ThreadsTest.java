/*
 * Tests the thread helpers: a queue manager that runs a limited number of ThreadEx jobs in order,
 * ExecServiceThread running shell scripts, and OpenChecker probing a port. Each job blocks on its
 * own latch, so the queue test decides when each one finishes. It then polls with waitFor until
 * the state follows.
 */
package tools.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ThreadsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Names of jobs in the order exec began, shared by every Job instance.
	 */
	static Vector<String> started = new Vector<String>();

	static class Job extends ThreadEx {
		CountDownLatch go = new CountDownLatch(1);
		boolean fails;

		Job(String n, boolean f) {
			name = n;
			fails = f;
		}

		protected void exec() throws Exception {
			started.add(name);
			go.await();
			if (fails)
				throw new Exception("job failed");
		}
	}

	/**
	 * Polls every 20 ms up to 500 times, about ten seconds, then asserts the condition so that a
	 * timeout fails the test.
	 */
	static void waitFor(BooleanSupplier c) throws Exception {
		for (int ct = 0; ct < 500 && !c.getAsBoolean(); ct++)
			Thread.sleep(20);
		assertTrue(c.getAsBoolean());
	}

	@Test
	public void queueRunsAtMostMaxRInOrder() throws Exception {
		// With these limits the queue takes four jobs in all and runs two at once, and the fifth
		// add throws.
		ThreadGroupMgr g = new ThreadGroupMgr(new ThreadExMgr(2, 2));
		Job[] jobs = { new Job("a", false), new Job("b", true), new Job("c", false), new Job("d", false) };
		for (Job j : jobs)
			g.add(j);
		try {
			g.add(new Job("e", false));
			fail("a full queue must throw");
		} catch (Exception e) {
			assertEquals("ThreadEX Queue FULL", e.getMessage());
		}
		waitFor(() -> started.size() == 2);
		assertTrue(jobs[0].start && jobs[1].start);
		assertEquals(2, g.listUnStarted().size());
		jobs[0].go.countDown();
		waitFor(() -> jobs[0].fin);
		assertFalse(g.isAllFin());
		// When a finishes, the next unstarted job, c, takes its place while d still waits.
		waitFor(() -> started.size() == 3);
		assertEquals("c", started.lastElement());
		assertFalse(jobs[3].start);
		jobs[1].go.countDown();
		waitFor(() -> jobs[1].fin);
		assertTrue(g.isSomeErr());
		assertEquals(Arrays.asList(jobs[1]), g.listErr());
		waitFor(() -> started.size() == 4);
		assertEquals("d", started.lastElement());
		assertFalse(g.isAllFin());
		jobs[2].go.countDown();
		jobs[3].go.countDown();
		waitFor(() -> jobs[2].fin && jobs[3].fin);
		assertTrue(g.isAllFin());
		// The failed job b is left out of the succeeded list, so not all jobs succeeded.
		assertEquals(Arrays.asList(jobs[0], jobs[2], jobs[3]), g.listSucceeded());
		assertFalse(g.isAllSucceeded());
	}

	@Test
	public void scriptsRunInTheirHomeFolder() throws Exception {
		File home = tmp.newFolder("home");
		File out = new File(tmp.getRoot(), "out");
		// The script's output goes to out and relative paths resolve in home. The script file is
		// gone from the script folder afterwards.
		ExecServiceThread t = new ExecServiceThread("echo hello\necho made > made.txt\n", home.getPath(), out.getPath());
		t.start();
		t.join(10000);
		assertTrue(t.fin);
		assertFalse(t.err);
		assertEquals("0", t.execresult);
		assertEquals("hello\n", new String(Files.readAllBytes(out.toPath())));
		assertEquals("made\n", new String(Files.readAllBytes(new File(home, "made.txt").toPath())));
		assertEquals(0, new File(NDemon.getScriptDir()).list().length);

		ExecServiceThread bad = new ExecServiceThread("exit 3\n", home.getPath(), out.getPath());
		bad.start();
		bad.join(10000);
		assertTrue(bad.err);
		assertEquals("3", bad.execresult);

		// kill is called only once np is set, and the killed thread ends both finished and in
		// error.
		ExecServiceThread slow = new ExecServiceThread("sleep 30\n", home.getPath(), out.getPath());
		slow.start();
		waitFor(() -> slow.np != null);
		slow.kill();
		slow.join(10000);
		assertTrue(slow.fin);
		assertTrue(slow.err);
	}

	@Test
	public void openCheckerSeesWhetherAPortListens() throws Exception {
		ServerSocket s = new ServerSocket(0);
		int port = s.getLocalPort();
		OpenChecker open = new OpenChecker("127.0.0.1", port);
		// run is called directly, so the check completes on this thread before err is read.
		open.run();
		assertFalse(open.err);
		s.close();
		OpenChecker closed = new OpenChecker("127.0.0.1", port);
		closed.run();
		assertTrue(closed.err);
	}
}
