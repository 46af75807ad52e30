package obvatia.bl.session;

import obvatia.bl.Main;
import obvatia.bl.ServerMgr;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.forms.FrameServer;

import java.net.InetAddress;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.apache.log4j.Logger;

/**
 * Starts the application server once the Spring context is up: creates the AppServer, binds
 * it as RemoteBridge in the RMI registry on the configured host and port, registers it in
 * the database, starts its timers and scheduled processes and, unless headless, shows the
 * console window.
 */
public final class AppServerStarter {

	private static final Logger log = Logger.getLogger(AppServerStarter.class);

	/** Minutes of inactivity after which a client session is closed; 0 keeps sessions open. */
	public static final String SESSION_TIMEOUT = "session.timeout.minutes";

	/**
	 * Static, so one registry exists per JVM. stop() must clear it before start() can create one
	 * on the port again.
	 */
	private static Registry registry;

	/** Whether the last start ran the server's start up (timers, scheduled processes) through. */
	private static boolean started;

	private AppServerStarter() {
	}

	public static synchronized AppServer start() throws RemoteException, NamingException, ServerArchipelException {
		String host = Main.getSetting(Main.RMI_HOST);
		// A missing or non-numeric port throws NumberFormatException before anything is started.
		int port = Integer.parseInt(Main.getSetting(Main.RMI_PORT));
		String timeout = Main.getSetting(SESSION_TIMEOUT);
		// Must be set before anything is exported, so that the remote stubs carry this host.
		System.setProperty("java.rmi.server.hostname", host);
		// This fails when the port is taken, including by this JVM's own registry if start runs
		// twice without stop.
		registry = LocateRegistry.createRegistry(port);

		// With no timeout setting the default is 30 minutes; a non-numeric setting throws.
		AppServer appServer = new AppServer(host, port, timeout == null ? 30 : Integer.parseInt(timeout), true);
		Hashtable<String, String> env = new Hashtable<>();
		env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.rmi.registry.RegistryContextFactory");
		env.put(Context.PROVIDER_URL, "rmi://" + host + ":" + port);
		appServer.setContext(new InitialContext(env));
		log.info("RemoteBridge bound on rmi://" + host + ":" + port);
		try {
			appServer.registerApplicationServer(hardwareKey());
			ServerMgr.getInstance().retrieveVersions();
			appServer.startUp();
			// Set only after registration, version retrieval and start up have all succeeded.
			started = true;
		} catch (Exception e) {
			// as the AppServer's constructor does, a failing start leaves the server reachable, so
			// that the cause can be seen and mended from a client; but without its timers and
			// scheduled processes it does not work, which the log and the console say plainly
			started = false;
			log.error("APPLICATION SERVER START UP FAILED: its timers and scheduled processes are not running;"
					+ " mend the cause and restart the server", e);
			System.err.println("Application server start up failed (see the log): " + e);
			ExceptionHandlerServer.handleWithLogOnly(e, "Application server start up");
		}

		// A missing headless setting parses as false. The console then shows unless the JVM itself
		// is headless.
		if (!Boolean.parseBoolean(Main.getSetting(Main.HEADLESS)) && !java.awt.GraphicsEnvironment.isHeadless()) {
			FrameServer.showConsole();
		}
		return appServer;
	}

	/** Whether the last {@link #start()} ran the server's start up through. */
	public static boolean isStarted() {
		return started;
	}

	/** Unbinds and stops the application server and closes the registry. */
	public static synchronized void stop() throws NamingException, ServerArchipelException, RemoteException {
		// Cleared first, so isStarted() is false even if shutting down throws.
		started = false;
		if (AppServer.isCreated()) {
			AppServer appServer = AppServer.getInstance();
			appServer.shutDown();
			// A forced unexport drops calls that are still running.
			UnicastRemoteObject.unexportObject(appServer, true);
		}
		if (registry != null) {
			UnicastRemoteObject.unexportObject(registry, true);
			registry = null;
		}
	}

	/** The key the server is registered with: its host name. */
	private static String hardwareKey() {
		// The key is upper-cased, so the case of the host name does not matter. When the host
		// cannot be resolved, every such server registers as "LOCALHOST".
		try {
			return InetAddress.getLocalHost().getHostName().toUpperCase();
		} catch (java.net.UnknownHostException e) {
			return "LOCALHOST";
		}
	}
}
