/*
 * Builds sales order invoices for customer 701 from delivery notes linked to sales notes, one
 * invoice per day. invoiceDay() collects the day's delivery notes and sets up the invoice entities
 * and the parameters. It then runs CustomerInvoiceGeneratorSalesOrder in a transaction that is
 * ended with true on success and with false on failure. lines() sums the invoice's lines of one
 * line type, and the tests check those totals and the header's total excluding VAT. Each test
 * invoices a different day, so the two sales notes never end up on the same invoice.
 */
package obvatia.bl.invgen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.invgen.cust.CustomerInvoiceGeneratorSalesOrder;
import obvatia.bl.invgen.cust.InvoiceSettingAndModulesReader;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.session.AppServer;
import obvatia.dal.Transaction;
import obvatia.dal.delivery.IPDPackingNote;
import obvatia.dto.invgen.InvoiceParametersForGlobalUseDTO;

/**
 * The sales order invoice of a customer is made from its delivery note: each filled line
 * of the delivery note's sales note becomes a sales line at its sales price; the customer's postage
 * and handling charges are added.
 */
class CustomerInvoiceGeneratorSalesOrderTest {

	/**
	 * Created from the test class, as in TestServer.start, and used for every direct JDBC check.
	 */
	private static final String URL = TestServer.dbUrl(CustomerInvoiceGeneratorSalesOrderTest.class);

