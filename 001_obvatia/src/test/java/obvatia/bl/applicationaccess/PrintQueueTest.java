package obvatia.bl.applicationaccess;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.scan.UniqueItemPool;
import obvatia.bl.product.Product;
import obvatia.bl.session.AppServer;
import obvatia.dal.Transaction;

/**
 * Label printing (job 53): a garment's code label is queued for the label printer and, as the
 * printer prints on the server, written to its print file and marked processed.
 */
class PrintQueueTest {

	@TempDir
	static Path folder;

	@BeforeAll
	static void start() throws Exception {
		TestServer.start(PrintQueueTest.class);
		try (Connection c = DriverManager.getConnection(TestServer.dbUrl(PrintQueueTest.class), "sa", "");
				Statement s = c.createStatement()) {
			s.executeUpdate("insert into LABELPRINTER (LABELPRINTER_ID, CODE, GENERATEPRINTFILE, PRINTFOLDER) values (3, 'LP3', 0, '" + folder + "')");
			s.executeUpdate("insert into PRODUCT (PRODUCT_ID, CODE) values (44, 'SHIRT')");
		}
	}

	@AfterAll
	static void stop() {
		TestServer.stop();
	}

	@Test
	void codeLabelIsQueuedPrintedAndProcessed() throws Exception {
		UniqueItemPool item = new UniqueItemPool(500);
		item.setProduct(new Product(44));
		PrintQueue pq;
		AppServer.startNestedSession(AppServer.getInstance().getServerSession());
		Transaction t = Transaction.begin();
		try {
			pq = Main.getBean(ApplicationAccessService.class).createPrinterQueueRecord(item, 1, 3, 7, 2, false);
			t.end(true);
		} finally {
			AppServer.endNestedSession();
		}
		try (Connection c = DriverManager.getConnection(TestServer.dbUrl(PrintQueueTest.class), "sa", "");
				Statement s = c.createStatement();
				ResultSet rs = s.executeQuery("select LABELTYPE, UNIQUEITEM_ID, PRODUCT_ID, QUANTITY, PROCESSED from PRINTQUEUE where PRINTQUEUE_ID = " + pq.getID())) {
			assertTrue(rs.next());
			assertEquals(1, rs.getInt(1));
			assertEquals(500, rs.getLong(2));
			assertEquals(44, rs.getLong(3));
			assertEquals(2, rs.getInt(4));
			assertEquals("1", rs.getString(5));
		}
		String printed = Files.readString(folder.resolve("LP3.prn"));
		assertEquals(2, printed.lines().filter(l -> l.startsWith(pq.getID() + ";1;7;44;")).count());
	}
}
