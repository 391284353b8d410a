package nc.ui.sm.login;

import javax.swing.JApplet;
import javax.swing.JLabel;

/**
 * Stand-in for the server's UILoader, which the code sync server delivers: shows its name and arguments.
 */
public class UILoader {

	public UILoader(JApplet applet, String uiClsName) {
		applet.getContentPane().add(new JLabel("UILoader uiClsName=" + uiClsName));
		applet.getContentPane().validate();
	}
}
