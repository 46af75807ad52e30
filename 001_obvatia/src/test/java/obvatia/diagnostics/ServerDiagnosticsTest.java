package obvatia.diagnostics;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import obvatia.dal.transactiondebug.TransactionDebugLogger;
import obvatia.util.ABSFolders;

/**
 * A diagnostics run collects thread dumps and the transaction log and zips them when stopped.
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
}
