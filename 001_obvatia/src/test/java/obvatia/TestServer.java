package obvatia;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.Properties;

import org.springframework.context.ApplicationContext;

import obvatia.bl.Main;
import obvatia.bl.applicationaccess.ApplicationAccessMgr;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.session.AppServer;
import obvatia.dal.Transaction;

/**
 * Starts the application server in-process for a test class, on a fresh in-memory H2 database of
 * its own (named after the class) and free local ports, headless; {@link #stop()} ends it.
 */
public final class TestServer {

	private TestServer() {
	}

	/** The JDBC URL of the test class's in-memory database. */
	public static String dbUrl(Class<?> testClass) {
		// The class name gives each test class a database of its own. DB_CLOSE_DELAY=-1 keeps the
		// in-memory database after its last connection closes, so the tests' own JDBC connections
		// see the server's data. MODE=Oracle lets the server's Oracle SQL run on H2.
		return "jdbc:h2:mem:" + testClass.getSimpleName() + ";MODE=Oracle;DEFAULT_NULL_ORDERING=HIGH;NON_KEYWORDS=DAY,VALUE;DB_CLOSE_DELAY=-1";
	}

	/** The settings for the test class's server. */
	public static Properties settings(Class<?> testClass) throws IOException {
		Properties p = new Properties();
		p.setProperty(Main.DB_URL, dbUrl(testClass));
		p.setProperty(Main.RMI_HOST, "127.0.0.1");
		p.setProperty(Main.RMI_PORT, String.valueOf(freePort()));
		p.setProperty(Main.HEADLESS, "true");
		return p;
	}

	public static ApplicationContext start(Class<?> testClass) throws Exception {
		return Main.start(settings(testClass));
	}

	/** Stops the server; transactions a failed test left open on this thread are rolled back first. */
	public static void stop() {
		// Loops until no transaction is current, so nested transactions are all rolled back before
		// the server stops.
		while (Transaction.current() != null) {
			Transaction.current().end(false);
		}
		Main.stop();
	}

	/** Runs the plant process through the process runner in the server's session, as the load balancer does. */
	public static void runPlantProcess(long plantProcessId) throws Exception {
		// The process runs in the server's own session and leaves that session when it ends, also
		// on failure.
		AppServer.startNestedSession(AppServer.getInstance().getServerSession());
		try {
			Main.getBean(ApplicationAccessMgr.class).runPlantProcess(new PlantProcess(plantProcessId), false);
		} finally {
			AppServer.endNestedSession();
		}
	}

	public static int freePort() throws IOException {
		// Port 0 lets the system pick a free port, which is released when the socket closes.
		// Another process can take it before the server binds it.
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}
}
