package nc.ui.sm.login;

/**
 * Stand-in for the server's RmoveMe, which the code sync server delivers: AppletContainer.destroy() calls it.
 */
public class RmoveMe {

	public void removeMe() {
		System.out.println("RmoveMe.removeMe ran");
	}
}
