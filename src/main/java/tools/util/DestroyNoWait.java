/*
 * Runs destroy("exit") on the held NProcess as its ThreadEx exec step.
 */
package tools.util;

class DestroyNoWait extends ThreadEx {
	NProcess p = null;
	public DestroyNoWait(NProcess pr) {
		p = pr;
	}

	protected void exec() throws Exception {
		p.destroy("exit");
	}
}
