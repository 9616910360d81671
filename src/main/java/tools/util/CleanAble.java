package tools.util;

/**
 * An object whose cleanup runs when the JVM shuts down, once registered with CleanUpObj.
 */
public interface CleanAble {
	/**
	 * Called once from the shutdown hook; a throw is logged and the other cleanups still run.
	 */
	public void cleanup();
}
