package obvatia.bl;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.EnableAspectJAutoProxy;

import obvatia.bl.session.AppServerStarter;
import obvatia.dal.Transaction;
import obvatia.dal.database.ConnectionPool;
import obvatia.dal.database.SchemaScriptRunner;
import obvatia.dal.session.DBToolH2;

/**
 * The application server's start. {@link #main(String[])} reads the server settings file, opens
 * the database (creating the schema when it is new), builds the Spring context over the package
 * <code>obvatia</code> and starts the server. {@link #getBean(Class)} gives the beans to the rest
 * of the program.
 * <p>
 * Settings (a .properties file, path from the first argument, default
 * <code>obvatia-server.properties</code> in the working folder; missing keys take the defaults):
 * <code>db.url</code>, <code>db.user</code>, <code>db.password</code>, <code>db.driver</code>
 * (a JDBC driver class to load, for databases other than H2), <code>rmi.host</code>,
 * <code>rmi.port</code>, <code>rmi.objectport</code> (port the remote objects are exported on,
 * 0 = any), <code>headless</code>; the server manager's flags (see {@link ServerMgr}) and those of
 * the server part read with {@link #getSetting(String)} too.
 */
public final class Main {

	private static final Logger log = Logger.getLogger(Main.class);

	public static final String DEFAULT_SETTINGS_FILE = "obvatia-server.properties";
	public static final String DB_URL = "db.url";
	public static final String DB_USER = "db.user";
	public static final String DB_PASSWORD = "db.password";
	public static final String DB_DRIVER = "db.driver";
	public static final String RMI_HOST = "rmi.host";
	public static final String RMI_PORT = "rmi.port";
	public static final String HEADLESS = "headless";

	/**
	 * volatile so that isStarted and getContext, which take no lock, see the value set or cleared
	 * under the Main.class lock.
	 */
	private static volatile AnnotationConfigApplicationContext context;
	private static volatile Properties settings;
	/**
	 * Copy-on-write, so hooks may be added while stop runs through them.
	 */
	private static final java.util.List<Runnable> STOP_HOOKS = new java.util.concurrent.CopyOnWriteArrayList<>();

	private Main() {
	}

	/** The Spring configuration: component scan of <code>obvatia</code> and the aspects. */
	@Configuration
	@ComponentScan("obvatia")
	@EnableAspectJAutoProxy(proxyTargetClass = true)
	public static class Config {

		@Bean
		public AbsExecutionTimeLoggerAspect absExecutionTimeLoggerAspect() {
			return new AbsExecutionTimeLoggerAspect();
		}
	}

	public static void main(String[] args) throws Exception {
		// A relative path is read against the working folder.
		Properties p = loadSettings(args.length > 0 ? args[0] : DEFAULT_SETTINGS_FILE);
		start(p);
		log.info("Application server started");
		// stop may also have been called from a client; a second run finds no context and only
		// reruns the hooks and pool step.
		Runtime.getRuntime().addShutdownHook(new Thread(Main::stop));
		// the server runs until it is stopped (console window, shutdown or a stop from a client)
		synchronized (Main.class) {
			while (context != null) {
				Main.class.wait();
			}
		}
	}

	/** The defaults overlaid with the settings file, when it exists. */
	public static Properties loadSettings(String path) throws IOException {
		// Defaults first, then the file's keys override them.
		Properties p = defaults();
		File f = new File(path);
		if (f.isFile()) {
			try (InputStream in = new FileInputStream(f)) {
				p.load(in);
			}
		} else {
			log.info("No settings file " + f.getAbsolutePath() + ", using the defaults");
		}
		return p;
	}

