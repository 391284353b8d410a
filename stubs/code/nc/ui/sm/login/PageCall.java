package nc.ui.sm.login;

import javax.swing.JApplet;
import javax.swing.JLabel;

/**
 * Stand-in for a class of the server's code, which a page calls (callNC, callNCByIft) and the uiloader
 * parameter names.
 */
public class PageCall implements IJSCallNC {

	public PageCall() {
	}

	public PageCall(JApplet applet) {
		applet.getContentPane().add(new JLabel("PageCall"));
	}

	public Object process(String argList) {
		return "process " + argList;
	}
}