	@BeforeAll
	static void start() throws Exception {
		TestServer.start(CustomerInvoiceGeneratorSalesOrderTest.class);
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement()) {
			InvoicingData.insertCustomerWithProductLine(s);
			// Line type 5 is the sales line type that lines(s, ih, 5) queries.
			s.executeUpdate("insert into INVOICELINETYPE (INVOICELINETYPE_ID, DESCRIPTION, TYPE, INCLUDEINMINIMUMCALC) values (5, 'Sales', 5, 'N')");
			// a sales note (origin 6)
			s.executeUpdate("insert into WORKORDER (WORKORDER_ID, WORKORDERNUMBER, CUSTOMER_ID, ORIGIN, COMPLETIONDATE, INVOICEBUSINESSUNIT_ID, BUSINESSUNIT_ID,"
					+ " DISTRIBUTIONPOINT_ID) values (91, 9100, 701, 6, date '2026-03-02', 1, 1, 82)");
			// of two lines: 4 at 18.75 and 10 at 3.20
			s.executeUpdate("insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE, ACTIVE) values (14, 'APRON', 2, 'Y')");
			// 4 x 18.75 = 75.00 and 10 x 3.20 = 32.00; both lines are fully filled.
			s.executeUpdate("insert into WORKORDERLINE (WORKORDERLINE_ID, WORKORDER_ID, PRODUCT_LINK_ID, SIZEDEFINITION_LINK_ID, FINISHINGMETHOD_ID,"
					+ " QUANTITYORDERED, QUANTITYFILLED, SALESPRICE) values (92, 91, 11, 12, 13, 4, 4, 18.75), (93, 91, 14, 12, 13, 10, 10, 3.2)");
			// Delivery note 41 on 2 March, tied to sales note 91 by the update below; invoiceDay
			// finds notes by date.
			InvoicingData.insertDeliveryNote(s, 41, "2026-03-02", 0, 0);
			s.executeUpdate("update PACKINGNOTE set SALESNOTE_ID = 91 where PACKINGNOTE_ID = 41");
			// the next day's order: 3 at 21.00
			s.executeUpdate("insert into WORKORDER (WORKORDER_ID, WORKORDERNUMBER, CUSTOMER_ID, ORIGIN, COMPLETIONDATE, INVOICEBUSINESSUNIT_ID, BUSINESSUNIT_ID,"
					+ " DISTRIBUTIONPOINT_ID) values (95, 9500, 701, 6, date '2026-03-03', 1, 1, 82)");
			// 3 x 21.00 = 63.00 on 3 March, invoiced only by the postage test.
			s.executeUpdate("insert into WORKORDERLINE (WORKORDERLINE_ID, WORKORDER_ID, PRODUCT_LINK_ID, SIZEDEFINITION_LINK_ID, FINISHINGMETHOD_ID,"
					+ " QUANTITYORDERED, QUANTITYFILLED, SALESPRICE) values (96, 95, 11, 12, 13, 3, 3, 21)");
			InvoicingData.insertDeliveryNote(s, 43, "2026-03-03", 0, 0);
			s.executeUpdate("update PACKINGNOTE set SALESNOTE_ID = 95 where PACKINGNOTE_ID = 43");
		}
		InvoicingData.startSession();
	}

	@AfterAll
	static void stop() {
		// Ends the nested session before stopping the server it runs against.
		AppServer.endNestedSession();
		TestServer.stop();
	}

	/** Invoices the customer's delivery notes of the day as a sales order invoice. */
	private static InvoiceHeader invoiceDay(String date) throws Exception {
		// The same date serves as invoice date and as the start and end of the period, so only
		// that day's delivery notes are picked up.
		Date day = Date.valueOf(date);
		InvoiceParametersForGlobalUseDTO global = new InvoiceParametersForGlobalUseDTO();
		global.setInvoiceDate(day);
		global.setForSalesOrder(true);
		global.setInvoiceBU(new BusinessUnit(1, "BU1"));
		Transaction t = Transaction.begin();
		try {
			// Delivery notes of customer 701 between day and day.
			ArrayList<PackingNote> notes = Main.getBean(IPDPackingNote.class).getNotesToInvoice(701, day, day, 0);
			InvoiceEntities entities = Main.getBean(InvoiceEntities.class);
			// The settings reader is fetched by bean name, and the entities must be initialised
			// with it before the generator uses them.
			entities.initialize(Main.getContext().getBean("invoiceSettingAndModulesReader", InvoiceSettingAndModulesReader.class), global);
			InvoiceParametersForCustomerDTO params = new InvoiceParametersForCustomerDTO();
			params.setCustomer(new Customer(701));
			params.setStartDate(day);
			params.setEndDate(day);
			params.setInvoiceBU(global.getInvoiceBU());
			params.setDeliveryNotes(notes);
			CustomerInvoiceGeneratorSalesOrder generator = Main.getBean(CustomerInvoiceGeneratorSalesOrder.class);
			// The generator needs the global parameters before doGenerate runs.
			generator.setGlobalParam(global);
			InvoiceHeader ih = generator.doGenerate(params.getCustomer(), entities, params);
			t.end(true);
			return ih;
		} catch (Exception e) {
			// Closes the transaction with false and rethrows, so the test fails with the original
			// cause.
			t.end(false);
			throw e;
		}
	}

	/** Count, sum and type of the lines of the invoice of the line type. */
	private static Object[] lines(Statement s, InvoiceHeader ih, int lineType) throws Exception {
		// An aggregate without group by always returns one row. If no lines match, the count is 0,
		// and the null sum and max are read as 0 by getDouble and getInt.
		try (ResultSet rs = s.executeQuery("select count(*), sum(IL.AMOUNT), max(IH.INVOICETYPE) from INVOICELINE IL join INVOICEHEADER IH"
				+ " on IH.INVOICEHEADER_ID = IL.INVOICEHEADER_ID where IH.INVOICEHEADER_ID = " + ih.getID() + " and IL.INVOICELINETYPE_ID = " + lineType)) {
			rs.next();
			return new Object[] { rs.getInt(1), rs.getDouble(2), rs.getInt(3) };
		}
	}

	@Test
	void deliveryNoteOfSalesOrderIsInvoiced() throws Exception {
		InvoiceHeader ih = invoiceDay("2026-03-02");
		assertNotNull(ih);
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement()) {
			// a sales line per order line: 4 x 18.75 + 10 x 3.20 = 107.00
			Object[] sales = lines(s, ih, 5);
			// Two sales lines, one per filled order line, amounting to 75.00 + 32.00 = 107.00; the
			// header's invoice type is 4.
			assertEquals(2, sales[0]);
			assertEquals(107.0, (double) sales[1], 0.001);
			assertEquals(4, sales[2]);
		}
	}

	/** The customer's postage (4.95) and handling (2.50) charges come on the invoice of an order of 63.00: 70.45. */
	@Test
	void postageAndHandlingAreCharged() throws Exception {
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement()) {
			// These charge rows are added only here. The first test counts only type-5 lines, so
			// its assertions hold whichever test runs first.
			s.executeUpdate("insert into INVOICELINETYPE (INVOICELINETYPE_ID, DESCRIPTION, TYPE, INCLUDEINMINIMUMCALC) values (16, 'Special charges', 16, 'N')");
			// Fixed amounts 4.95 and 2.50, both linked to customer 701 in business unit 1 below.
			s.executeUpdate("insert into SPECIALCHARGE (SPECIALCHARGE_ID, CODE, FIXEDAMOUNT, FREQUENCY, NEWAMOUNT) values (61, 'POSTAGE', 'Y', 0, 4.95),"
					+ " (62, 'HANDLING', 'Y', 0, 2.5)");
			s.executeUpdate("insert into CUSTOMERSPECIALCHARGE (CUSTOMER_ID, SPECIALCHARGE_ID, BUSINESSUNIT_ID) values (701, 61, 1), (701, 62, 1)");
		}
		InvoiceHeader ih = invoiceDay("2026-03-03");
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement()) {
			Object[] sales = lines(s, ih, 5);
			Object[] charges = lines(s, ih, 16);
			// The sales line of 3 x 21.00 = 63.00 is unaffected by the charges.
			assertEquals(63.0, (double) sales[1], 0.001);
			assertEquals(2, charges[0]);
			// Two charge lines totalling 4.95 + 2.50 = 7.45.
			assertEquals(7.45, (double) charges[1], 0.001);
			try (ResultSet rs = s.executeQuery("select TOTALAMOUNTEXCLVAT from INVOICEHEADER where INVOICEHEADER_ID = " + ih.getID())) {
				rs.next();
				// The header total excluding VAT is 63.00 + 7.45 = 70.45.
				assertEquals(70.45, rs.getDouble(1), 0.001);
			}
		}
	}
}
