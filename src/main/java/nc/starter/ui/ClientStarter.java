/*
 * Entry point that turns each NAME=VALUE argument into an applet parameter and builds the code
 * base URL from SCHEME, SERVER_IP and SERVER_PORT. It then runs AppletContainer in an 800x600
 * frame, calling init and then start.
 */
package nc.starter.ui;

import java.awt.BorderLayout;

import javax.swing.JFrame;

import nc.ui.sm.login.AppletContainer;
import nc.vo.starter.MyAppletStub;

/**
 * Starts the client: hosts AppletContainer in a window, with each NAME=VALUE argument as its parameter.
 */
public class ClientStarter {

	public static void main(String[] args) {
		MyAppletStub stub = new MyAppletStub();
		for (String arg : args) {
			int index = arg.indexOf('=');
			// index > 0 skips arguments with no '=' or with an empty name. Only the first '='
			// splits, so "A=b=c" sets A to "b=c".
			if (index > 0) {
				stub.setParameter(arg.substring(0, index), arg.substring(index + 1));
			}
		}
		stub.setCodeBase(stub.getParameter("SCHEME") + "://" + stub.getParameter("SERVER_IP") + ":"
				+ stub.getParameter("SERVER_PORT") + "/");
		AppletContainer applet = new AppletContainer();
		// The stub must be set before init, because Applet.getParameter and getCodeBase are
		// answered through the stub.
		applet.setStub(stub);
		JFrame frame = new JFrame(new TitleConfigParser().getTitle());
		frame.getContentPane().add(applet, BorderLayout.CENTER);
		frame.setSize(800, 600);
		frame.setVisible(true);
		applet.init();
		applet.start();
	}
}
