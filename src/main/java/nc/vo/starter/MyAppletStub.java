/*
 * Provides an applet's environment outside a browser: parameters stored by setParameter come back
 * from getParameter, the code base string is parsed into a URL on each request, and a
 * MyAppletContext linked back to this stub serves as the applet context.
 */
package nc.vo.starter;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.io.Serializable;
import java.net.URL;
import java.util.Hashtable;

public class MyAppletStub implements AppletStub,Serializable {
	//应用程序初始化时需要的参数
	private Hashtable htParameter = new Hashtable();
	//应用程序的返回地址
	private String m_strCodeBase;
	//自定义应用程序上下文类
	private MyAppletContext mac = new MyAppletContext();
public MyAppletStub() {
	super();
	// Hands the context a reference back to this stub.
	mac.setMyAppletStub(this);
}
public void appletResize(int width, int height) {
	//用户未提供此实现类
}
public void clear() {
	htParameter.clear();
}
/**
 * @return java.applet.AppletContext
 */
public AppletContext getAppletContext() {
	return mac;
}
/**
 * @return java.net.URL
 */
public URL getCodeBase() {
	try{
		// An unset or malformed code base makes the URL constructor throw, so the trace is printed
		// and null returned.
		return new URL(m_strCodeBase);
	}catch (Exception e) {
		e.printStackTrace();
		return null;
	}
}
/**
 * @return java.net.URL
 */
public URL getDocumentBase() {
	return null;
}
/**
 * 返回启动参数
 * @return java.lang.String
 */
public String getParameter(String name) {
	Object o = htParameter.get(name);
	if (o != null){
		return (String)o;
	}
	return null;
}
/**
 * @return boolean
 */
public boolean isActive() {
	return true;
}
/**
 * 设置应用程序的返回地址
 * @param newCodeBase java.lang.String
 */
public void setCodeBase(String newCodeBase) {
	m_strCodeBase = newCodeBase;
}
/**
 * 设置应用程序的启动参数
 * @param name java.lang.String
 * @param value java.lang.String
 */
public void setParameter(String name, String value) {
	// Hashtable rejects a null name or value with NullPointerException; a repeated name replaces
	// the earlier value.
	htParameter.put(name, value);
}
}
