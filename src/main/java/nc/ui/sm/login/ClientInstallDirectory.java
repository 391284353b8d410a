/*
 * Builds, and creates on disk, a per-server client code cache directory under user.home. main does
 * this for a target, host and port given on the command line.
 */
package nc.ui.sm.login;

import java.io.File;
import java.io.IOException;

public class ClientInstallDirectory {

	/**
	 * Arguments replace the defaults only when at least three are given, in the order target,
	 * host, port. user.home is set to the target so initNCCodeBase places the cache there.
	 */
	public static void main(String[] args) throws IOException {
		String strHost = "localhost";
		String strPort = "80";
		String strTarget = ".";
		System.out.println("The number of parameters = " + args.length);
		if (args.length >= 3) {
			strTarget = args[0];
			strHost = args[1];
            strPort = args[2];
		}
		System.out.println("Client installation target = " + strTarget);
		System.out.println("Server host = " + strHost);
        System.out.println("Server port = " + strPort);
		
		
		String strWorkDir = System.getProperty("nc.server.location", "c:/ufida/nchome");
		
		System.setProperty("user.home", strTarget);
		
		String strClient = initNCCodeBase(strHost, strWorkDir, strPort);
		
		if (!strClient.endsWith("/")) strClient += "/";  
		strClient += "CODE";
		try {
			File f = new File(strClient);
			if (!f.exists()) {
				f.mkdirs();
			}
		} catch(Exception ex) {
			
		}
		
		System.setProperty("nc.client.dir", strClient);
		
		System.out.println("Generated client directory = " + strClient);
		
	}
	
    /**
     * user.home "/u", host "h", working dir "d:\app" and port "80" give "/u/NCCACHE/h_d--app_80/",
     * created if absent. Its canonical path is returned, or the raw string if that fails.
     */
    public static String initNCCodeBase(String server_host_name, String server_workingdir,String server_port) {
		StringBuffer sb = new StringBuffer();
        String userHome = System.getProperty("user.home").trim();
		sb.append(userHome);
		if (!userHome.endsWith("/")) {
			sb.append("/");
		}
		sb.append("NCCACHE/");
	
		sb.append(server_host_name).append("_");
		sb.append(server_workingdir.replace('\\', '-').replace(':', '-').replace('/', '-')) ;
		sb.append("_");
		sb.append(server_port);
		sb.append("/");
		
		
		String ncCodeBase = sb.toString().replace('\\', '/');
		
		try {
			File f = new File(ncCodeBase);
			if (!f.exists()) {
				f.mkdirs();
			}
			return f.getCanonicalPath();
		} catch (Exception e) {
			return ncCodeBase;
		}
    }

}
