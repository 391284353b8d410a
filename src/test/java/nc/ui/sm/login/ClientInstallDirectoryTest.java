/*
 * Expects ClientInstallDirectory.main, given home, host and port, to create a CODE folder named
 * from the host, the nc.server.location property and the port; e.g. "/srv/nc:home" becomes
 * "-srv-nc-home".
 */
package nc.ui.sm.login;

import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ClientInstallDirectoryTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void createsTheCodeFolder() throws Exception {
		System.setProperty("nc.server.location", "/srv/nc:home");
		ClientInstallDirectory.main(new String[] { tmp.getRoot().getPath(), "host", "8080" });
		assertTrue(new File(tmp.getRoot(), "NCCACHE/host_-srv-nc-home_8080/CODE").isDirectory());
	}
}
