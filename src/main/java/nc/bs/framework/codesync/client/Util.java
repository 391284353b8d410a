/*
 * Static helpers that build cache paths as plain strings, by joining ServiceConfig.getFileBase()
 * with Consts path pieces. They also read, write and empty files in that cache.
 */
package nc.bs.framework.codesync.client;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Map;

import nc.bs.framework.ServiceConfig;

/**
 * File helpers of the client's code cache.
 */
public class Util {

	/**
	 * Deletes everything under the path.
	 */
	public static void clearFile(String path) {
		// listFiles gives null when the path is missing or is not a folder, so nothing happens
		// then. The folder itself is kept; only its contents are removed.
		File[] files = new File(path).listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				// A folder's children are removed first, because File.delete fails on a folder
				// that is not empty.
				clearFile(f.getPath());
			}
			f.delete();
		}
	}

	public static void mkDir(String path) {
		new File(path).mkdirs();
	}

	public static String getJarDirectory(boolean isExt) {
		return ServiceConfig.getFileBase() + (isExt ? Consts.EXT_LIB_PATH : Consts.LIB_PATH);
	}

	public static String getDirectory(boolean isExt, String packName) {
		// Dots become slashes and a trailing slash is added; e.g. package a.b gives file base +
		// CLASS_PATH + "a/b/".
		return ServiceConfig.getFileBase() + (isExt ? Consts.EXT_CLASS_PATH : Consts.CLASS_PATH)
				+ packName.replace('.', '/') + "/";
	}

	public static void copyFiletoLocal(String path, boolean append, byte[] content) throws IOException {
		// With append true the bytes are added to an existing file; with false the file is
		// replaced. The stream is closed even if the write throws.
		FileOutputStream out = new FileOutputStream(path, append);
		try {
			out.write(content);
		} finally {
			out.close();
		}
	}

	/**
	 * @return the map saved in the file, null when there is no file
	 */
	public static Map readFromFile(String path) throws IOException, ClassNotFoundException {
		File f = new File(path);
		if (!f.exists()) {
			return null;
		}
		ObjectInputStream in = new ObjectInputStream(new FileInputStream(f));
		try {
			// The unchecked cast requires that the stored object be a Map; anything else throws
			// ClassCastException.
			return (Map) in.readObject();
		} finally {
			in.close();
		}
	}

	public static void saveToFile(String path, Map map) {
		try {
			// Missing parent folders are created first. An IOException is only printed, so callers
			// get no sign that the save failed.
			new File(path).getParentFile().mkdirs();
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(path));
			try {
				out.writeObject(map);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
