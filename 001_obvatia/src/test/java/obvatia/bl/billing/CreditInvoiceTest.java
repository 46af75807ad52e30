/*
 * Tests crediting and cancelling invoices through BillingService and CreditInvoiceService, and the
 * credit flow that settles a credit and applies it to the original invoice's debit. Setup commits
 * the statuses, plant 1, business unit 1, the FILLARTRANSDATESETTLEMENT setting of plant 1 and
 * plant process 20 running process 161, then opens a dummy session. Most tests build on
 * customerWithInvoice inside their own transaction and read results back with BillingData.number.
 * The credit flow test instead commits its data and lets plant process 20 settle the invoice; it
 * opens a transaction only to check the result.
 */
package obvatia.bl.billing;

import static obvatia.bl.billing.BillingData.number;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.session.AppServer;
import obvatia.bl.delivery.Route;
import obvatia.bl.invgen.streamline.CreditFlowService;
import obvatia.callback.CallbackObject;
import obvatia.dal.Transaction;
import obvatia.dto.invgen.CreditFlowDTO;
import obvatia.util.ProxyCallbackProgressListenerWithLogger;

/**
 * Credit invoices and cancellations: crediting an invoice writes a credit invoice with the
 * negated line and marks the original as credited; a cancelled invoice gets the cancelled status.
 */
class CreditInvoiceTest {

	@BeforeAll
	static void start() throws Exception {
		TestServer.start(CreditInvoiceTest.class);
		BillingData.statuses(CreditInvoiceTest.class);
		BillingData.settings(CreditInvoiceTest.class, "insert into PLANT (PLANT_ID, CODE) values (1, 'P1')",
				"insert into BUSINESSUNIT (BUSINESSUNIT_ID, CODE, PLANT_ID) values (1, 'BU1', 1)",
				"insert into SYSTEMSETTING (SYSTEMSETTING_ID, PLANT_ID, NAME, VALUE) values (900, 1, 'FILLARTRANSDATESETTLEMENT', '1')",
				"insert into PROCESS (PROCESS_ID, DESCRIPTION) values (161, 'Automatic settlement')",
				"insert into PLANTPROCESS (PLANTPROCESS_ID, ACTIVE, PLANT_ID, PROCESS_ID, STATUS, FREQUENCY, SYSTEMUSER_ID) values (20, 'Y', 1, 161, 0, 60, 1)");
		BillingData.session();
	}

	@AfterAll
	static void stop() {
		AppServer.endNestedSession();
		TestServer.stop();
	}

	@Test
	void creditInvoiceNegatesTheOriginal() throws Exception {
		Transaction t = Transaction.begin();
		BillingData.customerWithInvoice();
		// the line's cost center report, kept under the line as the invoice generation writes it
		BillingData.sql("insert into COSTCENTERREPORT (COSTCENTERREPORT_ID, INVOICEHEADER_ID, COSTCENTER_ID, QUANTITY, AMOUNT) values (901, 6001, 1, 4, 40)");
		List<String> comments = new ArrayList<>();
		comments.add("credit of 7001");
		comments.add("wrong price");

		// Credits the whole of invoice 5001. Only its ID is set on the header passed in.
		long creditID = Main.getBean(BillingService.class).addManualCreditInvoiceHeaderAndAddInvoices(new InvoiceHeader(5001), false, true, comments, null);

		assertTrue(creditID > 0);
		// CREDITED on the original goes from 0 to 1, and the credit points back at 5001.
		assertEquals(1, number("select CREDITED from INVOICEHEADER where INVOICEHEADER_ID = 5001"));
		assertEquals(5001, number("select CREDITEDINVOICEHEADER_ID from INVOICEHEADER where INVOICEHEADER_ID = " + creditID));
		// The one line of 40 is negated to −40.
		assertEquals(-40, number("select sum(AMOUNT) from INVOICELINE where INVOICEHEADER_ID = " + creditID));
		// the credit line has its cost center report too
		assertEquals(2, number("select count(*) from COSTCENTERREPORT"));
		t.end(false);
	}

	@Test
	void cancelledInvoiceGetsTheCancelledStatus() throws Exception {
		Transaction t = Transaction.begin();
		BillingData.customerWithInvoice();
		InvoiceHeader ih = new InvoiceHeader(5001);
		ih.setInvoiceNumber(7001);
		ih.setCustomer(new obvatia.bl.customer.Customer(100));

		// Only the ID, number and customer are set on the header. Status 3 is the Cancelled status
		// committed by statuses().
		Main.getBean(BillingService.class).cancelInvoiceHeader(ih);

		assertEquals(3, number("select STATUS_ID from INVOICEHEADER where INVOICEHEADER_ID = 5001"));
		// The amount to pay drops from 40 to 0.
		assertEquals(0, number("select PAYTHISAMOUNT from INVOICEHEADER where INVOICEHEADER_ID = 5001"));
		t.end(false);
	}

