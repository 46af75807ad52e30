/*
 * Calls ManualInvoiceService.addManualInvoiceHeader with hand-built InvoiceHeader and
 * InvoiceLineVarious objects and checks the rows it writes to INVOICEHEADER and INVOICELINE. Each
 * test that stores an invoice first creates a SEQ_INVOICE range for its own business unit, so the
 * expected invoice number is that range's first value. It then reads the stored rows back by the
 * id found at index 0 of the returned list. Two tests add a 10 % special charge and a 21 % tax
 * group to check the generated charge line, tax line and totals. The last test expects a
 * ServerArchipelException for a route control whose stop was moved.
 */
package obvatia.bl.billing;

import static obvatia.bl.billing.BillingData.number;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.customer.Customer;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.PlantMgr;
import obvatia.bl.session.AppServer;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

/**
 * Manual invoices: a manual header with one various line is stored with its line and
 * totals; one on a route control whose stop of the customer was moved is refused with a message.
 */
class ManualInvoiceTest {

	@BeforeAll
	static void start() throws Exception {
		TestServer.start(ManualInvoiceTest.class);
		BillingData.session();
	}

	@AfterAll
	static void stop() {
		AppServer.endNestedSession();
		TestServer.stop();
	}

	@Test
	void manualInvoiceIsStoredWithItsLine() throws Exception {
		Transaction t = Transaction.begin();
		BillingData.customer();
		BillingData.sql("insert into BUSINESSUNIT (BUSINESSUNIT_ID, CODE, PLANT_ID) values (1, 'BU1', 1)");
		// The SEQ_INVOICE range 9001 to 9999 is created for business unit 1, and the stored
		// invoice number is checked to be 9001, the first value of that range.
		Main.getBean(PlantMgr.class).createSequenceAndUpdateBU("SEQ_INVOICE", 9001, 9999, (BusinessUnit) Main.getBean(PlantMgr.class).getBusinessUnitInfo(1));
		InvoiceHeader ih = new InvoiceHeader();
		ih.setCustomer(new Customer(100));
		ih.setInvoiceDate(Date.valueOf("2026-03-02"));
		ih.setStartDate(Date.valueOf("2026-02-23"));
		ih.setEndDate(Date.valueOf("2026-03-01"));
		InvoiceLineVarious line = new InvoiceLineVarious();
		// The line points back to the header and the header holds the line list. Price and amount
		// are both 25, and the checks below expect that same 25 as the sum of the stored lines and
		// as the total excluding VAT.
		line.setInvoiceHeader(ih);
		line.setInvoiceLineType(new InvoiceLineType(1));
		line.setDescription("Extra pick-up");
		line.setPrice(25);
		line.setAmount(25);
		ArrayList<InvoiceLine> lines = new ArrayList<>();
		lines.add(line);
		ih.setInvoiceLines(lines);

		// The returned list carries the new header's id as a Long at index 0, which every check
		// below filters on.
		List<?> idAndMessage = Main.getBean(ManualInvoiceService.class).addManualInvoiceHeader(ih, false, false, new BusinessUnit(1, "BU1"));

		long id = (Long) idAndMessage.get(0);
		assertEquals(100, number("select CUSTOMER_ID from INVOICEHEADER where INVOICEHEADER_ID = " + id));
		assertEquals(9001, number("select INVOICENUMBER from INVOICEHEADER where INVOICEHEADER_ID = " + id));
		assertEquals(25, number("select sum(AMOUNT) from INVOICELINE where INVOICEHEADER_ID = " + id));
		assertEquals(25, number("select TOTALAMOUNTEXCLVAT from INVOICEHEADER where INVOICEHEADER_ID = " + id));
		t.end(false);
	}

