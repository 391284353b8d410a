package nc.ui.sm.login;

import java.net.URL;
import java.net.URLClassLoader;

import javax.swing.JApplet;

/**
 * Starts the login of the server's code, nc.ui.sm.login.Loader, loaded straight from the applet's
 * code base, so that no code is cached at the client.
 */
public class Loader2 {

	public Loader2(JApplet applet, String loginUIType) throws Exception {
		// Delegates to this class's loader first; only classes that loader lacks are fetched from
		// the code base.
		URLClassLoader loader = new URLClassLoader(new URL[] { applet.getCodeBase() },
				Loader2.class.getClassLoader());
		Class c = Class.forName("nc.ui.sm.login.Loader", true, loader);
		c.getConstructor(JApplet.class, String.class).newInstance(applet, loginUIType);
	}
}