	@Test
	void cancelledSplitUpInvoiceCancelsTheOtherSplitUpsOfItsDay() throws Exception {
		Transaction t = Transaction.begin();
		BillingData.customerWithInvoice();
		String header = "insert into INVOICEHEADER (INVOICEHEADER_ID, INVOICENUMBER, CUSTOMER_ID, DEBTOR_ID, INVOICEDATE, INVOICEBUSINESSUNIT_ID, PAYTHISAMOUNT,"
				+ " CURRENCY_ID, STATUS_ID, DOCUMENTTYPE, INVOICETYPE, INVOICEFREQUENCY_ID, SPLITLEVEL) values ";
		// a split-up of the same customer, day, frequency and business unit, and one of another day
		BillingData.sql("update INVOICEHEADER set INVOICEFREQUENCY_ID = 2, SPLITLEVEL = 1 where INVOICEHEADER_ID = 5001",
				header + "(5002, 7002, 100, 100, date '2026-03-02', 1, 15, 1, 1, 1, 1, 2, 2)",
				header + "(5003, 7003, 100, 100, date '2026-03-09', 1, 15, 1, 1, 1, 1, 2, 1)");
		// The header carries the day, frequency 2 and business unit 1 on which the other split-ups
		// are matched. 5002 shares all of them with 5001, while 5003 differs only in its day.
		InvoiceHeader ih = new InvoiceHeader(5001);
		ih.setInvoiceNumber(7001);
		ih.setCustomer(new obvatia.bl.customer.Customer(100));
		ih.setInvoiceDate(java.sql.Date.valueOf("2026-03-02"));
		ih.setInvoiceFrequency(new InvoiceFrequency(2));
		ih.setInvoiceBusinessUnit(new obvatia.bl.plant.BusinessUnit(1));
		ih.setSplitUpCode(new ArrayList<>(List.of("A")));

		Main.getBean(BillingService.class).cancelInvoiceHeader(ih);

		assertEquals(3, number("select STATUS_ID from INVOICEHEADER where INVOICEHEADER_ID = 5002"));
		// Invoice 5003 keeps status 1, Unsettled.
		assertEquals(1, number("select STATUS_ID from INVOICEHEADER where INVOICEHEADER_ID = 5003"));
		t.end(false);
	}

	/** A partial credit of one of two taxed lines gets its own tax line, and the tax in its amount to pay. */
	@Test
	void partialCreditGetsTheTaxOfItsLine() throws Exception {
		Transaction t = Transaction.begin();
		BillingData.customerWithInvoice();
		BillingData.sql("insert into INVOICELINETYPE (INVOICELINETYPE_ID, DESCRIPTION, TYPE, TURNOVERGROUP_ID) values (18, 'Tax', 18, 1)",
				"insert into TAXGROUP (TAXGROUP_ID, CODE, COUNTRY_ID, DESCRIPTION, TAXRATE) values (50, 'HIGH', 1, 'High', 21)",
				"update INVOICELINE set TAXGROUP_ID = 50 where INVOICELINE_ID = 6001",
				"insert into INVOICELINE (INVOICELINE_ID, INVOICEHEADER_ID, INVOICELINETYPE_ID, AMOUNT, BILLEDQTY, PRICE, EXTEND, TURNOVERGROUP_ID, TAXGROUP_ID)"
						+ " values (6002, 5001, 1, 60, 6, 10, 'Y', 1, 50)",
				"insert into INVOICELINE (INVOICELINE_ID, INVOICEHEADER_ID, INVOICELINETYPE_ID, CODE, AMOUNT, BILLEDQTY, PRICE, EXTEND, TURNOVERGROUP_ID)"
						+ " values (6003, 5001, 18, 'HIGH', 21, 100, 21, 'Y', 1)",
				"update INVOICEHEADER set TOTALAMOUNTEXCLVAT = 100, PAYTHISAMOUNT = 121 where INVOICEHEADER_ID = 5001");
		InvoiceHeader ih = (InvoiceHeader) Main.getBean(BillingService.class).getInvoiceHeader(5001);
		// the user credits the line of 60 only
		ih.getInvoiceLines().removeIf(l -> ((InvoiceLine) l).getID() != 6002);

		// Credits only the line left in the header's list, the line of 60.
		long creditID = Main.getBean(CreditInvoiceService.class).addManualCreditInvoiceHeader(ih, false, true, new ArrayList<>(List.of("part of 7001", "")), true, null);

		// The credit's tax is 60 × 21 / 100 = 12.6, negated. The tax line is picked out by line
		// type 18, and the delta of 0.001 absorbs double rounding.
		assertEquals(-12.6, number("select AMOUNT from INVOICELINE where INVOICELINETYPE_ID = 18 and INVOICEHEADER_ID = " + creditID), 0.001);
		assertEquals(-60, number("select TOTALAMOUNTEXCLVAT from INVOICEHEADER where INVOICEHEADER_ID = " + creditID), 0.001);
		// To pay: −60 − 12.6 = −72.6.
		assertEquals(-72.6, number("select PAYTHISAMOUNT from INVOICEHEADER where INVOICEHEADER_ID = " + creditID), 0.001);
		t.end(false);
	}

