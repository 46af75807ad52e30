package obvatia.diagnostics;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import obvatia.TestServer;
import obvatia.dal.transactiondebug.TransactionDebugLogger;
import obvatia.util.ABSFolders;

/**
 * A diagnostics run collects thread dumps, the transaction log and the plants' system settings and
 * zips them when stopped.
 */
class ServerDiagnosticsTest {

	@TempDir
	Path home;
	private String before;

	@BeforeEach
	void useTempHome() {
		before = System.getProperty("obvatia.home");
		System.setProperty("obvatia.home", home.toString());
	}

	@AfterEach
	void restoreHome() {
		if (before == null) {
			System.clearProperty("obvatia.home");
		} else {
			System.setProperty("obvatia.home", before);
		}
	}

	@Test
	void stopZipsThreadDumpsAndTransactionLog() throws Exception {
		ApplicationServerDiagnosticsConfiguration conf = new ApplicationServerDiagnosticsConfiguration();
		conf.setServerThreadStart(true);
		conf.setTransactionLogStart(true);
		ServerDiagnostics.getInstance().start("T1", "tester", 60_000, conf);
		assertTrue(TransactionDebugLogger.getInstance().isEnabled());
		TransactionDebugLogger.getInstance().logTransaction("Test.work", true, 5);
		ServerDiagnostics.getInstance().stop();

		File zip = new File(ABSFolders.getInstance().getLogFolder() + Diagnostics.getApplicationServerDiagnosticsFileZipName("T1"));
		List<String> names = new ArrayList<>();
		try (ZipFile z = new ZipFile(zip)) {
			z.stream().forEach(e -> names.add(e.getName()));
		}
		assertTrue(names.contains("threaddump-T1-begin.tdump"));
		assertTrue(names.contains("threaddump-T1-end.tdump"));
		assertTrue(names.contains("ExecutedTransactionsLog_T1.log"));
		assertTrue(!TransactionDebugLogger.getInstance().isEnabled());
	}

	@Test
	void settingsOfEachPlantAreExportedIntoTheZip() throws Exception {
		TestServer.start(ServerDiagnosticsTest.class);
		try {
			try (Connection c = DriverManager.getConnection(TestServer.dbUrl(ServerDiagnosticsTest.class), "sa", "");
					Statement s = c.createStatement()) {
				s.executeUpdate("insert into PLANT (PLANT_ID, CODE) values (1, 'P1')");
				s.executeUpdate("insert into SYSTEMSETTING (SYSTEMSETTING_ID, PLANT_ID, NAME, VALUE) values (9001, 1, 'WEIGHTUNIT', 'Kg')");
			}
			ApplicationServerDiagnosticsConfiguration conf = new ApplicationServerDiagnosticsConfiguration();
			conf.setExportSystemSettings(true);
			ServerDiagnostics.getInstance().start("T2", "tester", 60_000, conf);
			ServerDiagnostics.getInstance().stop();
		} finally {
			TestServer.stop();
		}
		String logFolder = ABSFolders.getInstance().getLogFolder();
		try (ZipFile z = new ZipFile(logFolder + Diagnostics.getApplicationServerDiagnosticsFileZipName("T2"))) {
			assertTrue(new String(z.getInputStream(z.getEntry("DebugSystemSettings_1.csv")).readAllBytes()).contains("1;WEIGHTUNIT;Kg"));
		}
		assertFalse(new File(logFolder, "DebugSystemSettings_1.csv").exists());
	}
}
