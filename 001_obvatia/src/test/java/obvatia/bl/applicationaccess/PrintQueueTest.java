/*
 * Exercises the label print queue through ApplicationAccessService inside nested server sessions,
 * each with its own transaction. It then checks the PRINTQUEUE, WORKORDER, RESIDENTIALITEMSCAN and
 * PRINTQUEUERESIDENTIALITEM tables and the print files. Setup inserts two label printers that
 * share one temporary folder, one with GENERATEPRINTFILE 0 and one with 1. It also inserts the
 * plant, a work order, a residential customer with a client, a label layout, and plant processes
 * 30 and 31 for processes 103 and 140. Print files are named after the printer code, as in LP3.prn
 * and LP4.prn.
 */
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
 * Label printing: a garment's code label is queued for the label printer and, as the
 * printer prints on the server, written to its print file and marked processed; a label of a
 * printer that generates print files is handed back to print on the server; plant process 103
 * prints the pick orders of the plant's work orders.
 */
class PrintQueueTest {

	/**
	 * Static so that the static BeforeAll method can write it into both printers' PRINTFOLDER; all
	 * tests share it.
	 */
	@TempDir
	static Path folder;

	@BeforeAll
	static void start() throws Exception {
		TestServer.start(PrintQueueTest.class);
		try (Connection c = DriverManager.getConnection(TestServer.dbUrl(PrintQueueTest.class), "sa", "");
				Statement s = c.createStatement()) {
			s.executeUpdate("insert into LABELPRINTER (LABELPRINTER_ID, CODE, GENERATEPRINTFILE, PRINTFOLDER) values (3, 'LP3', 0, '" + folder + "')");
			s.executeUpdate("insert into LABELPRINTER (LABELPRINTER_ID, CODE, GENERATEPRINTFILE, PRINTFOLDER) values (4, 'LP4', 1, '" + folder + "')");
			s.executeUpdate("insert into PRODUCT (PRODUCT_ID, CODE) values (44, 'SHIRT')");
			s.executeUpdate("insert into PLANT (PLANT_ID, CODE, NAME) values (1, 'P1', 'Plant')");
			s.executeUpdate("insert into BUSINESSUNIT (BUSINESSUNIT_ID, CODE, DESCRIPTION, PLANT_ID) values (1, 'BU1', 'BU', 1)");
			s.executeUpdate("insert into WORKORDER (WORKORDER_ID, BUSINESSUNIT_ID) values (61, 1)");
			s.executeUpdate("insert into PROCESS (PROCESS_ID, DESCRIPTION) values (103, 'Print pick orders')");
			// Plant process IDs 30 and 31 differ from their process numbers, and runPlantProcess
			// takes the plant process ID.
			s.executeUpdate("insert into PLANTPROCESS (PLANTPROCESS_ID, ACTIVE, PLANT_ID, PROCESS_ID, STATUS, FREQUENCY, SYSTEMUSER_ID) values (30, 'Y', 1, 103, 0, 1440, 1)");
			s.executeUpdate("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, BUSINESSUNIT_ID, DEFAULTBUSINESSUNIT_ID) values (70, 70, 'Care home', 1, 1)");
			s.executeUpdate("insert into CUSTOMERRESIDENTIALSETTINGS (CUSTOMERRESIDENTIALSETTINGS_ID, CUSTOMER_ID, CUSTOMERCLIENTS, OUTREGISTRATION) values (1, 70, 1, 0)");
			s.executeUpdate("insert into CLIENT (CLIENT_ID, CUSTOMER_ID, CLIENTNUMBER, NAME) values (75, 70, 5, 'Mrs Smith')");
			s.executeUpdate("insert into LABELLAYOUT (LABELLAYOUT_ID, CODE, LABELTYPE) values (8, 'RES', 1)");
			s.executeUpdate("insert into PROCESS (PROCESS_ID, DESCRIPTION) values (140, 'Residential in-scans')");
			s.executeUpdate("insert into PLANTPROCESS (PLANTPROCESS_ID, ACTIVE, PLANT_ID, PROCESS_ID, STATUS, FREQUENCY, SYSTEMUSER_ID) values (31, 'Y', 1, 140, 0, 1440, 1)");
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
		// The service runs inside a nested session on the server session and a transaction that
		// end(true) commits. endNestedSession sits in finally, so the session ends even when the
		// call throws.
		AppServer.startNestedSession(AppServer.getInstance().getServerSession());
		Transaction t = Transaction.begin();
		try {
			// The PROCESSED flag and the print file checked below show that printer 3 prints at
			// once on the server.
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
		// Quantity 2 yields two lines, each starting with the queue ID, then label type 1, the 7
		// passed in, and product 44.
		assertEquals(2, printed.lines().filter(l -> l.startsWith(pq.getID() + ";1;7;44;")).count());
	}

	@Test
	void labelOfPrintFilePrinterIsPrintedOnServer() throws Exception {
		UniqueItemPool item = new UniqueItemPool(501);
		item.setProduct(new Product(44));
		AppServer.startNestedSession(AppServer.getInstance().getServerSession());
		Transaction t = Transaction.begin();
		try {
			ApplicationAccessService service = Main.getBean(ApplicationAccessService.class);
			// Printer 4 generates print files, so the record is printed here by the explicit
			// printPrintQueueOnServer call with the record's own printer.
			PrintQueue pq = service.createPrinterQueueRecord(item, 1, 4, 7, 1, false);
			service.printPrintQueueOnServer(pq, pq.getLabelPrinter(), false);
			t.end(true);
		} finally {
			AppServer.endNestedSession();
		}
		// Label type 1, the 7 passed in and product 44 appear in LP4.prn.
		assertTrue(Files.readString(folder.resolve("LP4.prn")).contains(";1;7;44;"));
	}

	@Test
	void pickOrdersArePrintedByTheProcess() throws Exception {
		// The spool folder is set as a system property before the run, and the property stays set
		// for the rest of the JVM.
		System.setProperty("obvatia.print.spool", folder.resolve("spool").toString());
		TestServer.runPlantProcess(30);
		try (Connection c = DriverManager.getConnection(TestServer.dbUrl(PrintQueueTest.class), "sa", "");
				Statement s = c.createStatement();
				ResultSet rs = s.executeQuery("select PICKLISTPRINTED from WORKORDER where WORKORDER_ID = 61")) {
			rs.next();
			// Work order 61 belongs to business unit 1 of plant 1, so the run marks it with
			// PICKLISTPRINTED Y.
			assertEquals("Y", rs.getString(1));
		}
		try (java.util.stream.Stream<Path> files = Files.walk(folder.resolve("spool"))) {
			// Files.walk also goes through subfolders. Exactly one .txt file is expected, for the
			// one work order.
			assertEquals(1, files.filter(f -> f.toString().endsWith(".txt")).count());
		}
	}

	/** A client's label printed on the server leaves the queue; process 140 then records the item's in-scan on the client's delivery note. */
	@Test
	void residentialLabelPrintedOnServerBecomesTheItemsInScan() throws Exception {
		AppServer.startNestedSession(AppServer.getInstance().createDummySession(new obvatia.bl.plant.Plant(1)));
		Transaction t = Transaction.begin();
		try {
			obvatia.bl.pwb.UniqueResidentialItem item = new obvatia.bl.pwb.UniqueResidentialItem(76);
			item.setClient(new obvatia.bl.pwb.Client(75));
			// Printer 3, layout 8, quantity 1 and the value 77 are passed in. The value 77 comes
			// back below as the delivery note ID.
			Main.getBean(ApplicationAccessService.class).createResidentialPrinterQueueRecord(item, 3, 8, 77, 1, false, false);
			t.end(true);
		} finally {
			AppServer.endNestedSession();
		}
		// Plant process 31 runs process 140, which picks up the queue entry written above.
		TestServer.runPlantProcess(31);
		try (Connection c = DriverManager.getConnection(TestServer.dbUrl(PrintQueueTest.class), "sa", "");
				Statement s = c.createStatement();
				ResultSet rs = s.executeQuery("select UNIQUERESIDENTIALITEM_ID, CLIENT_ID, CLIENTDELIVERYNOTE_ID from RESIDENTIALITEMSCAN")) {
			// The first scan row must hold item 76, client 75 and delivery note 77.
			assertTrue(rs.next());
			assertEquals(76, rs.getLong(1));
			assertEquals(75, rs.getLong(2));
			assertEquals(77, rs.getLong(3));
		}
	}

	/** A label printed before the client has a delivery note is charged on the note given later. */
	@Test
	void residentialLabelWithoutDeliveryNoteGetsTheNoteGivenLater() throws Exception {
		AppServer.startNestedSession(AppServer.getInstance().createDummySession(new obvatia.bl.plant.Plant(1)));
		Transaction t = Transaction.begin();
		try {
			// The queue row is created directly through the data access bean, without a delivery
			// note, to stand for a label printed before the client had one.
			PrintQueueResidentialItem queued = new PrintQueueResidentialItem();
			queued.setUniqueResidentialItem(new obvatia.bl.pwb.UniqueResidentialItem(78));
			queued.setClient(new obvatia.bl.pwb.Client(75));
			queued.setQuantity(1);
			queued.setCreationDate(new java.sql.Timestamp(System.currentTimeMillis()));
			Main.getBean(obvatia.dal.applicationaccess.IPDPrintQueueResidentialItem.class).create(queued);
			// Gives delivery note 79 to the queue row of item 78.
			Main.getBean(ApplicationAccessService.class).updateCDNResidentialPrinterQueueRecord(78, 79);
			t.end(true);
		} finally {
			AppServer.endNestedSession();
		}
		try (Connection c = DriverManager.getConnection(TestServer.dbUrl(PrintQueueTest.class), "sa", "");
				Statement s = c.createStatement();
				ResultSet rs = s.executeQuery("select CLIENTDELIVERYNOTE_ID from PRINTQUEUERESIDENTIALITEM where UNIQUERESIDENTIALITEM_ID = 78")) {
			assertTrue(rs.next());
			assertEquals(79, rs.getLong(1));
		}
	}
}
