/*
 * Implements AppletContext without a browser. Lookups of other applets find none, and document
 * requests are printed as status lines on standard output. A Hashtable keeps the input streams
 * that applets store by key.
 */
package nc.vo.starter;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AudioClip;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.InputStream;
import java.io.Serializable;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * The context of an applet that MyAppletStub hosts in a window of its own: no browser, no other applets.
 */
public class MyAppletContext implements AppletContext, Serializable {

	private MyAppletStub stub = null;

	/**
	 * Hashtable rejects null values, which is why setStream turns a null stream into a removal; a
	 * null key still throws NullPointerException.
	 */
	private Hashtable<String, InputStream> htStream = new Hashtable<String, InputStream>();

	public void setMyAppletStub(MyAppletStub stub) {
		this.stub = stub;
	}

	public AudioClip getAudioClip(URL url) {
		return Applet.newAudioClip(url);
	}

	public Image getImage(URL url) {
		return Toolkit.getDefaultToolkit().getImage(url);
	}

	public Applet getApplet(String name) {
		return null;
	}

	public Enumeration<Applet> getApplets() {
		return Collections.emptyEnumeration();
	}

	public void showDocument(URL url) {
		showStatus(url.toString());
	}

	public void showDocument(URL url, String target) {
		// The target frame name is ignored; the result is the same one printed line.
		showDocument(url);
	}

	public void showStatus(String status) {
		System.out.println(status);
	}

	public void setStream(String key, InputStream stream) {
		if (stream == null) {
			htStream.remove(key);
		} else {
			htStream.put(key, stream);
		}
	}

	public InputStream getStream(String key) {
		return htStream.get(key);
	}

	public Iterator<String> getStreamKeys() {
		// The iterator runs over the live key set and is fail-fast: changing the streams while
		// iterating throws ConcurrentModificationException.
		return htStream.keySet().iterator();
	}
}
