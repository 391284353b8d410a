/*
 * Hosts a client as an applet, either in a browser plugin or in a local frame, and hands control
 * to a loader class chosen from applet parameters. init checks that the server answers and may
 * show a logo panel. It then allows only one visible instance per JVM, using a map kept in the
 * system properties, sets up the local code cache and NCClassLoader, and reflectively constructs
 * the chosen loader with this applet. start swaps the logo back out for the applet. callNC and
 * callNCByIft run server-loaded classes for outside callers, blocking until init sets isInited and
 * calls notifyAll.
 */
package nc.ui.sm.login;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.security.AccessController;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;

import javax.swing.JApplet;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import nc.bs.framework.ServiceConfig;
import nc.bs.framework.codesync.client.DownloadService;
import nc.bs.framework.codesync.client.NCClassLoader;

import netscape.javascript.JSObject;

import sun.security.action.GetPropertyAction;

public class AppletContainer extends JApplet{
	 static {
	        System.setProperty("sun.swing.enableImprovedDragGesture", "");
	        SwingUtilities.invokeLater(new Runnable() {

	            public void run() {
	                setTimeZone();
	            }

	        });
	        setTimeZone();
	    }
	
	private static final long serialVersionUID = 5304168956122379053L;
	private Panel ncLogoPanel = null;

	/**
	 * Cleared by start; while it is false, the logo panel's imageUpdate returns false, so the
	 * image stops driving repaints.
	 */
	private boolean imgUpdate = true;

	/**
	 * Tracks logo loading under ID 0 so each load can block until the image is ready.
	 */
	private MediaTracker mt = new MediaTracker(this);

	private Image logoImg = null;

	/**
	 * Set to true once initialization has finished.
	 */
	private boolean isInited = false;

	/**
	 * System properties key under which the shared instance map is stored.
	 */
	private final static String key = "_$$UFIDA_NC_APPLETCONTAINER_KEY$$_";

