package nc.bs.framework.comn;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

/**
 * Reads the serialized Java object that a server answers.
 */
public class NetObjectInputStream extends ObjectInputStream {

	private ClassLoader loader;

	public NetObjectInputStream(InputStream in, ClassLoader loader) throws IOException {
		super(in);
		this.loader = loader;
	}

	protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
		if (loader == null) {
			return super.resolveClass(desc);
		}
		// With a loader, classes resolve through it and are not initialized while reading; a null
		// loader uses the default resolution.
		return Class.forName(desc.getName(), false, loader);
	}

	/**
	 * @param loader resolves the classes of the object, null for the default
	 */
	public static Object readObject(InputStream in, ClassLoader loader) throws IOException, ClassNotFoundException {
		NetObjectInputStream ois = new NetObjectInputStream(in, loader);
		try {
			// Closing also closes the given stream.
			return ois.readObject();
		} finally {
			ois.close();
		}
	}
}
