package tools.util;

public class ExecServiceThread extends ThreadEx {
	String script;
	String home;
	String user;
	String execresult;
	NProcess np;
	String stdou;

	/**
	 * Every constructor and method throws Error, so no instance can be created or used.
	 */
	public ExecServiceThread(String s, String h, String u, String o) {
		throw new Error("Unresolved compilation problems: \n\tThe import com.ws.portal cannot be resolved\n\tThe import com.ws.web cannot be resolved\n\tThe import com.ws.portal cannot be resolved\n\tThe import com.ws.web cannot be resolved\n\tThe import com.ws.portal cannot be resolved\n");
	}
	public ExecServiceThread(String s, String h, String o) {
		throw new Error("Unresolved compilation problems: \n\tThe import com.ws.portal cannot be resolved\n\tThe import com.ws.web cannot be resolved\n\tThe import com.ws.portal cannot be resolved\n\tThe import com.ws.web cannot be resolved\n\tThe import com.ws.portal cannot be resolved\n");
	}

	protected void exec() throws Exception {
		throw new Error("Unresolved compilation problem: \n");
	}
	public void kill() {
		throw new Error("Unresolved compilation problem: \n");
	}
	public String getTName() {
		throw new Error("Unresolved compilation problem: \n");
	}
}
