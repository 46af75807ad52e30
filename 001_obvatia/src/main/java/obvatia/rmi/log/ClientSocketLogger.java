/*
 * A process-wide switch that wraps the JVM's RMI socket factory so outgoing RMI connections can be
 * timed and logged. After the first start the wrapper stays installed for good. It checks the flag
 * on every new socket, so stopping only silences the log while sockets are still made through it.
 */
package obvatia.rmi.log;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.rmi.server.RMISocketFactory;

import org.apache.log4j.Logger;

/**
 * Logs the RMI connections this JVM opens (host, port, time to connect) while logging is on. The
 * logging socket factory is installed once, on the first {@link #startLogging()}.
 */
public final class ClientSocketLogger {

	private static final Logger log = Logger.getLogger(ClientSocketLogger.class);
	private static final ClientSocketLogger INSTANCE = new ClientSocketLogger();

	/**
	 * Volatile because RMI threads read it in createSocket without taking the lock that
	 * startLogging holds.
	 */
	private volatile boolean logging;
	private boolean installed;

	private ClientSocketLogger() {
	}

	public static ClientSocketLogger getInstance() {
		return INSTANCE;
	}

	public synchronized void startLogging() throws IOException {
		// The JVM accepts a global RMI socket factory only once and throws on a second set, so a
		// later start only turns the flag back on.
		if (!installed) {
			RMISocketFactory.setSocketFactory(new LoggingFactory(RMISocketFactory.getDefaultSocketFactory()));
			installed = true;
		}
		logging = true;
	}

	public void stopLogging() {
		logging = false;
	}

	public boolean isLogging() {
		return logging;
	}

	private final class LoggingFactory extends RMISocketFactory {

		private final RMISocketFactory delegate;

		LoggingFactory(RMISocketFactory delegate) {
			this.delegate = delegate;
		}

		@Override
		public Socket createSocket(String host, int port) throws IOException {
			// The measured time covers the whole connect of the delegate; a connect that throws is
			// never logged.
			long start = System.currentTimeMillis();
			Socket s = delegate.createSocket(host, port);
			if (logging) {
				log.info("RMI connection to " + host + ":" + port + " in " + (System.currentTimeMillis() - start) + " ms");
			}
			return s;
		}

		@Override
		public ServerSocket createServerSocket(int port) throws IOException {
			// Server sockets pass straight through and are not logged.
			return delegate.createServerSocket(port);
		}
	}
}
