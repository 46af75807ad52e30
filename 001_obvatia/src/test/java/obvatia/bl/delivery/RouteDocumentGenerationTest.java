/*
 * Fills one database with route 11's customer, two plant processes, three queued route controls
 * and a stop with a delivery note. It then runs each plant process through
 * TestServer.runPlantProcess and checks the queue, the generated rows and the files in a temporary
 * folder. The test that runs plant process 20 checks the type-1 queue records 1 and 2. The test
 * that runs plant process 21 checks the type-2 record 3. Both export paths point at the same
 * folder, so files from both tests collect there and each test looks only for its own name
 * fragments.
 */
package obvatia.bl.delivery;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Arrays;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;

/**
 * Automatic route documents (p175/p176): a queued route control gets its packing notes
 * generated (standard delivery of the day) and its put-up reports written as PDFs into the export
 * folder (through the report server stand-in), or its invoices generated and its delivery
 * documents exported; the queue record is stamped as generated. A route control whose invoices
 * are already generated is taken out of the put-up queue.
 */
class RouteDocumentGenerationTest {

	private static final String URL = TestServer.dbUrl(RouteDocumentGenerationTest.class);
	/**
	 * Temporary folder used as both DELIVERYDOCEXPORTPATH and PUTUPDOCEXPORTPATH, so both
	 * processes write here and the tests read its listing.
	 */
	private static File folder;

