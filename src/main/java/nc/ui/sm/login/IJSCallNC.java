package nc.ui.sm.login;

/**
 * A class of the server's code that a page calls through AppletContainer.callNCByIft.
 */
public interface IJSCallNC {

	/**
	 * Takes the page's arguments as one string; callNCByIft returns the result.
	 */
	Object process(String argList);
}
