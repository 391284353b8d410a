/*
 * Holds the client's three version maps in one shared instance: package VIDs, jar versions by file
 * name, and location versions per package. readClientVID loads the maps from the cache files, and
 * the setters wrap them in synchronized maps. Each save method queues a write to one daemon worker
 * thread, so saves run in call order after the caller has returned. getClassPath turns a package's
 * VID locations into local class path entries.
 */
package nc.bs.framework.codesync.client;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import nc.bs.framework.ServiceConfig;
import nc.bs.framework.VID;

public class VIDManager {
    private static VIDManager instance = new VIDManager();

    /**
     * Stays null until a package list is read or set. Until then getClientVID returns null, which
     * downloadServerVID takes to mean there is no cache.
     */
    private Map<String,VID[]> clientPackageVid  = null;
    private Map<String,String> clientJarVid = null;
    private Map<String,Map<String,String>> clientCLSVid = null;
    WorkQueue workQueue = new WorkQueue();

    private VIDManager() {}


    public static VIDManager getInstance() {
        return instance;

    }

    public Map<String,VID[]> getClientVID() {
        if(clientPackageVid==null){
            return  null;
        }
        // Each call wraps the same map in a new synchronized view.
        return Collections.synchronizedMap(clientPackageVid);
    }
    public void readClientVID() {

        // Uses mkdir, which creates only this last folder, so the file base must already exist.
        File rootfile = new File(ServiceConfig.getFileBase()+"/Version/");
        if (!rootfile.exists()) //false = File not existed
        {
            rootfile.mkdir();
        }
        // Any error here, including a stored map that is empty, leaves the package map null, so
        // the next sync requests the full list.
        try{
        Map map = Util.readFromFile(Consts.VIDFILEPATH);
        if(map!=null){
            String strKey = (String) map.keySet().iterator().next();
                VID[] vids = (VID[]) map.get(strKey);
            }
            getInstance().setClientVID(map);
        }
        catch(Throwable e){
        	e.printStackTrace();
        	System.out.println("DELET OLD PACKAGE CACHE FILE...");
        	getInstance().setClientVID(null);
        }
        
        Map jarVid = null;
        Map clsVid = null;
        
        // Read errors are ignored here. A null result leaves the field null, and the getter then
        // creates an empty map.
        try{
            jarVid = Util.readFromFile(Consts.VIDJARPATH);
        }
        catch (Throwable e){
            
        }
        try{
            clsVid = Util.readFromFile(Consts.VIDCLSPATH);
        }
        catch (Throwable e){
            
        }
        
        getInstance().setClientJarVid(jarVid);
        getInstance().setClientCLSVid(clsVid);
        
    }


    /**
     * Locks the location map so that two threads cannot each create an inner map for a new
     * package. A repeated location overwrites its version.
     */
    public  void UpdateClientClsVid(String pkgName,String strLoc,String strVid){
        synchronized(getClientCLSVid()){
            Map<String,String> mapLocVid = getClientCLSVid().get(pkgName);
            if(mapLocVid==null){
                mapLocVid = new HashMap<String,String>();
                getClientCLSVid().put(pkgName,mapLocVid);                     
            }
            mapLocVid.put(strLoc, strVid);
        }
    }
    /**
     * Only queues the work. The map is read when the worker runs, and any error it throws is
     * dropped.
     */
    public synchronized void saveClientVID(){
        workQueue.execute(new Runnable(){           
            public void run(){
                Util.saveToFile(Consts.VIDFILEPATH,VIDManager.this.getClientVID());
            }
        });      
    }
    
    public synchronized void saveClientJarVID(){
        workQueue.execute(new Runnable(){           
            public void run(){
                Util.saveToFile(Consts.VIDJARPATH,VIDManager.this.getClientJarVid());
            }
        });
    }
    
    public synchronized void saveClientCLSVID(){
        workQueue.execute(new Runnable(){           
            public void run(){
                Util.saveToFile(Consts.VIDCLSPATH,VIDManager.this.getClientCLSVid());
            }
        });
    }

