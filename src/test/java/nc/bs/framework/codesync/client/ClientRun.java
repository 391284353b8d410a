package nc.bs.framework.codesync.client;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.stream.Stream;

import javax.swing.JLabel;

import com.sun.net.httpserver.HttpServer;

import nc.bs.framework.codesync.server.CodeSyncServer;
import nc.starter.ui.ClientStarter;

/**
 * Test helper: the served stand-in code, the parameters of a start, and one start of the client in a JVM of
 * its own, which prints what the window shows and waits for the version files before it exits.
 */
public class ClientRun {

	/**
	 * Runs in the child JVM that start() launches; args are that start's parameters.
	 */
	public static void main(String[] args) throws Exception {
		ClientStarter.main(args);
		// Each window's labels are printed as "SHOWN: [...]", the line that the tests match.
		for (Frame frame : Frame.getFrames()) {
			System.out.println("SHOWN: " + shown(frame));
		}
		CountDownLatch saved = new CountDownLatch(1);
		// Blocks until this task has run on VIDManager's work queue.
		VIDManager.getInstance().workQueue.execute(saved::countDown);
		saved.await();
		// Needed because the visible window keeps the JVM alive, and start() reads the output
		// until the child exits.
		System.exit(0);
	}

	/**
	 * @return the texts of the labels in the component
	 */
	public static List<String> shown(Component c) {
		List<String> texts = new ArrayList<String>();
		// Depth first, so texts come in component order.
		if (c instanceof JLabel) {
			texts.add(((JLabel) c).getText());
		}
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				texts.addAll(shown(child));
			}
		}
		return texts;
	}

	/**
	 * Copies the served stand-in code of the build into the folder.
	 */
	public static File servedCode(File dir) throws IOException {
		// Relative to the working directory, so the tests must run where the build writes
		// target/served.
		Path from = new File("target/served").toPath();
		try (Stream<Path> paths = Files.walk(from)) {
			for (Path p : (Iterable<Path>) paths::iterator) {
				// The tree keeps its layout under dir; the walk's first path is the root itself,
				// which maps to dir.
				Path to = dir.toPath().resolve(from.relativize(p).toString());
				if (Files.isDirectory(p)) {
					Files.createDirectories(to);
				} else {
					Files.copy(p, to, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
		return dir;
	}

	public static HttpServer server(File code) throws IOException {
		// Port 0 takes a free port; read the real one from getAddress().
		return CodeSyncServer.start(code, 0);
	}

	/**
	 * @return the parameters of a start against the port with the client home, and the others given
	 */
	public static String[] params(int port, File home, String... others) {
		List<String> params = new ArrayList<String>(Arrays.asList("SCHEME=http", "SERVER_IP=127.0.0.1",
				"SERVER_PORT=" + port, "SERVER_HOST_NAME=localhost", "SERVER_WORKINGDIR=/test", "ClientHome=" + home));
		params.addAll(Arrays.asList(others));
		return params.toArray(new String[0]);
	}

	/**
	 * @return the cache folder that a start with these parameters uses
	 */
	public static File codeFolder(int port, File home) {
		// SERVER_HOST_NAME, then SERVER_WORKINGDIR with '/' as '-', then the port. For example,
		// port 8080 gives NCCACHE/localhost_-test_8080/CODE.
		return new File(home, "NCCACHE/localhost_-test_" + port + "/CODE");
	}

	/**
	 * Starts the client in a JVM of its own.
	 * @return what it printed
	 */
	public static String start(String... params) throws Exception {
		// Uses the test's own JDK and class path, and passes the sun.security.action export to the
		// child.
		List<String> command = new ArrayList<String>(Arrays.asList(
				new File(System.getProperty("java.home"), "bin/java").getPath(),
				"--add-exports", "java.base/sun.security.action=ALL-UNNAMED",
				"-cp", System.getProperty("java.class.path"), ClientRun.class.getName()));
		command.addAll(Arrays.asList(params));
		// Output and errors are merged and read in full before waitFor, so a full pipe can't stall
		// the child.
		Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes());
		p.waitFor();
		return out;
	}
}
