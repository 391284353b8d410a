/*
 * Minimal logger: debug messages go to standard output and errors go to standard error.
 */
package nc.vo.logging;

public class Debug {

	public static void debug(String msg) {
		System.out.println(msg);
	}

	public static void error(String msg) {
		System.err.println(msg);
	}
}
