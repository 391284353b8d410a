/*
 * Keeps the client's code version data in step with the server and fetches the code that class
 * loading asks for. downloadServerVID loads the cached version maps through VIDManager and then
 * asks the server for its package VIDs. When a cache exists it sends an MD5 digest of the client
 * map, and an empty reply means nothing changed. downloadClassFIle posts a request for one
 * package, writes each returned file under the file base with writeFile, and records the new
 * versions in VIDManager, which saves them on its background queue. Every request goes through
 * post, which sends form text, reads back one object and keeps the session cookie for later calls.
 */
package nc.bs.framework.codesync.client;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import nc.bs.framework.ServiceConfig;
import nc.bs.framework.VID;
import nc.bs.framework.comn.NetObjectInputStream;
import nc.vo.framework.rsa.Encode;
import nc.vo.logging.Debug;

public class DownloadService {

    /**
     * Defaults to the configured servlet address. initVID replaces it, so any call made before
     * initVID uses this default.
     */
    static String serverUrl = ServiceConfig.getBaseHttpURL() + ServiceConfig.getCodeSyncServletURL();

    /**
     * The URL is stored first so that the version download posts to it. The class loader is
     * touched only after the version sync has finished.
     */
    public static void initVID(String url) {
        serverUrl = url;

        downloadServerVID();

        //加载NCClassLoader的静态Block.
        NCClassLoader.getNCClassLoader(ServiceConfig.getFileBase(), NCClassLoader.class.getClassLoader());

    }

    public static String getServerUrl() {
        return serverUrl;
    }

    /**
     * Synchronized, so only one thread syncs the maps at a time. The caches are read first, so
     * getClientVID returns null only when no package cache could be loaded. In that case the full
     * list is requested; in every other case a digest is sent instead.
     */
    public static synchronized void downloadServerVID() {
        VIDManager.getInstance().readClientVID();

        // Allows up to four attempts. Each exception lowers the count and the loop retries at
        // once. On the fourth failure it throws a RuntimeException that wraps the last cause.
        int tryNum = 4;

        boolean download = false;
        while (!download) {
            try {
                Map serverVids = null;
                if (VIDManager.getInstance().getClientVID() == null) {
                    String param = "TYPE=downloadPVIDs";
                    serverVids = (Map) post(getServerUrl(), param);
                    VIDManager.getInstance().setClientVID(serverVids);

                    // An empty jar map after a full package download means the jar cache was
                    // missing or empty. In that case the whole file base is wiped and the lib
                    // folder recreated before the package cache is saved.
                    if (VIDManager.getInstance().getClientJarVid().isEmpty()) {
                    	Debug.debug("clear codes before version 5.5 ");
                        //Clear all previous Version file and codes.
                        Util.clearFile(ServiceConfig.getFileBase());
                        //Recreate the lib folder.
                        Util.mkDir(ServiceConfig.getFileBase()+ServiceConfig.getFileSeparator()+"lib");
                    }
                    VIDManager.getInstance().saveClientVID();
                } else {
                	//对比客户端和服务端VID信息， Server端根据客户端的VIDList生成Digest，并与服务端Digest进行对比，如果不想等则取得服务端完整的VIDList
                    Map clientMap = VIDManager.getInstance().getClientVID();
                    String param = "TYPE=downloadPVIDs&digest="+URLEncoder.encode(getDigest(clientMap),"UTF-8");
                    serverVids = (Map) post(getServerUrl(), param);
                    // An empty reply is taken to mean the digests matched. Any other reply
                    // replaces the whole package map and is queued for saving.
                    if (serverVids.isEmpty()){
                    	Debug.debug("client and server vid is same");
                    }else{
                    	Debug.debug("client and server vid is not same");                    
                    	VIDManager.getInstance().setClientVID(serverVids);
                    	VIDManager.getInstance().saveClientVID();
                    }
                    // If the jar map has entries but the class-location map is empty, the non-jar
                    // entries are moved out of the jar map once. Both maps are saved afterwards.
                    if (!VIDManager.getInstance().getClientJarVid().isEmpty()
                            && VIDManager.getInstance().getClientCLSVid().isEmpty()) {
                    	Debug.debug("process 5.5 before version update and create CLSVIDCache.dat");
                        //V5.01 Update to V5.5
                        update501to55(VIDManager.getInstance().getClientJarVid(), VIDManager.getInstance().getClientCLSVid());
                        VIDManager.getInstance().saveClientJarVID();
                        VIDManager.getInstance().saveClientCLSVID();
                    }
                }
                // Reached only when no step threw, which ends the retry loop.
                download = true;
            } catch (Exception e) {
                Debug.error("Exception caught while download server code version, try again...");
                tryNum--;
                if (tryNum == 0)
                    throw new RuntimeException("Exception caught while download server code version:", e);
            }
        }
    }
    
