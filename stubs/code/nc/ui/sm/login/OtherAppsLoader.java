package nc.ui.sm.login;

import javax.swing.JApplet;
import javax.swing.JLabel;

/**
 * Stand-in for the server's OtherAppsLoader, which the code sync server delivers: shows its name and arguments.
 */
public class OtherAppsLoader {

	public OtherAppsLoader(JApplet applet, String key) {
		applet.getContentPane().add(new JLabel("OtherAppsLoader key=" + key));
		applet.getContentPane().validate();
	}
}
