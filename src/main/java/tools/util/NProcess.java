package tools.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Wraps a Process and passes every call on to it.
 */
public class NProcess extends Process {
	/**
	 * Every Process method below passes straight to this process.
	 */
	Process p = null;

	public NProcess(Process pr) {
		p = pr;
	}

	public OutputStream getOutputStream() {
		return p.getOutputStream();
	}

	public InputStream getInputStream() {
		return p.getInputStream();
	}

	public InputStream getErrorStream() {
		return p.getErrorStream();
	}

	public int waitFor() throws InterruptedException {
		return p.waitFor();
	}

	public boolean waitFor(long t, TimeUnit u) throws InterruptedException {
		return p.waitFor(t, u);
	}

	public int exitValue() {
		return p.exitValue();
	}

	public boolean isAlive() {
		return p.isAlive();
	}

	public void destroy() {
		p.destroy();
	}

	public Process destroyForcibly() {
		return p.destroyForcibly();
	}

	public long pid() {
		return p.pid();
	}

	/**
	 * Writes cmd and a line end to the process's input, then destroys it.
	 */
	public void destroy(String cmd) throws IOException {
		try {
			// cmd reaches the process before it is destroyed. Its bytes use the platform's default
			// charset.
			OutputStream out = getOutputStream();
			out.write((cmd + "\n").getBytes());
			out.flush();
		} finally {
			// The process is destroyed even when the write or flush throws.
			destroy();
		}
	}
}
