package nc.ui.sm.login;

import javax.swing.JApplet;
import javax.swing.JLabel;

/**
 * Stand-in for the server's Loader, which the code sync server delivers: shows its name and arguments.
 */
public class Loader {

	public Loader(JApplet applet, String loginUIType) {
		applet.getContentPane().add(new JLabel("Loader loginUIType=" + loginUIType));
		applet.getContentPane().validate();
	}
}
