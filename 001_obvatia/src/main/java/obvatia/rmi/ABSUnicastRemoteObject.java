package obvatia.rmi;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

import obvatia.bl.Main;

/**
 * Base of the server's remote objects: exported on the port of the setting
 * <code>rmi.objectport</code> (default 0, any free port) when made.
 */
public class ABSUnicastRemoteObject extends UnicastRemoteObject {

	private static final long serialVersionUID = 1L;

	protected ABSUnicastRemoteObject() throws RemoteException {
		super(objectPort());
	}

	private static int objectPort() {
		String p = Main.getSetting("rmi.objectport");
		// A missing or empty setting gives 0, letting RMI pick any free port; a non-numeric value
		// makes the constructor throw NumberFormatException.
		return p == null || p.isEmpty() ? 0 : Integer.parseInt(p);
	}
}
