package tools.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Stream copies; none of them closes a stream, the callers do.
 */
public class StreamUtil {
	/**
	 * Milliseconds that writeTimeout waits for the next byte.
	 */
	public static long timeout = 60000;

	/**
	 * Copies until the input ends.
	 */
	public static void copy(InputStream in, OutputStream out) throws IOException {
		write(in, out, -1);
	}

	public static void write(InputStream in, OutputStream out) throws IOException {
		copy(in, out);
	}

	/**
	 * Copies n bytes, fewer if the input ends first; a negative n copies until the input ends.
	 */
	public static void write(InputStream in, OutputStream out, long n) throws IOException {
		byte[] b = new byte[8192];
		while (n != 0) {
			// Reads at most a buffer's worth or what remains of n. For n = 10000 that is 8192,
			// then 1808.
			int r = in.read(b, 0, (int) (n < 0 ? b.length : Math.min(n, b.length)));
			// The end of input stops the copy even before n bytes are copied.
			if (r < 0)
				break;
			out.write(b, 0, r);
			// Only a positive n counts down. A negative n stays negative until the input ends.
			if (n > 0)
				n -= r;
		}
	}

	/**
	 * As write(in, out, n), but fails when no byte comes for timeout milliseconds.
	 */
	public static void writeTimeout(final InputStream in, OutputStream out, long n) throws IOException {
		final byte[] b = new byte[8192];
		// A new thread for each call, so a read that hangs can be left behind.
		ExecutorService ex = Executors.newSingleThreadExecutor();
		try {
			while (n != 0) {
				final int len = (int) (n < 0 ? b.length : Math.min(n, b.length));
				// One read per task, and each read waits at most timeout milliseconds.
				Future<Integer> f = ex.submit(() -> in.read(b, 0, len));
				int r;
				try {
					r = f.get(timeout, TimeUnit.MILLISECONDS);
				} catch (TimeoutException e) {
					throw new IOException("StreamUtil.writeTimeout no data for " + timeout + " ms");
				} catch (Exception e) {
					// The read's own failure is the cause of the ExecutionException.
					throw new IOException("StreamUtil.writeTimeout " + e.getCause());
				}
				if (r < 0)
					break;
				out.write(b, 0, r);
				if (n > 0)
					n -= r;
			}
		} finally {
			// shutdownNow interrupts a read that is still running, though a blocked stream read
			// may not react to it.
			ex.shutdownNow();
		}
	}
}
