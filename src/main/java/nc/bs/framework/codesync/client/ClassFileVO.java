/*
 * A serializable holder of one delivered file: its name, its whole content as bytes, and the ext
 * flag, all set once in the constructor. The byte array is stored and returned as the same
 * reference, not copied.
 */
package nc.bs.framework.codesync.client;

import java.io.Serializable;

/**
 * A file of a package that the code sync server delivers.
 */
public class ClassFileVO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String fileName;

	private byte[] byteCodes;

	private boolean ext;

	public ClassFileVO(String fileName, byte[] byteCodes, boolean ext) {
		this.fileName = fileName;
		this.byteCodes = byteCodes;
		this.ext = ext;
	}

	public String getFileName() {
		return fileName;
	}

	public byte[] getByteCodes() {
		return byteCodes;
	}

	public boolean isExt() {
		return ext;
	}
}
