/*
 * Each test serves a copy of the built served code through CodeSyncServer on a free local port. It
 * starts the client in a separate JVM through ClientRun.start, with a fresh client home, then
 * checks the printed "SHOWN:" label texts and the files left in the folder that
 * ClientRun.codeFolder names. The server field holds whichever HttpServer a test started, so that
 * the @After method can stop it; tests that start none leave it null. No other state is shared,
 * since every folder comes from the TemporaryFolder rule.
 */
package nc.bs.framework.codesync.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

import nc.bs.framework.codesync.server.CodeSyncServer;

/**
 * Starts of the client against the stand-in code sync server, each start in a JVM of its own.
 */
public class ClientStartTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private HttpServer server;

	@After
	public void stopServer() {
		if (server != null) {
			// stop(0) closes the server at once, without waiting for open exchanges.
			server.stop(0);
		}
	}

	private int serve(File code) throws Exception {
		server = ClientRun.server(code);
		// ClientRun.server asks for port 0, so the port actually bound is read back from the
		// server's address.
		return server.getAddress().getPort();
	}

	@Test
	public void firstStartDownloadsTheLogin() throws Exception {
		int port = serve(ClientRun.servedCode(tmp.newFolder()));
		File home = tmp.newFolder();
		String out = ClientRun.start(ClientRun.params(port, home, "LoginUIType=first"));
		// The client's whole output is the failure message, so a failing run shows what the client
		// printed.
		assertTrue(out, out.contains("SHOWN: [Loader loginUIType=first]"));
		File code = ClientRun.codeFolder(port, home);
		// After a first start, the package vids are saved and the login class is cached as a loose
		// file, not inside a jar.
		assertTrue(new File(code, "Version/PVIDCache.dat").isFile());
		assertTrue(new File(code, "nc/ui/sm/login/Loader.class").isFile());
	}

	@Test
	public void nextStartLoadsFromTheCacheUntilTheCodeChanges() throws Exception {
		File served = ClientRun.servedCode(tmp.newFolder());
		int port = serve(served);
		File home = tmp.newFolder();
		ClientRun.start(ClientRun.params(port, home));
		File loader = new File(ClientRun.codeFolder(port, home), "nc/ui/sm/login/Loader.class");
		// Marks the cached class with a known time; if a later start rewrites the file, the time
		// changes.
		loader.setLastModified(1000);
		String out = ClientRun.start(ClientRun.params(port, home));
		assertTrue(out, out.contains("SHOWN: [Loader loginUIType=null]"));
		// An unchanged time shows that the second start reused the cached class without
		// downloading it.
		assertEquals(1000, loader.lastModified());

		// The server hashes the name and content of every file in a package folder, so adding any
		// file gives the package a new pid and the client must download it again.
		Files.write(new File(served, "nc/ui/sm/login/changed.txt").toPath(), "changed".getBytes());
		out = ClientRun.start(ClientRun.params(port, home));
		assertTrue(out, out.contains("SHOWN: [Loader loginUIType=null]"));
		assertNotEquals(1000, loader.lastModified());
	}

	@Test
	public void noServer() throws Exception {
		// Binding port 0 and closing the socket at once yields a port on which nothing listens
		// when the client connects.
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		String out = ClientRun.start(ClientRun.params(port, tmp.newFolder()));
		assertTrue(out, out.contains("SHOWN: [can't connect to server]"));
	}

	@Test
	public void parametersChooseTheLoader() throws Exception {
		int port = serve(ClientRun.servedCode(tmp.newFolder()));
		File home = tmp.newFolder();
		// Each case lists the extra parameters and, last, the label the chosen loader must show.
		// For example, funcNode together with LOGINKEY expects OtherAppsLoader rather than
		// Loader3.
		String[][] cases = {
				{ "LOGINKEY=k", "Loader3 key=k" },
				{ "uclientKey=u", "usercode=c", "Loader4 usercode=c key=u" },
				{ "funcNode=f", "LOGINKEY=k", "OtherAppsLoader key=k" },
				{ "uiclsname=nc.ui.X", "UILoader uiClsName=nc.ui.X" },
				{ "uiloader=nc.ui.sm.login.PageCall", "PageCall" } };
		for (String[] c : cases) {
			// copyOf drops the last element, the expected label, and passes only the parameters.
			// All cases share one home, so later starts find the cache that earlier ones left.
			String out = ClientRun.start(ClientRun.params(port, home, Arrays.copyOf(c, c.length - 1)));
			assertTrue(out, out.contains("SHOWN: [" + c[c.length - 1] + "]"));
		}
		// A fresh home, so the check below sees only what this isClientCacheCode=N start wrote.
		home = tmp.newFolder();
		String out = ClientRun.start(ClientRun.params(port, home, "isClientCacheCode=N", "LoginUIType=n"));
		assertTrue(out, out.contains("SHOWN: [Loader loginUIType=n]"));
		assertFalse(new File(ClientRun.codeFolder(port, home), "nc/ui/sm/login").exists());
	}

	@Test
	public void codeInAJar() throws Exception {
		File served = ClientRun.servedCode(tmp.newFolder());
		File code = tmp.newFolder();
		// Packs every served file into lib/login.jar, with names relative to the served root. The
		// server then lists the packages only under the jar's location, not under a folder
		// location.
		new File(code, "lib").mkdir();
		Path from = served.toPath();
		try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(new File(code, "lib/login.jar")));
				Stream<Path> paths = Files.walk(from)) {
			for (Path p : (Iterable<Path>) paths.filter(Files::isRegularFile)::iterator) {
				jar.putNextEntry(new JarEntry(from.relativize(p).toString()));
				jar.write(Files.readAllBytes(p));
			}
		}
		int port = serve(code);
		File home = tmp.newFolder();
		String out = ClientRun.start(ClientRun.params(port, home));
		assertTrue(out, out.contains("SHOWN: [Loader loginUIType=null]"));
		File cache = ClientRun.codeFolder(port, home);
		assertTrue(new File(cache, "lib/login.jar").isFile());
		assertFalse(new File(cache, "nc/ui/sm/login").exists());
		// The jar's vid is expected in JARVIDCache.dat, keyed by the bare jar name.
		assertTrue(Util.readFromFile(cache + "/Version/JARVIDCache.dat").containsKey("login.jar"));
	}

	@Test
	public void cacheFromBefore55MovesToTheClassVids() throws Exception {
		int port = serve(ClientRun.servedCode(tmp.newFolder()));
		File home = tmp.newFolder();
		// A first start writes the current vid files; these are then rewritten into the older
		// layout.
		ClientRun.start(ClientRun.params(port, home));
		File version = new File(ClientRun.codeFolder(port, home), "Version");
		Map<String, Map<String, String>> clsVids = Util.readFromFile(version + "/CLSVIDCache.dat");
		String pid = clsVids.get("nc.ui.sm.login").get(Consts.NORMAL_PATCH);
		new File(version, "CLSVIDCache.dat").delete();
		Map<String, String> jarVids = new HashMap<String, String>();
		// Older layout: no CLSVIDCache.dat, and the package pid sits in JARVIDCache.dat under the
		// package name joined to NORMAL_PATCH, next to a real jar entry.
		jarVids.put("nc.ui.sm.login" + Consts.NORMAL_PATCH, pid);
		jarVids.put("old.jar", "1");
		Util.saveToFile(version + "/JARVIDCache.dat", jarVids);

		String out = ClientRun.start(ClientRun.params(port, home));
		assertTrue(out, out.contains("SHOWN: [Loader loginUIType=null]"));
		// The next start must move the package entry back into CLSVIDCache.dat with the same
		// value, and leave only the jar entry in JARVIDCache.dat.
		assertEquals(clsVids, Util.readFromFile(version + "/CLSVIDCache.dat"));
		assertEquals(Collections.singleton("old.jar"), Util.readFromFile(version + "/JARVIDCache.dat").keySet());
	}

	/**
	 * Serves the code, but the first post of a package's download fails; with retry, the next post gets the
	 * package that the first one asked for.
	 */
	private int serveFailingDownload(boolean retry) throws Exception {
		CodeSyncServer codeSync = new CodeSyncServer(ClientRun.servedCode(tmp.newFolder()));
		// A one-slot array, so that the handler lambda can record the first download body.
		byte[][] first = { null };
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] body = exchange.getRequestBody().readAllBytes();
			// Without retry, every download post fails with 500; with retry, only the first one
			// fails.
			if (new String(body).contains("TYPE=downloadPackage") && (first[0] == null || !retry)) {
				first[0] = body;
				exchange.sendResponseHeaders(500, -1);
				exchange.close();
			} else {
				// Later posts are answered as if they carried the first failed body. setStreams
				// swaps the request stream that codeSync.handle reads, and null keeps the response
				// stream.
				exchange.setStreams(new ByteArrayInputStream(first[0] == null ? body : first[0]), null);
				codeSync.handle(exchange);
			}
		});
		server.start();
		return server.getAddress().getPort();
	}

	@Test
	public void failedDownload() throws Exception {
		String out = ClientRun.start(ClientRun.params(serveFailingDownload(false), tmp.newFolder()));
		// The exact text the client is expected to print when a download never succeeds.
		assertTrue(out, out.contains("ClassNotFoundException: code download exception,pls check server is started.."));
	}

	@Test
	public void downloadOnTheRetry() throws Exception {
		int port = serveFailingDownload(true);
		File home = tmp.newFolder();
		String out = ClientRun.start(ClientRun.params(port, home));
		assertTrue(out, out.contains("SHOWN: [Loader loginUIType=null]"));
		Map<String, Map<String, String>> clsVids = Util.readFromFile(ClientRun.codeFolder(port, home) + "/Version/CLSVIDCache.dat");
		// Every download post after the first is answered with the files of the first request's
		// package, and the test expects only nc.ui.sm.login in the class vids.
		assertEquals(Collections.singleton("nc.ui.sm.login"), clsVids.keySet());
	}
}
