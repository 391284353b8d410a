/*
 * Runs the client inside this test's JVM against a local server and reaches the applet through the
 * first frame's content pane. It expects page calls by class and method name (callNC) and through
 * process (callNCByIft) to return the method's result, or null for a class that cannot serve the
 * call. It also expects closing the window to run RmoveMe.removeMe, seen by capturing standard
 * output.
 */
package nc.ui.sm.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.swing.JFrame;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

import nc.bs.framework.codesync.client.ClientRun;
import nc.starter.ui.ClientStarter;

public class CallNCTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void callsFromThePageAndClosingTheWindow() throws Exception {
		HttpServer server = ClientRun.server(ClientRun.servedCode(tmp.newFolder()));
		ClientStarter.main(ClientRun.params(server.getAddress().getPort(), tmp.newFolder()));
		// Index 0 is this client's frame only while it is the first frame made in this JVM.
		JFrame frame = (JFrame) JFrame.getFrames()[0];
		AppletContainer applet = (AppletContainer) frame.getContentPane().getComponent(0);
		assertEquals("process a", applet.callNC("nc.ui.sm.login.PageCall", "process", "a"));
		assertNull(applet.callNC("java.lang.Object", "toString", null));
		assertEquals("process b", applet.callNCByIft("nc.ui.sm.login.PageCall", "b"));
		assertNull(applet.callNCByIft("nc.ui.pub.style.DefaultStyle", "c"));

		PrintStream stdout = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Autoflush makes each println reach the buffer before it is read below.
		System.setOut(new PrintStream(out, true));
		try {
			frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
		} finally {
			// Standard output is restored and the server stopped even if dispatching the close
			// throws.
			System.setOut(stdout);
			server.stop(0);
		}
		assertTrue(out.toString(), out.toString().contains("RmoveMe.removeMe ran"));
	}
}