	/**
	 * A line of 100 with tax group 21 % and the customer's 10 % special charge on its line type: the special charge line
	 * (line type 16) of 10, the tax line (line type 18) of 21 % of both, the tax left out of the amount excluding VAT.
	 */
	@Test
	void manualInvoiceGetsItsSpecialChargeAndTaxLines() throws Exception {
		Transaction t = Transaction.begin();
		BillingData.customer();
		// Line type 1 is linked to special charge 60, a 10 % charge rather than a fixed amount,
		// which customer 100 has with tax group 50 at rate 21. Line types 16 and 18 are the types
		// the charge line and tax line are looked up under.
		BillingData.sql("insert into BUSINESSUNIT (BUSINESSUNIT_ID, CODE, PLANT_ID) values (2, 'BU2', 1)",
				"insert into INVOICELINETYPE (INVOICELINETYPE_ID, DESCRIPTION, TYPE, TURNOVERGROUP_ID) values (16, 'Special charges', 16, 1)",
				"insert into INVOICELINETYPE (INVOICELINETYPE_ID, DESCRIPTION, TYPE, TURNOVERGROUP_ID) values (18, 'Tax', 18, 1)",
				"insert into TAXGROUP (TAXGROUP_ID, CODE, COUNTRY_ID, DESCRIPTION, TAXRATE) values (50, 'HIGH', 1, 'High', 21)",
				"insert into SPECIALCHARGE (SPECIALCHARGE_ID, CODE, FIXEDAMOUNT, NEWPERCENTAGE, OLDPERCENTAGE, STARTDATE, TAXGROUP_ID) values (60, 'FUEL', 'N', 10, 10, date '2020-01-01', 50)",
				"insert into CUSTOMERSPECIALCHARGE (CUSTOMER_ID, SPECIALCHARGE_ID, TAXGROUP_ID) values (100, 60, 50)",
				"insert into INVOICELINETYPECHARGE (SPECIALCHARGE_ID, INVOICELINETYPE_ID) values (60, 1)");
		// Each test makes its own business unit and invoice range, 8001 to 8999 here, so the
		// numbers of the three storing tests do not meet.
		Main.getBean(PlantMgr.class).createSequenceAndUpdateBU("SEQ_INVOICE", 8001, 8999, (BusinessUnit) Main.getBean(PlantMgr.class).getBusinessUnitInfo(2));
		InvoiceHeader ih = new InvoiceHeader();
		ih.setCustomer(new Customer(100));
		ih.setInvoiceDate(Date.valueOf("2026-03-02"));
		ih.setEndDate(Date.valueOf("2026-03-01"));
		InvoiceLineVarious line = new InvoiceLineVarious();
		line.setInvoiceHeader(ih);
		line.setInvoiceLineType(new InvoiceLineType(1));
		line.setTaxGroup(new TaxGroup(50));
		line.setPrice(100);
		line.setBilledQty(1);
		line.setAmount(100);
		ih.setInvoiceLines(new ArrayList<>(List.of(line)));

		// The third argument is true here, where the first test passed false.
		long id = (Long) Main.getBean(ManualInvoiceService.class).addManualInvoiceHeader(ih, false, true, new BusinessUnit(2, "BU2")).get(0);

		// Traced from the one line of 100: the charge is 10 % of 100 = 10, and the tax is 21 % of
		// (100 + 10) = 23.1, with the rate 21 stored in PRICE. The total excluding VAT is 100 + 10
		// = 110, and the amount to pay is 110 + 23.1 = 133.1.
		assertEquals(10, number("select AMOUNT from INVOICELINE where INVOICELINETYPE_ID = 16 and CODE = 'FUEL' and INVOICEHEADER_ID = " + id));
		assertEquals(23.1, number("select AMOUNT from INVOICELINE where INVOICELINETYPE_ID = 18 and PRICE = 21 and INVOICEHEADER_ID = " + id), 0.001);
		assertEquals(110, number("select TOTALAMOUNTEXCLVAT from INVOICEHEADER where INVOICEHEADER_ID = " + id), 0.001);
		assertEquals(133.1, number("select PAYTHISAMOUNT from INVOICEHEADER where INVOICEHEADER_ID = " + id), 0.001);
		t.end(false);
	}