    /**
     * The old map is cleared before it is replaced, so anyone still holding it sees it empty.
     */
    public void setClientVID(Map<String,VID[]> packageVid) {
        if(clientPackageVid != null){
        	clientPackageVid.clear();
        }
        clientPackageVid=packageVid;
    }

    /**
     * Entries come in this order: the base class folder, the extension class folder, every
     * NORMAL_LIB jar under lib, then every EXT_LIB jar under extension/lib. For example, "NLa.jar"
     * becomes base + LIB_PATH + "a.jar". An unknown package gives an empty list.
     */
    public ArrayList<String> getClassPath(String packName) {
        ArrayList<String> classPath = new ArrayList<String>();
        //如果这个方法调用在客户端连接服务器之前可能会出现空指向异常
        if(clientPackageVid==null){
            return classPath;
        }
        VID[] vid = getClientVID().get(packName);
        if (vid == null) {
            return classPath;
        }

        String path = ServiceConfig.getFileBase();
        classPath.add(path + Consts.CLASS_PATH); //Nclasses  and  Nclasses/extension
        classPath.add(path + Consts.EXT_CLASS_PATH);


        for (int i = 0; i < vid.length; i++) {
            String strLocation = vid[i].getLocation();
            if (strLocation.startsWith(Consts.NORMAL_LIB)) {
                classPath.add(path + Consts.LIB_PATH + strLocation.substring(2));
            }

        }
        for (int i = 0; i < vid.length; i++) {
            String strLocation = vid[i].getLocation();
            if (strLocation.startsWith(Consts.EXT_LIB)) {
                classPath.add(path + Consts.EXT_LIB_PATH + strLocation.substring(2));
            }

        }

        return classPath;
    }

    /**
     * One daemon thread takes tasks in arrival order from a list that is guarded by the list's own
     * lock. execute appends a task and wakes the thread with notify.
     */
    class WorkQueue {
        /* Worker线程池数量 */
        private final int nThreads = 1;
        /* 线程数组 */
        private final PoolWorker[] threads;
        /* 执行队列 */
        private final LinkedList<Runnable> queue = new LinkedList<Runnable>();
        /**
         * 根据给定的线程数量创建工作队列
         *
         */
        public WorkQueue() {
            threads = new PoolWorker[nThreads];
            for (int i=0; i<nThreads; i++) {
                threads[i] = new PoolWorker();
                threads[i].setDaemon(true);
                threads[i].start();
            }
        }

        public void execute(Runnable r) {
            synchronized(queue) {
                queue.addLast(r);
                queue.notify();
            }
        }

        /**
         * 内嵌的工作队列线程池Worker类
         *
         */
        private class PoolWorker extends Thread {
            public void run() {
                Runnable r;

                while (true) {
                    synchronized(queue) {
                        while (queue.isEmpty()) {
                            try
                            {
                                queue.wait();
                            }
                            catch (InterruptedException ignored)
                            {
                            }
                        }

                        r = queue.removeFirst();
                    }
                    // The task runs outside the lock, so execute never waits on a slow save. Its
                    // exceptions are dropped, and the worker pauses 10 ms before taking the next
                    // task.
                    try
                    {
                        r.run();
                        Thread.sleep(10);
                    }
                    catch (Exception e)
                    {
                    }
                }
            }
        }
    }
    
    public static void main(String[] args){

       
    }


    /**
     * Creates an empty synchronized map on first use, so callers can add entries without checking
     * for null.
     */
    public Map<String,String> getClientJarVid() {
        if(clientJarVid==null){
            clientJarVid = Collections.synchronizedMap(new HashMap<String,String>());
        }
        return clientJarVid;
    }


    public void setClientJarVid(Map<String,String> clientJarVid) {
        this.clientJarVid = clientJarVid==null?null:Collections.synchronizedMap(clientJarVid);
    }


    public Map<String,Map<String,String>> getClientCLSVid() {
        if(clientCLSVid==null){
            clientCLSVid = Collections.synchronizedMap(new HashMap<String,Map<String,String>>());
        }
        return clientCLSVid;
    }


    public void setClientCLSVid(Map<String,Map<String,String>> clientCLSVid) {
        this.clientCLSVid = clientCLSVid==null?null:Collections.synchronizedMap(clientCLSVid);
    }
    
}
