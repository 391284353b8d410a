/*
 * Keeps two process-wide settings in static fields, each null until its setter runs. Also returns
 * a fixed servlet path and the separator "/", which callers join onto those settings to build
 * paths and URLs.
 */
package nc.bs.framework;

public class ServiceConfig {

	private static String baseHttpURL = null;

	private static String fileBase = null;

	public static String getBaseHttpURL() {
		return baseHttpURL;
	}

	public static void setBaseHttpURL(String url) {
		baseHttpURL = url;
	}

	/**
	 * The client's code cache folder.
	 */
	public static String getFileBase() {
		return fileBase;
	}

	public static void setFileBase(String base) {
		fileBase = base;
	}

	public static String getCodeSyncServletURL() {
		return "/CodeSynServlet";
	}

	public static String getFileSeparator() {
		return "/";
	}
}
