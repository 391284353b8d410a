package nc.bs.framework.codesync.server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import nc.bs.framework.VID;
import nc.bs.framework.codesync.client.ClassFileVO;
import nc.bs.framework.codesync.client.Consts;
import nc.bs.framework.codesync.client.DownloadService;

/**
 * Stand-in for the code sync server's CodeSynServlet, serving the code of one folder on 127.0.0.1:
 * the files of a package's folder (location Consts.NORMAL_PATCH) and the jars of its lib/ folder
 * (location Consts.NORMAL_LIB + the jar's name). Everything is read from the folder at each request.
 */
public class CodeSyncServer implements HttpHandler {

	private File codeDir;

	public CodeSyncServer(File codeDir) {
		this.codeDir = codeDir;
	}

	public static HttpServer start(File codeDir, int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new CodeSyncServer(codeDir));
		server.start();
		return server;
	}

	/**
	 * @param args the code folder and the port
	 */
	public static void main(String[] args) throws IOException {
		HttpServer server = start(new File(args[0]), Integer.parseInt(args[1]));
		System.out.println("Code sync server on 127.0.0.1:" + server.getAddress().getPort() + " serves " + args[0]);
	}

	public void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			if (exchange.getRequestMethod().equals("POST") && path.endsWith("/CodeSynServlet")) {
				Map<String, String> form = new HashMap<String, String>();
				for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
					int index = pair.indexOf('=');
					form.put(pair.substring(0, index), URLDecoder.decode(pair.substring(index + 1), "UTF-8"));
				}
				Object answer;
				if ("downloadPVIDs".equals(form.get("TYPE"))) {
					Map<String, VID[]> vids = packageVids();
					String digest = form.get("digest");
					answer = digest != null && digest.equals(DownloadService.getDigest(vids)) ? new HashMap<String, VID[]>() : vids;
				} else if ("downloadPackage".equals(form.get("TYPE"))) {
					answer = packageFiles(form.get("packageName"), form.get("locale"));
				} else {
					throw new IllegalArgumentException("unknown TYPE " + form.get("TYPE"));
				}
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				ObjectOutputStream out = new ObjectOutputStream(bytes);
				out.writeObject(answer);
				out.close();
				send(exchange, 200, bytes.toByteArray());
			} else if (path.equals("/")) {
				send(exchange, 200, new byte[0]);
			} else {
				File f = new File(codeDir, path);
				if (f.isFile()) {
					send(exchange, 200, Files.readAllBytes(f.toPath()));
				} else {
					send(exchange, 404, new byte[0]);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(exchange, 500, new byte[0]);
		}
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/**
	 * The VIDs of every package in the code folder, each pid a digest of the content.
	 */
	private Map<String, VID[]> packageVids() throws Exception {
		Map<String, List<VID>> found = new HashMap<String, List<VID>>();
		addFolderVids(found, codeDir, "");
		File[] jars = new File(codeDir, "lib").listFiles();
		for (File jarFile : jars == null ? new File[0] : jars) {
			VID vid = new VID(Consts.NORMAL_LIB + jarFile.getName(), digest(Files.readAllBytes(jarFile.toPath())));
			JarFile jar = new JarFile(jarFile);
			try {
				Enumeration<JarEntry> entries = jar.entries();
				while (entries.hasMoreElements()) {
					String name = entries.nextElement().getName();
					int index = name.lastIndexOf('/');
					if (index > 0 && index < name.length() - 1 && !name.startsWith("META-INF/")) {
						List<VID> list = packageList(found, name.substring(0, index).replace('/', '.'));
						if (!list.contains(vid)) {
							list.add(vid);
						}
					}
				}
			} finally {
				jar.close();
			}
		}
		Map<String, VID[]> vids = new HashMap<String, VID[]>();
		for (Map.Entry<String, List<VID>> entry : found.entrySet()) {
			vids.put(entry.getKey(), entry.getValue().toArray(new VID[0]));
		}
		return vids;
	}

	private void addFolderVids(Map<String, List<VID>> found, File dir, String packName) throws Exception {
		ByteArrayOutputStream content = new ByteArrayOutputStream();
		File[] files = dir.listFiles();
		Arrays.sort(files);
		for (File f : files) {
			if (f.isDirectory()) {
				if (!(packName.isEmpty() && f.getName().equals("lib"))) {
					addFolderVids(found, f, packName.isEmpty() ? f.getName() : packName + "." + f.getName());
				}
			} else if (!packName.isEmpty()) {
				content.write(f.getName().getBytes(StandardCharsets.UTF_8));
				content.write(Files.readAllBytes(f.toPath()));
			}
		}
		if (content.size() > 0) {
			packageList(found, packName).add(new VID(Consts.NORMAL_PATCH, digest(content.toByteArray())));
		}
	}

	private static List<VID> packageList(Map<String, List<VID>> found, String packName) {
		if (!found.containsKey(packName)) {
			found.put(packName, new ArrayList<VID>());
		}
		return found.get(packName);
	}

	private static String digest(byte[] content) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(content)) {
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}

	/**
	 * The files of a package at the given locations: a jar, or each file of the package's folder.
	 */
	private List<ClassFileVO> packageFiles(String packName, String locale) throws IOException {
		List<ClassFileVO> files = new ArrayList<ClassFileVO>();
		for (String location : locale.split(",")) {
			if (location.endsWith(".jar")) {
				File jar = new File(new File(codeDir, "lib"), location.substring(2));
				files.add(new ClassFileVO(jar.getName(), Files.readAllBytes(jar.toPath()), location.startsWith(Consts.EXT_LIB)));
			} else {
				for (File f : new File(codeDir, packName.replace('.', '/')).listFiles()) {
					if (f.isFile()) {
						files.add(new ClassFileVO(f.getName(), Files.readAllBytes(f.toPath()), false));
					}
				}
			}
		}
		return files;
	}
}