	/**
	 * Loads the logoimage parameter relative to the code base and blocks until it finishes. A
	 * height of -1 after that means the load failed, so the bundled logo.gif is used instead,
	 * which may itself leave logoImg null.
	 */
	private void initLogoImg() {
		if (logoImg == null) {
			String strlogoImg = getParameter("logoimage");
			if (strlogoImg != null && strlogoImg.trim().length() > 0) {
				try {
					URL imgURL = new URL(getCodeBase(), strlogoImg);
					logoImg = Toolkit.getDefaultToolkit().createImage(imgURL);
					mt.addImage(logoImg, 0);
					mt.waitForID(0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		if (logoImg == null || logoImg.getHeight(this) == -1) {
			logoImg = loadDefaultLogoImg();
		}
	}

	/**
	 * Returns null when logo.gif cannot be found through this class's loader.
	 */
	private Image loadDefaultLogoImg() {
		URL url = this.getClass().getClassLoader().getResource("logo.gif");
		Image img = null;
		if (url != null) {
			img = Toolkit.getDefaultToolkit().createImage(url);
			mt.addImage(img, 0);
			try {
				mt.waitForID(0);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		return img;
	}

	/**
	 * Built once and cached. The image width and height are captured at creation, so a logo
	 * replaced later would still be centered using the old size.
	 */
	private Panel getNcLogoPanel() {
		if (ncLogoPanel == null) {
			final int imgW = logoImg.getWidth(this);
			final int imgH = logoImg.getHeight(this);
			ncLogoPanel = new Panel() {
				private static final long serialVersionUID = -6766895528225624249L;

				// Calling paint directly skips AWT's default background clear before painting.
				public void update(Graphics g) {
					paint(g);
				}
			};
			ncLogoPanel.setLayout(new BorderLayout());
			if (logoImg != null) {
				JPanel iconPanel = new JPanel() {
					private static final long serialVersionUID = 3471839806089846354L;

					public void paintComponent(Graphics g) {

						super.paintComponent(g);
						Dimension size = getSize();
						// Centers the image: a 400-pixel-wide panel and a 100-pixel image give x =
						// (400 - 100) / 2 = 150.
						int x = (size.width - imgW) / 2;
						int y = (size.height - imgH) / 2;
						g.drawImage(logoImg, x, y, this);

					}

					public boolean imageUpdate(Image img, int infoflags, int x,
							int y, int w, int h) {
						boolean b = super.imageUpdate(img, infoflags, x, y, w,
								h);
						// Equivalent to b && imgUpdate.
						return !(!b || !imgUpdate);
					}
				};
				iconPanel.setDoubleBuffered(true);
				iconPanel.setBackground(Color.white);
				ncLogoPanel.add(iconPanel, BorderLayout.CENTER);
			}
		}
		return ncLogoPanel;
	}

	/**
	 * Reverses the swap done in init. If the logo panel sits in a container, it is removed and the
	 * applet is put back in the center, then the frame is revalidated and repainted.
	 */
	public void start() {
		imgUpdate = false;
		try {
			if (logoImg != null) {
				Container con = getNcLogoPanel().getParent();
				if (con != null) {
					con.remove(getNcLogoPanel());
					con.add(this, BorderLayout.CENTER);
				}
			}
		} catch (Throwable th) {
			th.printStackTrace();
		}
		Frame f = JOptionPane.getFrameForComponent(this);
		if (f != null) {
			f.invalidate();
			f.validate();
			f.repaint();
		}
	}

	public String getAppletInfo() {
		return "AppletContainer"
				+ "\n\n创建日期：(2002-5-10 14:55:09)\n@author 王小明\n";
	}

	private String getSysURLBaseString() {
		StringBuffer sb = new StringBuffer();
		sb.append(getParameter("SCHEME"));
		sb.append("://");
		sb.append(getParameter("SERVER_IP"));
		sb.append(":");
		sb.append(getParameter("SERVER_PORT"));
		return sb.toString();
	}

	/**
	 * Locking System.class makes lookup-or-create atomic and matches the lock in canShow. Keeping
	 * the map in the system properties shares it across the whole JVM.
	 */
	private static Map<AppletContainer, Boolean> getMap() {

		synchronized (System.class) {
			Map<AppletContainer, Boolean> hm = (Map<AppletContainer, Boolean>) System.getProperties()
					.get(key);
			if (hm == null) {
				hm =  Collections
						.synchronizedMap(new HashMap<AppletContainer, Boolean>());
				System.getProperties().put(key, hm);
			}
			return hm;
		}
	}

	/**
	 * Grants showing only when no registered applet holds true, then records the result for this
	 * applet. The first applet gets true, and a second gets false while the first is registered.
	 * Once destroy removes the first, the next applet gets true, because false entries never
	 * block.
	 */
	protected static boolean canShow(AppletContainer applet) {
		synchronized (System.class) {
			Map<AppletContainer, Boolean> hm = getMap();
			boolean canShow = true;
			Iterator<Boolean> iter = hm.values().iterator();

			while (iter.hasNext()) {
				boolean b = iter.next().booleanValue();

				if (b) {
					canShow = false;
					break;
				}
			}
			hm.put(applet, Boolean.valueOf(canShow));
			return canShow;
		}
	}

	/**
	 * Replaces everything in the content pane with one centered label and refreshes the component
	 * tree UI.
	 */
	protected static void showErrorInfo(JApplet applet, String msg) {
		Container panel = applet.getContentPane();
		panel.removeAll();
		panel.setLayout(new BorderLayout());
		JLabel label = new JLabel(msg, JLabel.CENTER);
		panel.add(label, BorderLayout.CENTER);
		SwingUtilities.updateComponentTreeUI(applet);

	}

	/**
	 * removeMe goes through callNC, which waits while isInited is false, so it must run before
	 * isInited is cleared. It runs only outside a browser.
	 */
	public void destroy() {
		Map<AppletContainer, Boolean> hm = getMap();
		if (hm.containsKey(this)) {
			hm.remove(this);
		}
		if (isInited) {
			if (!isRunInNavigator()) {
				removeMe();
			}
			isInited = false;
		}
	}

	private String getServerURL() {
		StringBuffer sb = new StringBuffer();
		sb.append(getParameter("SCHEME"));
		sb.append("://");
		sb.append(getParameter("SERVER_IP"));
		sb.append(":");
		sb.append(getParameter("SERVER_PORT"));
		sb.append("/");
		return sb.toString();
	}

	/**
	 * JSObject.getWindow succeeds only inside a browser plugin, so any throwable means a local
	 * run.
	 */
	private boolean isRunInNavigator() {
		boolean b = false;
		try {
			JSObject.getWindow(this);
			b = true;
		} catch (Throwable e) {
			b = false;
		}
		return b;
	}


	/**
	 * True only if a stream to the server root opens. The stream is closed again and its content
	 * ignored.
	 */
	private boolean checkServer() {
		boolean b = false;
		URL url = null;
		InputStream in = null;
		try {
			url = new URL(getServerURL());
			in = url.openStream();
			b = true;
		} catch (Throwable th) {
			b = false;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
		return b;
	}
	

	
	public void init() {
		super.init();
		try{
		System.setSecurityManager(null);
		}catch(Throwable th){
			
		}
		// Published as a system property so other code in the JVM can tell a browser run from a
		// local one.
		boolean isInNavigator = isRunInNavigator();
		System.getProperties().put("_ISRUNINNAVIGATOR_",
				Boolean.valueOf(isInNavigator));
		if (!isInNavigator) {
			System.out.println("run in local application.");
			Frame f = JOptionPane.getFrameForComponent(this);		
			
			// Local run: maximize the hosting frame and route window closing to destroy.
			if (f != null) {
				f.setResizable(true);
				Dimension size = Toolkit.getDefaultToolkit().getScreenSize();
				System.out.println("wangxmappletContainerheight:"+size.getHeight()+"     wight:"+size.getWidth());
				f.setSize(size);
				if (Toolkit.getDefaultToolkit().isFrameStateSupported(
						Frame.MAXIMIZED_BOTH)) {
					f.setExtendedState(Frame.MAXIMIZED_BOTH);
				}
				if(f instanceof JFrame){
				((JFrame)f).setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
				}
				f.addWindowListener(new WindowAdapter() {
					public void windowClosing(WindowEvent e) {
						AppletContainer.this.destroy();
					}
				});
			}
		}
		// Returning here leaves isInited false, so later callNC calls wait 30 seconds and then
		// throw.
		if (!checkServer()) {
			showErrorInfo(this, "can't connect to server");
			return;
		}
		setFocusable(false);
		initLogoImg();

		// In a browser, every sibling of the applet is removed from the parent and the logo panel
		// is added in the center, until start swaps it back.
		if (logoImg != null && isRunInNavigator()) {
			Container container = getParent();
			Component[] comps = container.getComponents();
			int count = comps == null ? 0 : comps.length;
			for (int i = 0; i < count; i++) {
				if (!comps[i].equals(this)) {
					container.remove(comps[i]);
				}
			}
			container.add(getNcLogoPanel(), java.awt.BorderLayout.CENTER);
			container.invalidate();
			container.validate();
			container.repaint();
			getNcLogoPanel().repaint();

		}
		// A missing or empty onlyOnePerVM means "Y". canShow still runs and registers this applet
		// even when the value is not "Y".
		String onlyOnePerVM = getParameter("onlyOnePerVM");
		if (onlyOnePerVM == null || onlyOnePerVM.trim().length() == 0) {
			onlyOnePerVM = "Y";
		}
		if (!canShow(this) && onlyOnePerVM.trim().equalsIgnoreCase("Y")) {
			showErrorInfo(
					this,
					"Can't show NC login interface in the same web browser (java process) more than one time.");
			return;
		}
		System.setProperty("nc.run.side", "client");
		initCodeCacheParams();
		// Set on the current thread and, via invokeAndWait, on the event dispatch thread, so Swing
		// code also resolves classes through NCClassLoader.
		Thread.currentThread().setContextClassLoader(
				NCClassLoader.getNCClassLoader());
		if (!SwingUtilities.isEventDispatchThread()) {
			try {
				SwingUtilities.invokeAndWait(new Runnable() {
					public void run() {
						Thread.currentThread().setContextClassLoader(
								NCClassLoader.getNCClassLoader());
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		String strAutoTest = getParameter("autoTest");
		if (strAutoTest == null) {
			strAutoTest = "N";
		}
		System.setProperty("autoTest", strAutoTest);

		String serverPort = getParameter("AT_SERVER_PORT");
		if (serverPort != null) {
			System.setProperty("AT_SERVER_PORT", serverPort);
		}

		// Picks the loader: uiclsname wins, then uiloader, then the cached-code path.
		// isClientCacheCode defaults to true when absent.
		try {
			String uiClsName = getParameter("uiclsname");
			String uiLoaderCls = getParameter("uiloader");
			String openFuncNode=getParameter("funcNode");
			System.out.println(openFuncNode);
			if (uiClsName != null && uiClsName.trim().length() > 0) {
				startUI(uiClsName.trim());
			} else if (uiLoaderCls != null && uiLoaderCls.trim().length() > 0) {
				loaderUI(uiLoaderCls);
			} else {
				String strClientCacheCode = getParameter("isClientCacheCode");

				boolean isClientCacheCode = strClientCacheCode == null ? true
						: strClientCacheCode.equalsIgnoreCase("Y");
				if (isClientCacheCode) {
					System.out.println("Codes are cached at the client side.");
					Class.forName("nc.ui.sm.login.AppletContainer");
					String key = getParameter("LOGINKEY");
					String uclientKey = getParameter("uclientKey");
					String usercode = getParameter("usercode");
					// In a browser without LOGINKEY, LoaderForIE receives the LoginUIType
					// parameter. Otherwise funcNode, then uclientKey, then LOGINKEY selects the
					// loader, falling back to Loader with LoginUIType.
					if (isRunInNavigator()
							&& (key == null || key.length() == 0)) {
						startDesktopIE(this, getParameter("LoginUIType"));
					} else {
						if(openFuncNode!=null&&openFuncNode.length()>0){
							// isInited is set before this loader runs, so callNC calls made from
							// inside it do not wait.
							isInited = true;
							startDescktopOther(this, key);
						}
						else if (uclientKey != null && uclientKey.trim().length() > 0) {
							startDescktop3(this, uclientKey, usercode);
						} else if (key != null && key.trim().length() > 0) {
							startDescktop2(this, key);
						} else {
							String loginUIType = getParameter("LoginUIType");
							startDescktop(this, loginUIType);
						}
					}
				} else {
					System.out
							.println("Codes are not cached at the client side.");
					new Loader2(this, getParameter("LoginUIType"));
				}
			}

		} catch (ClassNotFoundException e) {
			System.out
					.println("=============ClassNotFoundException has happened=============");
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Releases callers blocked in callNC or callNCByIft. The early returns above skip this
		// step.
		synchronized (this) {
			isInited = true;
			notifyAll();
		}
	}

	/**
	 * Constructs UILoader with the applet and the class name. Failures are printed and shown in
	 * the applet.
	 */
	private void startUI(String uiClsName) {
		try {
			System.out.println("begin loading ui :" + uiClsName);
			Class c = Class.forName("nc.ui.sm.login.UILoader", true,
					NCClassLoader.getNCClassLoader());
			Class[] cp = { JApplet.class, String.class };
			Constructor con = c.getConstructor(cp);
			Object[] oa = { this, uiClsName };
			con.newInstance(oa);
		} catch (Exception e) {
			e.printStackTrace();
			String msg = "load ui err:" + "  '" + uiClsName + "'" + "  "
					+ "Exception" + ": " + e.getMessage();
			showErrorInfo(this, msg);
		}
	}

	/**
	 * The named loader class must offer a public constructor taking a JApplet.
	 */
	private void loaderUI(String uiLoaderCls) {
		try {
			uiLoaderCls = uiLoaderCls.trim();

			Class c = Class.forName(uiLoaderCls, true, NCClassLoader
					.getNCClassLoader());
			Class[] cp = { JApplet.class };
			Constructor con = c.getConstructor(cp);
			Object[] oa = { this };
			con.newInstance(oa);
		} catch (Exception e) {
			e.printStackTrace();
			String msg = "Name of loader is " + "'" + uiLoaderCls + "'" + "  "
					+ "Exception" + ": " + e.getMessage();
			showErrorInfo(this, msg);
		}
	}

	private void startDescktop(Applet a, String LoginUIType) throws Exception {
		Class c = Class.forName("nc.ui.sm.login.Loader", true,
				NCClassLoader.getNCClassLoader());

		Class[] cp = { javax.swing.JApplet.class, String.class };
		Constructor con = c.getConstructor(cp);
		Object[] oa = { a, LoginUIType };
		con.newInstance(oa);

	}

	private void startDescktop2(Applet a, String key) throws Exception {
		System.out.println("into startDescktop2");
		Class c = Class.forName("nc.ui.sm.login.Loader3", true,
				NCClassLoader.getNCClassLoader());
		Class[] cp = { javax.swing.JApplet.class, String.class };
		Constructor con = c.getConstructor(cp);
		Object[] oa = { a, key };
		con.newInstance(oa);
	}
	private void startDescktopOther(Applet a, String key) throws Exception {//专门针对外部提供的接口funcNode。做的接口。
		System.out.println("into nc.ui.sm.login.OtherAppsLoader");
		Class c = Class.forName("nc.ui.sm.login.OtherAppsLoader", true,
				NCClassLoader.getNCClassLoader());
		c.getConstructors();
		Class[] cp = { javax.swing.JApplet.class, String.class };
		Constructor con = c.getConstructor(cp);
		Object[] oa = { a, key };
		con.newInstance(oa);
	}
	
	/**
	 * The constructor receives (applet, usercode, key), the reverse order of this method's last
	 * two parameters.
	 */
	private void startDescktop3(Applet a, String key,String usercode) throws Exception {
		System.out.println("into startDescktop3");
		Class c = Class.forName("nc.ui.sm.login.Loader4", true,
				NCClassLoader.getNCClassLoader());
		Class[] cp = { javax.swing.JApplet.class, String.class,
				String.class };
		Constructor con = c.getConstructor(cp);
		Object[] oa = { a, usercode, key };
		con.newInstance(oa);
	}
	
	private void startDesktopIE(Applet a,String key) throws Exception
	{
		System.out.println("into startDescktopIE");
		Class c = Class.forName("nc.ui.sm.login.LoaderForIE", true,
				NCClassLoader.getNCClassLoader());
		Class[] cp = { javax.swing.JApplet.class, String.class };
		Constructor con = c.getConstructor(cp);
		Object[] oa = { a, key };
		con.newInstance(oa);
		
	}
	
	/**
	 * Through callNC, calls removeMe with no arguments on a new instance of the named class.
	 */
	public void removeMe() {
		try {
			callNC("nc.ui.sm.login.RmoveMe", "removeMe", null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * user.home is taken from nc.client.location, else from ClientHome, ignoring blank values and
	 * the text "null". The code cache directory is derived from user.home, so this must run first.
	 */
	private void initCodeCacheParams() {
		String clientHome = System.getProperty("nc.client.location");
		if (clientHome == null || clientHome.trim().length() == 0) {
			clientHome = getParameter("ClientHome");
		}
		if (clientHome != null && clientHome.trim().length() > 0
				&& !"null".equals(clientHome))
			System.setProperty("user.home", clientHome);

		String strCodeBase = ClientInstallDirectory.initNCCodeBase(
				getParameter("SERVER_HOST_NAME"),
				getParameter("SERVER_WORKINGDIR"), getParameter("SERVER_PORT"));
		System.setProperty("client.code.dir", strCodeBase);
		String baseHttpURL = getSysURLBaseString();
		String fileBase = strCodeBase;
		// getCanonicalPath drops the trailing slash, so it is added back: "/u/NCCACHE/h_d--app_80"
		// becomes "/u/NCCACHE/h_d--app_80/CODE".
		if (!fileBase.endsWith("/"))
			fileBase = fileBase + "/";
		fileBase = fileBase + "CODE";
		ServiceConfig.setFileBase(fileBase);
		ServiceConfig.setBaseHttpURL(baseHttpURL);
		// The context path goes only into the DownloadService URL, while ServiceConfig keeps the
		// bare base URL.
		String contextPath = getParameter("CONTEXT_PATH");
		if (contextPath != null && contextPath.trim().length() > 0)
			baseHttpURL = baseHttpURL + "/" + contextPath;
		DownloadService.initVID(baseHttpURL + "/CodeSynServlet");
	}

	/**
	 * Waits up to 30 seconds for init to finish, else throws. The class must be defined by
	 * NCClassLoader itself. With argList non-null the method takes one String, otherwise none, and
	 * it runs on a new instance. Any reflective failure, including the loader check, is printed
	 * and null is returned.
	 */
	public Object callNC(String className, String methodName, String argList) {
		if (!isInited) {
			synchronized (this) {
				if (!isInited) {
					try {
						wait(30000);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			if (!isInited) {
				throw new RuntimeException(
						"NCApplet have not initialized,pls try again after moment");
			}
		}
		Object retObj = null;
		// DefaultStyle is instantiated first, and a failure there is printed but does not stop the
		// call.
		try {
			Class cls = NCClassLoader.getNCClassLoader().loadClass(
					"nc.ui.pub.style.DefaultStyle");
			cls.newInstance();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		try {

			Class c = NCClassLoader.getNCClassLoader().loadClass(className);
			if (c.getClassLoader() != NCClassLoader.getNCClassLoader())
				throw new SecurityException("class " + className + " is not code of the server");
			Method m = null;
			if (argList != null) {
				m = c.getMethod(methodName, new Class[] { String.class });
				retObj = m.invoke(c.newInstance(), new Object[] { argList });
			} else {
				m = c.getMethod(methodName, null);
				retObj = m.invoke(c.newInstance(), null);
			}

		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		}
		return retObj;
	}

	/**
	 * Uses the same wait and loader check as callNC, but the class must implement IJSCallNC, and
	 * process(argList) supplies the result. Every failure, including a wrong type, is printed and
	 * yields null.
	 */
	public Object callNCByIft(String clsName, String argList) {
		if (!isInited) {
			synchronized (this) {
				if (!isInited) {
					try {
						wait(30000);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			if (!isInited) {
				throw new RuntimeException(
						"NCApplet have not initialized,pls try again after moment");
			}
		}
		Object retObj = null;
		try {
			Class cls = NCClassLoader.getNCClassLoader().loadClass(
					"nc.ui.pub.style.DefaultStyle");
			cls.newInstance();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		try {
			Class c = NCClassLoader.getNCClassLoader().loadClass(clsName);
			if (c.getClassLoader() != NCClassLoader.getNCClassLoader())
				throw new SecurityException("class " + clsName + " is not code of the server");
			Object o = c.newInstance();
			if (!(o instanceof IJSCallNC))
				throw new Exception("class " + clsName + " should implement "
						+ IJSCallNC.class.getName());
			retObj = ((IJSCallNC) o).process(argList);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retObj;
	}

	/**
	 * Only when no platform zone ID is found does this fall back to nc.timezone, then GMT+8, and
	 * set both user.timezone and the JVM default.
	 */
	private static void setTimeZone() {
        String key = "user.timezone";
        String zoneID = getZoneID();
        if (zoneID == null || zoneID.trim().length() == 0) {
            zoneID = System.getProperty("nc.timezone");
            if (zoneID == null || zoneID.trim().length() == 0)
                zoneID = "GMT+8";
            System.setProperty(key, zoneID);
            java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone(zoneID));
        }
    }

    /**
     * Calls the private TimeZone.getSystemTimeZoneID(javaHome, country) reflectively. Any failure
     * leaves null, which triggers the fallback in setTimeZone.
     */
    private static String getZoneID() {
        String zoneID = null;
        String country = AccessController.doPrivileged(new GetPropertyAction("user.country"));
        String javaHome = AccessController.doPrivileged(new GetPropertyAction("java.home"));
        try {
            Class<?> cls = TimeZone.class;
            Method m = cls.getDeclaredMethod("getSystemTimeZoneID", new Class[] {
                    String.class, String.class
            });
            m.setAccessible(true);
            zoneID = (String) m.invoke(cls, new Object[] {
                    javaHome, country
            });
        } catch (Exception e) {
        }
        return zoneID;
    }

}
