package tools.util;

/**
 * A job on its own thread; the flags tell whether it has started, finished and failed.
 */
public abstract class ThreadEx extends Thread {
	public String name = null;
	public boolean start = false;
	public boolean fin = false;
	public boolean err = false;

	protected abstract void exec() throws Exception;

	public void run() {
		// start is set before exec. fin is set even when exec throws, after err.
		start = true;
		try {
			exec();
		} catch (Throwable e) {
			err = true;
			LogMgr.err("ThreadEx " + name + " " + e.toString());
		} finally {
			fin = true;
		}
	}
}
