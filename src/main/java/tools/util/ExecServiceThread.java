package tools.util;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Runs a shell script in a home folder, as a given user when one is named, with its output sent
 * to a file.
 */
public class ExecServiceThread extends ThreadEx {
	String script;
	String home;
	String user;
	String execresult;
	NProcess np;
	String stdou;

	public ExecServiceThread(String s, String h, String u, String o) {
		script = s;
		home = h;
		user = u;
		stdou = o;
		name = "ExecServiceThread//" + h + ":" + u;
	}
	public ExecServiceThread(String s, String h, String o) {
		this(s, h, null, o);
	}

	/**
	 * Writes the script to a file of the script folder, runs it and waits for it; the exit status
	 * is kept in execresult, and one that is not 0 throws.
	 */
	protected void exec() throws Exception {
		File sf = File.createTempFile("exec", ".sh", new File(NDemon.getScriptDir()));
		try {
			FileOutputStream out = new FileOutputStream(sf);
			out.write(script.getBytes());
			out.close();
			ProcessBuilder pb = StringUtil.isRealString(user)
				? new ProcessBuilder("su", user, "-c", "sh " + sf.getPath())
				: new ProcessBuilder("sh", sf.getPath());
			pb.directory(new File(home)).redirectErrorStream(true).redirectOutput(new File(stdou));
			np = new NProcess(pb.start());
			execresult = String.valueOf(np.waitFor());
		} finally {
			sf.delete();
		}
		if (!"0".equals(execresult))
			throw new Exception(name + " exit status " + execresult);
	}
	/**
	 * Stops the running script without waiting for it.
	 */
	public void kill() {
		new DestroyNoWait(np).start();
	}
	public String getTName() {
		return name;
	}
}