    /**
     * 5.01 升级后，将Jar映射中的非jar条目移入Clsvid，并从Jar映射中删除。
     */
    private static void update501to55(Map<String,String> mapJar,Map<String, Map<String,String>> mapRes){
        // Keys are collected here and removed after the loop, because removing from mapJar while
        // iterating its key set would throw ConcurrentModificationException.
        List<String> clearList = new ArrayList<String>();
        //保留jar包，收集其余条目
        for(String key:mapJar.keySet()){
            if(key.endsWith(".jar")){
            	System.out.println("Jar:"+key); 
                continue;
            }
            clearList.add(key);
                
            //处理classvid
            int normalIndex =key.indexOf(Consts.NORMAL_PATCH);
            int intIndex = normalIndex<0?key.indexOf(Consts.EXT_PATCH):normalIndex;
            if(intIndex>0){
                String pkgName = key.substring(0,intIndex);
                String strLoc = key.substring(intIndex); 
            	VIDManager.getInstance().UpdateClientClsVid(pkgName,strLoc, mapJar.get(key));                
            }
        }        

        for(String key : clearList){
            mapJar.remove(key);
        }  
        VIDManager.getInstance().saveClientCLSVID();
    }

	/**
	 * 根据包名及其VID计算MD5摘要。
	 */
	public static String getDigest(Map<String, VID[]> map) {
		// The digest text lists package names in sorted order, each followed by the location and
		// pid of its VIDs in array order. This makes the text independent of the map's iteration
		// order.
		StringBuffer digest=new StringBuffer();
		try{
			 MessageDigest md=MessageDigest.getInstance("MD5");
			 String[] pkgAry =new String[map.keySet().size()] ;
			 map.keySet().toArray(pkgAry);
			 StringBuffer sb=new StringBuffer();
			 
			 //对包名进行排序
			 Arrays.sort(pkgAry);
			 for (String str:pkgAry){
				 sb.append(str);
				 VID[] vids=map.get(str);
				 for (int i =0;i<vids.length;i++){
				 	VID vid=vids[i];
					 sb.append(vid.getLocation() + vid.getPid());
				 }
			 }
			 byte[] sourBytes =sb.toString().getBytes("UTF-8");
			 byte[] digestBytes = md.digest(sourBytes);
			 // Each MD5 byte is appended as a signed decimal number with no separator. For
			 // example, bytes 0x0A and 0xF0 give "10-16".
			 if (digestBytes!=null){
				 int n=digestBytes.length;
				 for (int i =0;i< n;i++){
					 digest.append(digestBytes[i]);
				 }
			 }
		}catch (NoSuchAlgorithmException e){
			e.printStackTrace(System.out);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return digest.toString();
	}

	/**
	 * Each VID location is added to the comma-joined locale parameter. Jar versions are kept under
	 * their names without the two-character prefix, and other versions under their full location.
	 * Only non-jar versions are recorded here; writeFile records the version of each jar it
	 * actually receives.
	 */
	public static synchronized void downloadClassFIle(String packName, List<VID> vids, String className, int type)
            throws ClassNotFoundException {

        HashMap<String,String> downJarVersion=new HashMap<String,String>();
        HashMap<String,String> downNotJarVersion=new HashMap<String,String>();
        
        StringBuffer sbRet = new StringBuffer();
        for (int i = 0; i < vids.size(); i++) {
            VID vid = vids.get(i);
            String strLocation = vid.getLocation();
            // A comma goes only between entries. For example, locations "NLa.jar" and "P:x" give
            // "NLa.jar,P:x".
            if (i == vids.size()-1)
                sbRet.append(strLocation);
            else
                sbRet.append(strLocation + ",");
            
            // For example, "NLa.jar" is stored under "a.jar", which is the file name writeFile
            // later looks up.
            if(strLocation.endsWith(".jar")){
                //去掉前边的库位置类型
                downJarVersion.put(strLocation.substring(2,strLocation.length()),vid.getPid());
            }
            else{
                downNotJarVersion.put(strLocation,vid.getPid());
            }
        }

        String path = sbRet.toString();

        // On the first attempt the values are sent without any encoding.
        String param =
            "TYPE=downloadPackage&packageName="
                + packName
                + "&locale="
                + path
                + "&class="
                + className
                + "&type="
                + type;
        Debug.debug("down info::" + param);

        List<ClassFileVO> classFileList = new ArrayList<ClassFileVO>();
        // If the plain request fails for any reason, it is sent once more with the package name,
        // locale and class passed through Encode. A second failure is turned into
        // ClassNotFoundException.
        try {
            classFileList = (List<ClassFileVO>) post(getServerUrl(), param);
        } catch (Throwable e) {
        	Encode encode = new Encode();
        	String encodedPackName = encode.encode(packName);
        	path = encode.encode(path);
        	className = encode.encode(className);
            param =
                "TYPE=downloadPackage&packageName="
                    + encodedPackName
                    + "&locale="
                    + path
                    + "&class="
                    + className
                    + "&type="
                    + type;
            try {
                classFileList = (List<ClassFileVO>) post(getServerUrl(), param);
            } catch (Throwable e1) {
                e1.printStackTrace();
                throw new ClassNotFoundException("code download exception,pls check server is started..");
            }
        }
        // A null reply writes nothing, records no versions and returns normally.
        if (classFileList != null) {
            try {
                // Files are written before any non-jar version is recorded. If writing throws
                // IOException, those versions stay unrecorded and the error surfaces as
                // ClassNotFoundException.
                writeFile(classFileList, packName, type, downJarVersion);
                //不需要对jar包更新VID
                for(String strLoc : downNotJarVersion.keySet()){
                    VIDManager.getInstance().UpdateClientClsVid(packName, strLoc, downNotJarVersion.get(strLoc));
                }
                
                // The class-location cache is queued for saving only when a non-jar version was
                // recorded.
                if(downNotJarVersion.size()>0){
                    VIDManager.getInstance().saveClientCLSVID();
                }
                
            } catch (IOException e) {
                e.printStackTrace();
                throw new ClassNotFoundException("code write exception,pls check " + ServiceConfig.getFileBase(), e);
            }
        }
    }

    /**
     * Jars go to the folder from Util.getJarDirectory, and their version is put in the jar map.
     * Other files go to the package folder from Util.getDirectory. A missing folder is created
     * before the file is copied.
     */
    private static void writeFile(List<ClassFileVO> classFileList, String packName, 
    		int type,HashMap<String,String> downVersion)
        throws IOException {
    	boolean isUpdateClientJar = false;
    
        File rootfile = new File(ServiceConfig.getFileBase());
        if (!rootfile.exists()) //false = File not existed
            {
            rootfile.mkdirs();
        }
        Iterator iter = classFileList.iterator();
        while (iter.hasNext()) {
            ClassFileVO classFile = (ClassFileVO) iter.next();
            byte[] content = classFile.getByteCodes();
            String filename = classFile.getFileName();
            
            if (filename.endsWith(".jar")){
            	//update client jar map;
                VIDManager.getInstance().getClientJarVid().put(filename, downVersion.get(filename));
                isUpdateClientJar = true;
                String fileStr = Util.getJarDirectory(classFile.isExt());
                File directory = new File(fileStr);
                if (!directory.exists())//files not existed
                    {
                    directory.mkdirs();
                }
                String filePath = fileStr + filename;
                Debug.debug("downloading the jar file:" + filePath);
                Util.copyFiletoLocal(filePath, false, content);
                continue;
            }
            StringBuffer file = new StringBuffer();
            Debug.debug("downloading patch or resource file:" + filename);
            String current_directory = Util.getDirectory(classFile.isExt(), packName);
            File directory = new File(current_directory);
            if (!directory.exists())//files not existed
                {
                directory.mkdirs();
            }
            file.append(current_directory).append(filename);
            Util.copyFiletoLocal(file.toString(), false, content);
        }
        
        // The jar cache is queued for saving once, after all files are written, and only if a jar
        // arrived.
        if(isUpdateClientJar){
            VIDManager.getInstance().saveClientJarVID();
        }
    }

    /**
     * 向http URl主机发送post请求
     * @param host	主机地址，包括端口号
     * @param param	参数列表.支持字符串:param="param1=value1&param2=value2"
     */
    public static Object post(String host, String param) throws IOException, ClassNotFoundException {
        // The body is the parameter text exactly as given, so callers must encode values
        // themselves. After the first JSESSIONID cookie is received, it is kept in the
        // jsessionid.cookie system property and sent as the Cookie header on every later call in
        // this JVM. While that property is set, Set-Cookie headers are no longer read.
        NetObjectInputStream in = null;
        URLConnection con = null;
        PrintWriter pw = null;
        try {
            Object result = null;
            URL url = new URL(host);
            con = url.openConnection();
            String sessionid = System.getProperty("jsessionid.cookie");
            if (sessionid != null) {
                ((HttpURLConnection) con).setRequestProperty("Cookie", sessionid);
            }
            // setDoOutput makes the HTTP connection send a POST. The writer is closed before the
            // reply is read, so the whole body has been sent by then.
            con.setDoOutput(true);
            pw = new PrintWriter(con.getOutputStream());
            pw.write(param);
            pw.flush();
            pw.close();
            // The reply is read as one serialized object, and each caller casts it to the type its
            // request expects.
            result = NetObjectInputStream.readObject(con.getInputStream(), null);

            if (sessionid == null) {
                List<String> cookieVal = con.getHeaderFields().get("Set-Cookie");
                sessionid = jsessionIdCookie(cookieVal);
                if (sessionid != null) {

                    System.setProperty("jsessionid.cookie", sessionid);
                }
            }
            return result;
        } finally {
            if (in != null) {
                in.close();
            }
            if (pw != null) {
                pw.close();
            }
        }
    }

    /**
     * Returns the first Set-Cookie value that contains JSESSIONID or jsessionid, cut before its
     * first semicolon. For example, "JSESSIONID=ab12; Path=/" gives "JSESSIONID=ab12". A null list
     * or no match gives null.
     */
    private static String jsessionIdCookie(List<String> list) {
        if (list != null) {
            for (String s : list) {
                int index = s.indexOf(";");
                if (index > 0) {
                    s = s.substring(0, index);
                }
                if (s.trim().length() > 0
                    && (s.indexOf("JSESSIONID") >= 0 || s.indexOf("jsessionid") >= 0)) {
                    return s;
                }
            }
        }
        return null;
    }
}