	/** The default settings: a local H2 database in Oracle mode, RMI on 127.0.0.1:1099. */
	public static Properties defaults() {
		Properties p = new Properties();
		// Oracle mode with nulls sorting high as in Oracle. DAY and VALUE are freed as column
		// names. The relative ./data is resolved against the working folder.
		p.setProperty(DB_URL, "jdbc:h2:./data/obvatia;MODE=Oracle;DEFAULT_NULL_ORDERING=HIGH;NON_KEYWORDS=DAY,VALUE");
		p.setProperty(DB_USER, "sa");
		p.setProperty(DB_PASSWORD, "");
		p.setProperty(RMI_HOST, "127.0.0.1");
		p.setProperty(RMI_PORT, "1099");
		p.setProperty(HEADLESS, "false");
		return p;
	}

	/**
	 * Opens the database of the settings (missing keys take the defaults), creates the schema when
	 * the database is empty, builds the Spring context and starts the application server (RMI).
	 * Also used by tests to run the server in-process; {@link #stop()} ends it.
	 */
	public static synchronized ApplicationContext start(Properties given) throws Exception {
		if (context != null) {
			throw new IllegalStateException("Already started");
		}
		// Defaults first, then the given keys, so a test may pass only the keys it changes.
		Properties p = defaults();
		p.putAll(given);
		settings = p;
		// An explicit driver class wins; otherwise only an H2 URL loads a driver here.
		if (p.getProperty(DB_DRIVER, "").length() > 0) {
			Class.forName(p.getProperty(DB_DRIVER));
		} else if (p.getProperty(DB_URL).startsWith("jdbc:h2:")) {
			// registers the driver also when the program runs in a class loader of its own (exec:java)
			Class.forName("org.h2.Driver");
		}
		ConnectionPool pool = new ConnectionPool(p.getProperty(DB_URL), p.getProperty(DB_USER), p.getProperty(DB_PASSWORD));
		// The schema check uses a connection of its own, returned before the context is built.
		try (Connection con = pool.getConnection()) {
			if (SchemaScriptRunner.isEmpty(con)) {
				log.info("New database: creating the schema");
				DBToolH2.createDatabase(con);
			}
		}
		Transaction.setConnectionPool(pool);
		try {
			AnnotationConfigApplicationContext ctx = new AnnotationConfigApplicationContext();
			ctx.register(Config.class);
			// Assigned before refresh, so getBean works for beans that call it while the context
			// is built. On a failure, stop also closes the partly built context.
			context = ctx;
			ctx.refresh();
			AppServerStarter.start();
		} catch (Exception e) {
			// stop clears context and pool, so start may be called again after the exception.
			stop();
			throw e;
		}
		return context;
	}

	/** Stops the application server and closes the Spring context and the database connections. */
	public static synchronized void stop() {
		if (context != null) {
			try {
				AppServerStarter.stop();
			} catch (Exception e) {
				log.warn("Stopping the application server failed", e);
			}
			context.close();
			context = null;
		}
		// Hooks run on every stop, also when the server was never started.
		for (Runnable hook : STOP_HOOKS) {
			hook.run();
		}
		ConnectionPool pool = Transaction.getConnectionPool();
		// Cleared before closing, so a second stop finds null and does not close the pool again.
		Transaction.setConnectionPool(null);
		if (pool != null) {
			pool.close();
		}
		// Allowed because the static synchronized method holds the Main.class lock; it wakes the
		// wait loop in main.
		Main.class.notifyAll();
	}

	/** Runs the hook whenever the server stops (e.g. to forget state kept outside the context). */
	public static void onStop(Runnable hook) {
		// Hooks are never removed; adding the same one twice runs it twice on each stop.
		STOP_HOOKS.add(hook);
	}

	public static boolean isStarted() {
		return context != null;
	}

	public static ApplicationContext getContext() {
		if (context == null) {
			throw new IllegalStateException("The application server is not started");
		}
		return context;
	}

	/** The bean of the type (class or interface) from the Spring context. */
	public static <T> T getBean(Class<T> type) {
		return getContext().getBean(type);
	}

	/** The settings the server was started with. */
	public static Properties getSettings() {
		return settings;
	}

	public static String getSetting(String key) {
		// Before start the defaults answer; after stop the last settings remain.
		return settings == null ? defaults().getProperty(key) : settings.getProperty(key);
	}
}
