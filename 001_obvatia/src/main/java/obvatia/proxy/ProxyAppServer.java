/*
 * Every call from a client goes through one cached IRemoteBridge stub. connectToAppServer looks
 * the stub up once and then reuses it. createProxy wraps any interface so that each call becomes a
 * RemoteInvocation sent through that stub. The RemoteInvocationResult that comes back is turned
 * into the return value or the thrown exception. A RemoteException on a call forces one fresh
 * lookup and one retry. logApplicationServers uses the same lookup to probe a list of servers.
 */
package obvatia.proxy;

import obvatia.bl.webservices.AppServerProperties;
import obvatia.util.ServerConfiguration;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.rmi.RemoteException;
import java.rmi.registry.Registry;
import java.sql.Timestamp;
import java.util.Hashtable;
import java.util.List;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.apache.log4j.Logger;

/**
 * Client side of the RMI bridge: looks up the server's {@code RemoteBridge} in the naming service
 * at nsHost/nsPort (JNDI over the RMI registry) and makes interface proxies whose calls travel as
 * {@link RemoteInvocation}s.
 */
public class ProxyAppServer {

	public static final String REMOTE_BRIDGE = "RemoteBridge";
	/**
	 * Used whenever the properties give no context factory.
	 */
	public static final String RMI_CONTEXT_FACTORY = "com.sun.jndi.rmi.registry.RegistryContextFactory";

	private static final Logger log = Logger.getLogger(ProxyAppServer.class);

	/**
	 * Guarded by this object's lock in connectToAppServer and shared by every proxy this instance
	 * creates.
	 */
	private IRemoteBridge remoteBridge;

	/**
	 * Looks up the server unless already connected (or always, when reconnect is set).
	 */
	public synchronized IRemoteBridge connectToAppServer(boolean reconnect) throws AppServerNotFoundException {
		if (remoteBridge == null || reconnect) {
			AppServerProperties props = AppServerProperties.getInstance();
			String url = props.getUrlProvider();
			if (url == null || url.isEmpty()) {
				String host = props.getNsHost() == null || props.getNsHost().isEmpty() ? "127.0.0.1" : props.getNsHost();
				url = "rmi://" + host + ":" + (props.getNsPort() > 0 ? props.getNsPort() : Registry.REGISTRY_PORT);
			}
			// If the lookup throws, the previous stub stays cached and the exception reaches the
			// caller.
			remoteBridge = lookup(url, props);
		}
		return remoteBridge;
	}

	private static IRemoteBridge lookup(String url, AppServerProperties props) throws AppServerNotFoundException {
		Hashtable<String, String> env = new Hashtable<>();
		// With null properties, the RMI registry factory is used and no credentials are sent.
		String factory = props == null ? null : props.getInitialContextFactory();
		env.put(Context.INITIAL_CONTEXT_FACTORY, factory == null || factory.isEmpty() ? RMI_CONTEXT_FACTORY : factory);
		env.put(Context.PROVIDER_URL, url);
		if (props != null && props.getSecurityPrincipal() != null) {
			env.put(Context.SECURITY_PRINCIPAL, props.getSecurityPrincipal());
			env.put(Context.SECURITY_CREDENTIALS, String.valueOf(props.getSecurityCredentials()));
		}
		try {
			InitialContext context = new InitialContext(env);
			try {
				return (IRemoteBridge) context.lookup(REMOTE_BRIDGE);
			} finally {
				// The context is closed whether or not the lookup succeeds.
				context.close();
			}
		} catch (NamingException | ClassCastException e) {
			throw new AppServerNotFoundException("No application server at " + url, e);
		}
	}

	/**
	 * A proxy of the interface whose calls run on the server in the session with this UUID (none
	 * when null). A broken connection is looked up again once.
	 */
	@SuppressWarnings("unchecked")
	public <T> T createProxy(final Class<T> targetInterface, final String sessionUUID) {
		InvocationHandler handler = (proxy, method, args) -> {
			// Object methods are answered locally with no server call: equals and hashCode go by
			// identity, and toString names the interface and session.
			if (method.getDeclaringClass() == Object.class) {
				switch (method.getName()) {
					case "equals":
						return proxy == args[0];
					case "hashCode":
						return System.identityHashCode(proxy);
					default:
						return targetInterface.getSimpleName() + " proxy for session " + sessionUUID;
				}
			}
			RemoteInvocation invocation = new RemoteInvocation(targetInterface, method, args, sessionUUID);
			RemoteInvocationResult result;
			try {
				// Only one retry is made: a second RemoteException, or a failed lookup,
				// propagates. A checked exception the interface method does not declare reaches
				// the caller wrapped in UndeclaredThrowableException.
				result = connectToAppServer(false).invoke(invocation);
			} catch (RemoteException e) {
				log.warn("Connection to the application server lost, looking it up again", e);
				result = connectToAppServer(true).invoke(invocation);
			}
			// recreate throws the server-side exception here, so the caller sees what the target
			// method threw.
			return result.recreate();
		};
		return (T) Proxy.newProxyInstance(targetInterface.getClassLoader(), new Class<?>[] { targetInterface }, handler);
	}

	/**
	 * Writes to the given file (and the log) which of the configured application servers answer.
	 */
	public static void logApplicationServers(String fileName, List<ServerConfiguration> availableServers, boolean useRMIRegistry,
			Logger logger, boolean append) {
		Logger out = logger == null ? log : logger;
		// Missing parent directories are created so FileWriter can open the file; append chooses
		// between extending and overwriting it.
		File parent = new File(fileName).getAbsoluteFile().getParentFile();
		if (parent != null) {
			parent.mkdirs();
		}
		try (PrintWriter writer = new PrintWriter(new FileWriter(fileName, append))) {
			writer.println(new Timestamp(System.currentTimeMillis()) + " application servers (RMI registry: " + useRMIRegistry + "):");
			for (ServerConfiguration server : availableServers) {
				// "available" only means the lookup at this host and port succeeded with the
				// configured factory and credentials; no remote call is made.
				String url = "rmi://" + server.getHost() + ":" + server.getPort();
				String state;
				try {
					lookup(url, AppServerProperties.getInstance());
					state = "available";
				} catch (AppServerNotFoundException e) {
					state = "not available";
				}
				writer.println(url + " " + state);
				out.info("Application server " + url + " " + state);
			}
		} catch (Exception e) {
			out.error("Cannot log application servers to " + fileName, e);
		}
	}
}
