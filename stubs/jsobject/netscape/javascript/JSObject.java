package netscape.javascript;

import java.applet.Applet;

/**
 * Stand-in for the JSObject of the browser's Java Plug-in, to compile against: no browser hosts the
 * applet here. At run time the JDK's own netscape.javascript comes first.
 */
public abstract class JSObject {

	public static JSObject getWindow(Applet applet) {
		// Always throws here, unlike the plug-in's JSObject, which returns the page's window.
		throw new UnsupportedOperationException("not run in a browser");
	}
}
