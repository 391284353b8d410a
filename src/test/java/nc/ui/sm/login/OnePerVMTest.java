/*
 * Starts the client three times in one JVM with the same parameters. The first frame must show the
 * login and the second the refusal message. The third start, given onlyOnePerVM=N, must show the
 * login again.
 */
package nc.ui.sm.login;

import static org.junit.Assert.assertEquals;

import java.awt.Frame;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

import nc.bs.framework.codesync.client.ClientRun;
import nc.starter.ui.ClientStarter;

public class OnePerVMTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void oneLoginPerJVM() throws Exception {
		HttpServer server = ClientRun.server(ClientRun.servedCode(tmp.newFolder()));
		String[] params = ClientRun.params(server.getAddress().getPort(), tmp.newFolder());
		ClientStarter.main(params);
		ClientStarter.main(params);
		String[] notOnlyOne = Arrays.copyOf(params, params.length + 1);
		notOnlyOne[params.length] = "onlyOnePerVM=N";
		ClientStarter.main(notOnlyOne);
		server.stop(0);
		// The indexes below assume that getFrames lists the three frames in the order they were
		// created, and that no other frames exist.
		Frame[] frames = Frame.getFrames();
		assertEquals(Arrays.asList("Loader loginUIType=null"), ClientRun.shown(frames[0]));
		assertEquals(Arrays.asList(
				"Can't show NC login interface in the same web browser (java process) more than one time."),
				ClientRun.shown(frames[1]));
		assertEquals(Arrays.asList("Loader loginUIType=null"), ClientRun.shown(frames[2]));
	}
}
