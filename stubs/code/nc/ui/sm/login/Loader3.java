package nc.ui.sm.login;

import javax.swing.JApplet;
import javax.swing.JLabel;

/**
 * Stand-in for the server's Loader3, which the code sync server delivers: shows its name and arguments.
 */
public class Loader3 {

	public Loader3(JApplet applet, String key) {
		applet.getContentPane().add(new JLabel("Loader3 key=" + key));
		applet.getContentPane().validate();
	}
}
