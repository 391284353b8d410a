package nc.bs.framework.codesync.client;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

import nc.bs.framework.ServiceConfig;
import nc.bs.framework.VID;

/**
 * Loads the code that the server delivers: parent first, then the package's classes, downloaded
 * into the code cache when their VIDs are stale.
 */
public class NCClassLoader extends ClassLoader {

	private static NCClassLoader ncClassLoader = null;

	private NCClassLoader(ClassLoader parent) {
		super(parent);
	}

	/**
	 * Creates the one instance; its classes are read from the folders and jars that
	 * VIDManager.getClassPath names under the file base.
	 */
	public static synchronized NCClassLoader getNCClassLoader(String fileBase, ClassLoader parent) {
		// Only the first call's parent counts; later calls return the same loader, and fileBase is
		// never read here.
		if (ncClassLoader == null) {
			ncClassLoader = new NCClassLoader(parent);
		}
		return ncClassLoader;
	}

	public static NCClassLoader getNCClassLoader() {
		return getNCClassLoader(ServiceConfig.getFileBase(), NCClassLoader.class.getClassLoader());
	}

	/**
	 * ClassLoader reaches this only after the parent fails. A package with no server VIDs is not
	 * loaded here at all.
	 */
	protected Class<?> findClass(String name) throws ClassNotFoundException {
		int index = name.lastIndexOf('.');
		// A class in the default package looks up the empty package name.
		String packName = index < 0 ? "" : name.substring(0, index);
		Map<String, VID[]> packageVids = VIDManager.getInstance().getClientVID();
		VID[] vids = packageVids == null ? null : packageVids.get(packName);
		if (vids == null) {
			throw new ClassNotFoundException(name);
		}
		List<VID> staleVids = new ArrayList<VID>();
		for (VID vid : vids) {
			String location = vid.getLocation();
			String clientPid;
			if (location.endsWith(".jar")) {
				// Jar pids are kept by jar name, which is the location without its first two
				// characters.
				clientPid = VIDManager.getInstance().getClientJarVid().get(location.substring(2));
			} else {
				Map<String, String> locationVids = VIDManager.getInstance().getClientCLSVid().get(packName);
				clientPid = locationVids == null ? null : locationVids.get(location);
			}
			// A missing client pid counts as stale, so code that was never fetched is downloaded.
			if (!vid.getPid().equals(clientPid)) {
				staleVids.add(vid);
			}
		}
		if (!staleVids.isEmpty()) {
			DownloadService.downloadClassFIle(packName, staleVids, name, 0);
		}
		String entryName = name.replace('.', '/') + ".class";
		try {
			// Whether or not it downloaded, the class is read from the cache; the first path that
			// holds the entry wins.
			for (String path : VIDManager.getInstance().getClassPath(packName)) {
				byte[] bytes = readEntry(new File(path), entryName);
				if (bytes != null) {
					return defineClass(name, bytes, 0, bytes.length);
				}
			}
		} catch (IOException e) {
			// A read error becomes ClassNotFoundException, so callers see only a failed load.
			throw new ClassNotFoundException(name, e);
		}
		throw new ClassNotFoundException(name);
	}

	/**
	 * @return the entry of a folder or a jar, null when it has none
	 */
	private static byte[] readEntry(File path, String entryName) throws IOException {
		if (path.isDirectory()) {
			File f = new File(path, entryName);
			return f.isFile() ? Files.readAllBytes(f.toPath()) : null;
		}
		// A path that is neither a folder nor a file gives null; any existing file is opened as a
		// jar.
		if (!path.isFile()) {
			return null;
		}
		// The jar is reopened for each class and closed after it, so no jar stays open between
		// loads.
		JarFile jar = new JarFile(path);
		try {
			ZipEntry entry = jar.getEntry(entryName);
			return entry == null ? null : jar.getInputStream(entry).readAllBytes();
		} finally {
			jar.close();
		}
	}
}
