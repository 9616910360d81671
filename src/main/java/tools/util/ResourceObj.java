package tools.util;

/**
 * What FileResourceMgr keeps of a file.
 */
public class ResourceObj {
	/**
	 * Plain fields with no checks. Each starts at zero or null.
	 */
	public long length = 0;
	public String url = null;
	public long lastModified = 0;
	public String date = null;
	public String etag = null;
}
