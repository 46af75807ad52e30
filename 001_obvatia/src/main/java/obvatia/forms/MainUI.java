package obvatia.forms;

import obvatia.bl.IServerMgr;
import obvatia.bl.ServerMgr;

/**
 * The console's access to the server it manages.
 */
public final class MainUI {

	private MainUI() {
	}

	/** The server manager of the server this console runs in. */
	public static IServerMgr getServerManager() {
		// Always the in-process manager, matching FrameServer.isRemoteServer() returning false.
		return ServerMgr.getInstance();
	}
}