	/**
	 * Credit flow, "settle now" and "apply credit": the credit of a settled invoice gets its route
	 * control, is settled on it and applied to the invoice's debit.
	 */
	@Test
	void creditSettledNowIsAppliedToTheInvoice() throws Exception {
		// Commits customer 200, route control 1000 and invoice 5010 of 40 (number 7010). It then
		// commits route control 1001, with a later driving date and a settlement status of 1.
		// Plant process 20 then settles invoice 5010, giving it the debit the credit is applied
		// to.
		BillingData.routeCustomer(CreditInvoiceTest.class);
		BillingData.settings(CreditInvoiceTest.class, BillingData.routeInvoice(5010, 40, "2026-03-31"));
		BillingData.settings(CreditInvoiceTest.class, "insert into ROUTECONTROL (ROUTECONTROL_ID, ROUTE_ID, PLANT_ID, DRIVINGDATE, ORIGINALDRIVINGDATE, SETTLEMENTSTATUS)"
				+ " values (1001, 1, 1, date '2026-03-09', date '2026-03-09', 1)");
		TestServer.runPlantProcess(20);
		// The credit of 5010 is made after settlement, on a header that holds only the ID.
		long creditID = Main.getBean(BillingService.class).addManualCreditInvoiceHeaderAndAddInvoices(new InvoiceHeader(5010), false, true,
				new ArrayList<>(List.of("credit of 7010", "wrong price")), null);
		CreditFlowDTO dto = new CreditFlowDTO();
		dto.setCreditInvoiceHeader(new InvoiceHeader(creditID));
		dto.setOriginalInvoiceHeader(new InvoiceHeader(5010));
		// The flow is handed route control 1001 of route 1, not 1000 of the original invoice, and
		// the credit is expected to end up on 1001.
		RouteControl rc = new RouteControl(1001);
		rc.setRoute(new Route(1));
		dto.setRouteControl(rc);
		dto.setSettleNow(true);
		dto.setApplyOrOpenCashApplicationSelected(true);

		// Runs the flow with both settle now and apply selected on the DTO.
		Main.getBean(CreditFlowService.class).startCreditFlowProcess(new ProxyCallbackProgressListenerWithLogger(new CallbackObject("credit"), null, "CreditFlow", true), dto);

		Transaction t = Transaction.begin();
		assertEquals(1001, number("select ROUTECONTROL_ID from INVOICEHEADER where INVOICEHEADER_ID = " + creditID));
		// The credit's AR transactions add up to −40, the negated invoice.
		assertEquals(-40, number("select sum(AMOUNT) from ARTRANSACTION where INVOICEHEADER_ID = " + creditID));
		// posted on the driving date of the credit's route control (setting FILLARTRANSDATESETTLEMENT)
		assertEquals(9, number("select extract(day from ARTRANSACTIONDATE) from ARTRANSACTION where INVOICEHEADER_ID = " + creditID));
		// No cash application may carry a debit ID of 0.
		assertEquals(0, number("select count(*) from CASHAPPLICATION where DEBITARTRANSACTION_ID = 0"));
		// The cash applications on the debit of invoice 5010 add up to its full 40.
		assertEquals(40, number("select sum(CA.AMOUNT) from CASHAPPLICATION CA, ARTRANSACTION AR where AR.ARTRANSACTION_ID = CA.DEBITARTRANSACTION_ID"
				+ " and AR.INVOICEHEADER_ID = 5010"));
		t.end(false);
	}
}
