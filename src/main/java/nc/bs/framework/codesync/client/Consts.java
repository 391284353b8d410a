/*
 * Holds the string constants shared by the code-sync client: two-character prefixes that tag VID
 * location strings, and local folder and cache-file paths that are built from ServiceConfig once,
 * when the class is first loaded.
 */
package nc.bs.framework.codesync.client;

import nc.bs.framework.ServiceConfig;

public class Consts {

	/**
	 * These are location prefixes. getClassPath matches NORMAL_LIB and EXT_LIB at the start of a
	 * location and drops the first two characters, while update501to55 searches for NORMAL_PATCH
	 * and EXT_PATCH inside a key.
	 */
	public static final String EXT_PATCH = "TP";
	public static final String EXT_LIB = "TL";
	public static final String NORMAL_PATCH = "P:";
	public static final String NORMAL_LIB = "NL";
	public static final String NORMAL_RES = "NR";
	public static final String EXT_RES = "TR";

	public static final String EXTENSION = "extension";
	public final String SERVER_URL = ServiceConfig.getBaseHttpURL() + ServiceConfig.getCodeSyncServletURL();
	public static final String VID_FILE_NAME= "PVIDCache.dat";
	public static final String VID_JAR_NAME= "JARVIDCache.dat";
	public static final String VID_CLS_NAME= "CLSVIDCache.dat";

	public static final String CLASS_PATH = ServiceConfig.getFileSeparator();
	public static final String LIB_PATH =
		ServiceConfig.getFileSeparator() + "lib" + ServiceConfig.getFileSeparator();
	public static final String EXT_LIB_PATH =
		ServiceConfig.getFileSeparator()
			+ EXTENSION
			+ ServiceConfig.getFileSeparator()
			+ "lib"
			+ ServiceConfig.getFileSeparator();
	public static final String EXT_CLASS_PATH =
		ServiceConfig.getFileSeparator() + EXTENSION + ServiceConfig.getFileSeparator();
	public static String PRIOR_BASE_PATH = ServiceConfig.getFileBase() + "/prior";

	/**
	 * All three cache files sit in a Version folder under the file base. VIDManager reads and
	 * saves them there, and readClientVID creates that folder if it is missing.
	 */
	public static final String VIDFILEPATH = ServiceConfig.getFileBase() +
			ServiceConfig.getFileSeparator()+"Version" + ServiceConfig.getFileSeparator()+ VID_FILE_NAME;
	public static final String VIDJARPATH = ServiceConfig.getFileBase() +
			ServiceConfig.getFileSeparator()+"Version" + ServiceConfig.getFileSeparator()+ VID_JAR_NAME;
	public static final String VIDCLSPATH = ServiceConfig.getFileBase() +
			ServiceConfig.getFileSeparator()+"Version" + ServiceConfig.getFileSeparator()+ VID_CLS_NAME;
}