	/**
	 * Two lines of 100 with tax group 21 % and the customer's 10 % special charge on their line type: one special charge
	 * line of 20, and the tax line takes in the whole of it, 21 % of 220.
	 */
	@Test
	void specialChargeOfTwoLinesIsTaxedInFull() throws Exception {
		Transaction t = Transaction.begin();
		// The try/finally ends the transaction even when an assertion fails.
		try {
			BillingData.customer();
			BillingData.sql("insert into BUSINESSUNIT (BUSINESSUNIT_ID, CODE, PLANT_ID) values (3, 'BU3', 1)",
					"insert into INVOICELINETYPE (INVOICELINETYPE_ID, DESCRIPTION, TYPE, TURNOVERGROUP_ID) values (16, 'Special charges', 16, 1)",
					"insert into INVOICELINETYPE (INVOICELINETYPE_ID, DESCRIPTION, TYPE, TURNOVERGROUP_ID) values (18, 'Tax', 18, 1)",
					"insert into TAXGROUP (TAXGROUP_ID, CODE, COUNTRY_ID, DESCRIPTION, TAXRATE) values (50, 'HIGH', 1, 'High', 21)",
					"insert into SPECIALCHARGE (SPECIALCHARGE_ID, CODE, FIXEDAMOUNT, NEWPERCENTAGE, OLDPERCENTAGE, STARTDATE, TAXGROUP_ID) values (60, 'FUEL', 'N', 10, 10, date '2020-01-01', 50)",
					"insert into CUSTOMERSPECIALCHARGE (CUSTOMER_ID, SPECIALCHARGE_ID, TAXGROUP_ID) values (100, 60, 50)",
					"insert into INVOICELINETYPECHARGE (SPECIALCHARGE_ID, INVOICELINETYPE_ID) values (60, 1)");
			Main.getBean(PlantMgr.class).createSequenceAndUpdateBU("SEQ_INVOICE", 7001, 7999, (BusinessUnit) Main.getBean(PlantMgr.class).getBusinessUnitInfo(3));
			InvoiceHeader ih = new InvoiceHeader();
			ih.setCustomer(new Customer(100));
			ih.setInvoiceDate(Date.valueOf("2026-03-02"));
			ih.setEndDate(Date.valueOf("2026-03-01"));
			ArrayList<InvoiceLine> lines = new ArrayList<>();
			// Two identical lines of 100 are built, both on line type 1 with tax group 50.
			for (int i = 0; i < 2; i++) {
				InvoiceLineVarious line = new InvoiceLineVarious();
				line.setInvoiceHeader(ih);
				line.setInvoiceLineType(new InvoiceLineType(1));
				line.setTaxGroup(new TaxGroup(50));
				line.setPrice(100);
				line.setBilledQty(1);
				line.setAmount(100);
				lines.add(line);
			}
			ih.setInvoiceLines(lines);

			long id = (Long) Main.getBean(ManualInvoiceService.class).addManualInvoiceHeader(ih, false, true, new BusinessUnit(3, "BU3")).get(0);

			// Both lines add up to one charge line of 10 % of 200 = 20. The tax is 21 % of (200 +
			// 20) = 46.2, and the amount to pay is 220 + 46.2 = 266.2.
			assertEquals(20, number("select AMOUNT from INVOICELINE where INVOICELINETYPE_ID = 16 and CODE = 'FUEL' and INVOICEHEADER_ID = " + id), 0.001);
			assertEquals(46.2, number("select AMOUNT from INVOICELINE where INVOICELINETYPE_ID = 18 and PRICE = 21 and INVOICEHEADER_ID = " + id), 0.001);
			assertEquals(266.2, number("select PAYTHISAMOUNT from INVOICEHEADER where INVOICEHEADER_ID = " + id), 0.001);
		} finally {
			t.end(false);
		}
	}

	/** A stop of the customer that was moved to no known stop refuses the invoice on its route control, in words. */
	@Test
	void invoiceOnARouteControlWhoseStopWasMovedIsRefused() throws Exception {
		BillingData.routeCustomer(ManualInvoiceTest.class);
		// Stop 300 puts customer 200 on route control 1000 with stop number 5 and status 2; the
		// route part of the expected message comes from the route fixture.
		BillingData.settings(ManualInvoiceTest.class, "insert into STOP (STOP_ID, ROUTECONTROL_ID, CUSTOMER_ID, STOPNUMBER, STATUS) values (300, 1000, 200, 5, 2)");
		InvoiceHeader ih = new InvoiceHeader();
		ih.setCustomer(new Customer(200));
		ih.setRouteControl(new RouteControl(1000));

		ServerArchipelException e = assertThrows(ServerArchipelException.class,
				() -> Main.getBean(ManualInvoiceService.class).addManualInvoiceHeader(ih, false, false, new BusinessUnit(1, "BU1")));

		// Only the start and end of the message are fixed; the customer part between them is not
		// checked.
		assertTrue(e.getMessage().startsWith("Stop 5 of route 11/2026-03-02 for customer "));
		assertTrue(e.getMessage().endsWith(" was moved, but the stop it was moved to is not known."));
	}
}
