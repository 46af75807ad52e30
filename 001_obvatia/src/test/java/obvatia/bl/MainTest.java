package obvatia.bl;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import obvatia.TestServer;
import obvatia.bl.session.AppServerStarter;
import obvatia.dal.database.IPDDatabaseScript;

/**
 * The server starts the README's way (main with a settings file), brings up the Spring
 * context and a new database with its schema, and runs until it is stopped.
 */
class MainTest {

	@AfterEach
	void stop() {
		TestServer.stop();
	}

	@Test
	void mainStartsContextAndCreatesSchema(@TempDir Path dir) throws Exception {
		Properties p = TestServer.settings(MainTest.class);
		Path file = dir.resolve("obvatia-server.properties");
		try (OutputStream out = new FileOutputStream(file.toFile())) {
			p.store(out, null);
		}
		// main runs the server until it is stopped
		Thread server = new Thread(() -> {
			try {
				Main.main(new String[] {file.toString()});
			} catch (Exception e) {
				// Wraps the failure so it ends the thread. The asserts on startup then fail
				// instead.
				throw new IllegalStateException(e);
			}
		});
		server.start();
		// Waits at most 600 × 100 ms = 60 s for startup. On a slower start the asserts below fail.
		for (int i = 0; i < 600 && !AppServerStarter.isStarted(); i++) {
			Thread.sleep(100);
		}

		assertTrue(Main.isStarted());
		assertTrue(server.isAlive());
		assertNotNull(Main.getBean(HelperService.class));
		assertNotNull(Main.getBean(IPDDatabaseScript.class));
		// A separate connection reaches the server's database because the URL names the same
		// in-memory database.
		try (Connection c = DriverManager.getConnection(TestServer.dbUrl(MainTest.class), "sa", "");
				ResultSet rs = c.getMetaData().getTables(null, null, "DATABASESCRIPT", null)) {
			assertTrue(rs.next());
		}
		// Stopping must let main return. join waits at most 30 s before the thread is checked.
		Main.stop();
		server.join(30000);
		assertFalse(server.isAlive());
	}
}
