package nc.bs.framework;

import java.io.Serializable;

/**
 * The version id of a package at one location (a folder of classes or a jar).
 */
public class VID implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * A location ending in .jar names a jar, whose name follows the first two characters; any
	 * other location names a folder.
	 */
	private String location;

	private String pid;

	public VID(String location, String pid) {
		this.location = location;
		this.pid = pid;
	}

	public String getLocation() {
		return location;
	}

	public String getPid() {
		return pid;
	}
}