	@BeforeAll
	static void start() throws Exception {
		// The server starts before any data goes in; the session is opened only once everything is
		// inserted.
		TestServer.start(RouteDocumentGenerationTest.class);
		folder = Files.createTempDirectory("putupdocs").toFile();
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement()) {
			PackingNoteGenerationTest.insertRouteWithCustomer(s);
			// The plant's language is found by its code EN through a subquery rather than by a
			// fixed id.
			s.executeUpdate("update PLANT set LANGUAGE_ID = (select LANGUAGE_ID from LANGUAGE where CODE = 'EN') where PLANT_ID = 1");
			s.executeUpdate("insert into PROCESS (PROCESS_ID, DESCRIPTION) values (175, 'Put-up documents')");
			// Plant process 20 links plant 1 to process 175 and 21 links it to process 176; the
			// tests run them by these plant-process ids, not by process id.
			s.executeUpdate("insert into PLANTPROCESS (PLANTPROCESS_ID, ACTIVE, PLANT_ID, PROCESS_ID, STATUS, FREQUENCY, SYSTEMUSER_ID) values (20, 'Y', 1, 175, 0, 60, 1)");
			s.executeUpdate("insert into PROCESS (PROCESS_ID, DESCRIPTION) values (176, 'Delivery documents')");
			s.executeUpdate("insert into PLANTPROCESS (PLANTPROCESS_ID, ACTIVE, PLANT_ID, PROCESS_ID, STATUS, FREQUENCY, SYSTEMUSER_ID) values (21, 'Y', 1, 176, 0, 60, 1)");
			String[][] settings = { { "RESTRICTGENERATEPN", "0" }, { "PNSPLITBYDVREFERENCE", "0" }, { "SETDFWSPLANTDEPALLDIALOGS", "0" },
					{ "WEIGHTUNIT", "Kg" }, { "COMPANYCODE", "LND" }, { "SETTLEMENTACTIVE", "false" }, { "PACKINGNOTEOBLIGATED", "false" },
					{ "FULLUSEDELIVERYNOTE", "false" }, { "EMAILPDFPREFIX", "0" }, { "DELIVERYDOCEXPORTPATH", folder.getAbsolutePath() } };
			// Ids run from 9100, so the ten settings take 9100 to 9109 and stay clear of 9001,
			// used for the put-up export path.
			for (int i = 0; i < settings.length; i++) {
				s.executeUpdate("insert into SYSTEMSETTING (SYSTEMSETTING_ID, PLANT_ID, NAME, VALUE) values (" + (9100 + i) + ", 1, '" + settings[i][0] + "', '"
						+ settings[i][1] + "')");
			}
			// Standard delivery and variation for today, the driving day of route control 100, so
			// its note line comes to 40 plus 5, the 45 the put-up test reads back.
			PackingNoteGenerationTest.insertStandardDeliveryAndVariation(s, new java.sql.Date(System.currentTimeMillis()));
			s.executeUpdate("insert into SYSTEMSETTING (SYSTEMSETTING_ID, PLANT_ID, NAME, VALUE) values (9001, 1, 'PUTUPDOCEXPORTPATH', '"
					+ folder.getAbsolutePath() + "')");
			s.executeUpdate("insert into ROUTECONTROL (ROUTECONTROL_ID, ROUTE_ID, PLANT_ID, DRIVINGDATE, ORIGINALDRIVINGDATE, INVOICESGENSTATUS, PACKINGSTATUS)"
					+ " values (100, 1, 1, current_date, current_date, 1, 1)");
			// Route control 101 drove a week ago with INVOICESGENSTATUS 3 and PACKINGSTATUS 4; its
			// queue record 2 is expected to be deleted rather than stamped.
			s.executeUpdate("insert into ROUTECONTROL (ROUTECONTROL_ID, ROUTE_ID, PLANT_ID, DRIVINGDATE, ORIGINALDRIVINGDATE, INVOICESGENSTATUS, PACKINGSTATUS)"
					+ " values (101, 1, 1, current_date - 7, current_date - 7, 3, 4)");
			// Queue record 1 has document type 1 and a planned date a day back, already past when
			// the process runs.
			s.executeUpdate("insert into ROUTEDOCUMENTGENERATIONQ (ROUTEDOCUMENTGENERATIONQ_ID, DOCUMENTTYPE, PLANNEDGENERATIONDATE, PLANT_ID, ROUTECONTROL_ID,"
					+ " ROUTE_ID, TIMESTAMP) values (1, 1, current_date - 1, 1, 100, 1, current_timestamp)");
			s.executeUpdate("insert into ROUTEDOCUMENTGENERATIONQ (ROUTEDOCUMENTGENERATIONQ_ID, DOCUMENTTYPE, PLANNEDGENERATIONDATE, PLANT_ID, ROUTECONTROL_ID,"
					+ " ROUTE_ID, TIMESTAMP) values (2, 1, current_date - 1, 1, 101, 1, current_timestamp)");
			s.executeUpdate("insert into INVOICELINETYPE (INVOICELINETYPE_ID, DESCRIPTION, TYPE, INCLUDEINMINIMUMCALC) values (2, 'Wash', 2, 'N')");
			// Six invoice statuses, codes 1 to 6 with type IN, for the invoices the
			// delivery-document run generates.
			for (int i = 1; i <= 6; i++) {
				s.executeUpdate("insert into STATUS (STATUS_ID, CODE, DESCRIPTION, STATUSTYPE) values (" + i + ", '" + i + "', 'Invoice " + i + "', 'IN')");
			}
			// Route control 102 drove two weeks ago with INVOICESGENSTATUS 1 and is queued as
			// document type 2 in record 3.
			s.executeUpdate("insert into ROUTECONTROL (ROUTECONTROL_ID, ROUTE_ID, PLANT_ID, DRIVINGDATE, ORIGINALDRIVINGDATE, INVOICESGENSTATUS, PACKINGSTATUS)"
					+ " values (102, 1, 1, current_date - 14, current_date - 14, 1, 4)");
			s.executeUpdate("insert into ROUTEDOCUMENTGENERATIONQ (ROUTEDOCUMENTGENERATIONQ_ID, DOCUMENTTYPE, PLANNEDGENERATIONDATE, PLANT_ID, ROUTECONTROL_ID,"
					+ " ROUTE_ID, TIMESTAMP) values (3, 2, current_date - 1, 1, 102, 1, current_timestamp)");
			// a stop done on it (status 4) for the customer, with a delivery note of 10 towels washed at 1.50, counted soiled on a ticket
			s.executeUpdate("insert into STOP (STOP_ID, CUSTOMER_ID, CUSTOMER_LINK_ID, ROUTECONTROL_ID, ROUTESTOP_ID, STOPNUMBER, STATUS) values (300, 71, 71, 102, 77, 3, 4)");
			s.executeUpdate("insert into ADDRESS (ADDRESS_ID, STREET, HOUSENR, CITY, ZIPCODE) values (51, 'Main St', 5, 'Springfield', '12345')");
			s.executeUpdate("insert into CURRENCY (CURRENCY_ID, CODE, DECIMALS, INVOICEAMOUNTDECIMALS) values (1, 'USD', 2, 2)");
			// Billing fields are added to customer 71 here, after insertRouteWithCustomer created
			// it with only number, name and default unit; the debtor id reuses 71.
			s.executeUpdate("update CUSTOMER set DEBTOR_ID = 71, INVOICEADDRESS_ID = 51, ACTIVE = 'Y', CURRENCY_ID = 1, DEFAULTINVOICEBUSINESSUNIT_ID = 1,"
					+ " PAYMENTMETHOD = 1 where CUSTOMER_ID = 71");
			s.executeUpdate("insert into PAYMENTTERMS (PAYMENTTERMS_ID, CODE, NETPAYMENTDAYS, ACTIVE) values (61, 'N30', 30, 'Y')");
			s.executeUpdate("insert into CUSTOMERBILLINGINFO (CUSTOMERBILLINGINFO_ID, CUSTOMER_ID, PAYMENTTERMS_ID, SENDINVOICEBY) values (62, 71, 61, 1)");
			// The CUSTOMERGENERAL row takes the customer's id 71 as its own key, with no
			// CUSTOMER_ID column set.
			s.executeUpdate("insert into CUSTOMERGENERAL (CUSTOMERGENERAL_ID) values (71)");
			s.executeUpdate("insert into CUSTOMEREXTRAINFO (CUSTOMEREXTRAINFO_ID, CUSTOMER_ID, CHARGEEXCHANGECHARGE) values (84, 71, 'N')");
			// Towels: product 11, size 12, finishing method 13, SOILCOUNTMETHOD 1; the wash price
			// row below sets 1.50.
			s.executeUpdate("insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID,"
					+ " DATEACTIVE, BILLINGMETHOD, PRODUCTACTIVE, LOGENABLED, SOILCOUNTMETHOD) values (21, 71, 11, 12, 13, date '2020-01-01', 1, 'Y', 'Y', 1)");
			s.executeUpdate("insert into CUSTOMERWASHPRICE (CUSTOMERWASHPRICE_ID, PRODUCTLISTPERCUSTOMER_ID, PRICE, STARTDATE) values (22, 21, 1.5, date '2020-01-01')");
			// Note 400 belongs to route control 102 and stop 300, is dated on that route control's
			// driving day, and has BU1 as both invoicing and processing unit.
			s.executeUpdate("insert into PACKINGNOTE (PACKINGNOTE_ID, CUSTOMER_ID, DISTRIBUTIONPOINT_ID, DELIVERYDATE, NOTENUMBER, ROUTECONTROL_ID, STOP_ID,"
					+ " INVOICEBUSINESSUNIT_ID, PROCESSBUSINESSUNIT_ID) values (400, 71, 73, current_date - 14, 400, 102, 300, 1, 1)");
			// Ten towels ordered and delivered; at 1.50 each they come to 15.00.
			s.executeUpdate("insert into PACKINGNOTELINE (PACKINGNOTELINE_ID, PACKINGNOTE_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, AMOUNT,"
					+ " DELIVEREDAMOUNT) values (401, 400, 11, 12, 13, 10, 10)");
			// and 4 sheets of no finishing method (0) washed at 0.80, counted soiled too
			s.executeUpdate("insert into FINISHINGMETHOD (FINISHINGMETHOD_ID, CODE) values (0, '-')");
			// The sheets' product list row 23 uses finishing method 0, matching the distribution
			// point's row 74, so the soil ticket gets a line for product 10 as well.
			s.executeUpdate("insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID,"
					+ " DATEACTIVE, BILLINGMETHOD, PRODUCTACTIVE, LOGENABLED, SOILCOUNTMETHOD) values (23, 71, 10, 20, 0, date '2020-01-01', 1, 'Y', 'Y', 1)");
			s.executeUpdate("insert into CUSTOMERWASHPRICE (CUSTOMERWASHPRICE_ID, PRODUCTLISTPERCUSTOMER_ID, PRICE, STARTDATE) values (24, 23, 0.8, date '2020-01-01')");
			// Four sheets delivered; at 0.80 each they come to 3.20.
			s.executeUpdate("insert into PACKINGNOTELINE (PACKINGNOTELINE_ID, PACKINGNOTE_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, AMOUNT,"
					+ " DELIVEREDAMOUNT) values (402, 400, 10, 20, 0, 4, 4)");
			// Product 11 and its size and finishing rows go in after the rows that reference them;
			// only product 10 from insertRouteWithCustomer existed before.
			s.executeUpdate("insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE, ACTIVE) values (11, 'TOWEL', 1, 'Y')");
			s.executeUpdate("insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (12, 'M')");
			s.executeUpdate("insert into FINISHINGMETHOD (FINISHINGMETHOD_ID, CODE) values (13, 'F')");
			// The consignment and soil ticket sequences carry the suffix BU1, the code of the unit
			// on note 400, and exist before either plant process runs.
			s.executeUpdate("create sequence SEQ_CONSIGNMENT_BU1 start with 5001");
			s.executeUpdate("create sequence SEQ_SOILTICKET_BU1 start with 7001");
		}
		// No business unit code here, unlike the generation test, which passes BU1.
		DeliveryData.startSession(null);
	}

	@AfterAll
	static void stop() {
		DeliveryData.stop();
	}

	private static String text(String sql) throws Exception {
		return DeliveryData.text(URL, sql);
	}

	@Test
	void queuedRouteControlGetsItsDeliveryDocuments() throws Exception {
		// Plant process 21 handles queue record 3 for route control 102.
		TestServer.runPlantProcess(21);

		assertNotNull(text("select GENERATEDTIMESTAMP from ROUTEDOCUMENTGENERATIONQ where ROUTEDOCUMENTGENERATIONQ_ID = 3"));
		String files = Arrays.toString(folder.list());
		// File names start with the document kind and route number 11 followed by a space; only
		// those parts are checked.
		assertTrue(files.contains("RouteSettlement 11 "), files);
		// the stop done on it gets its invoice and soil ticket, exported as direct invoices and bag tags
		assertTrue(files.contains("DirectInvoices 11 ") && files.contains("BagTags 11 "), files);
		// One invoice and one soil ticket for route control 102, read in a single query as "1 1".
		assertEquals("1 1", text("select count(*) || ' ' || (select count(*) from SOILTICKET where ROUTECONTROL_ID = 102) from INVOICEHEADER where ROUTECONTROL_ID = 102"));
		// with a line for the towels and one for the sheets of no finishing method
		assertEquals("10 11", text("select listagg(PRODUCT_ID, ' ') within group (order by PRODUCT_ID) from SOILTICKETLINE"));
	}

	@Test
	void queuedRouteControlGetsItsPutUpDocuments() throws Exception {
		// Plant process 20 handles queue records 1 and 2.
		TestServer.runPlantProcess(20);

		assertNotNull(text("select GENERATEDTIMESTAMP from ROUTEDOCUMENTGENERATIONQ where ROUTEDOCUMENTGENERATIONQ_ID = 1"));
		// Record 2 is gone, not stamped, since its route control 101 already has its invoices
		// generated.
		assertEquals("0", text("select count(*) from ROUTEDOCUMENTGENERATIONQ where ROUTEDOCUMENTGENERATIONQ_ID = 2"));
		String files = Arrays.toString(folder.list());
		// Both put-up reports are written for route 11, and at least one file in the folder is a
		// PDF.
		assertTrue(files.contains("Bulkputup 11 ") && files.contains("RouteStopPutUpList 11 ") && files.contains(".pdf"), files);
		// The generated note line for route control 100 holds 40 standard plus 5 variation.
		assertEquals("45", text("select L.TOBEDELIVEREDAMOUNT from PACKINGNOTELINE L join PACKINGNOTE N on N.PACKINGNOTE_ID = L.PACKINGNOTE_ID"
				+ " where N.ROUTECONTROL_ID = 100"));
	}
}
