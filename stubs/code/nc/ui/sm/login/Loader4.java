package nc.ui.sm.login;

import javax.swing.JApplet;
import javax.swing.JLabel;

/**
 * Stand-in for the server's Loader4, which the code sync server delivers: shows its name and arguments.
 */
public class Loader4 {

	public Loader4(JApplet applet, String usercode, String key) {
		applet.getContentPane().add(new JLabel("Loader4 usercode=" + usercode + " key=" + key));
		applet.getContentPane().validate();
	}
}
