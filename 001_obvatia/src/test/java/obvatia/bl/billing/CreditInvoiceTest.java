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
import obvatia.dal.Transaction;

/**
 * Credit invoices and cancellations (job 29): crediting an invoice writes a credit invoice with the
 * negated line and marks the original as credited; a cancelled invoice gets the cancelled status.
 */
class CreditInvoiceTest {

	@BeforeAll
	static void start() throws Exception {
		TestServer.start(CreditInvoiceTest.class);
		BillingData.statuses(CreditInvoiceTest.class);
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
		List<String> comments = new ArrayList<>();
		comments.add("credit of 7001");
		comments.add("wrong price");

		long creditID = Main.getBean(BillingService.class).addManualCreditInvoiceHeaderAndAddInvoices(new InvoiceHeader(5001), false, true, comments, null);

		assertTrue(creditID > 0);
		assertEquals(1, number("select CREDITED from INVOICEHEADER where INVOICEHEADER_ID = 5001"));
		assertEquals(5001, number("select CREDITEDINVOICEHEADER_ID from INVOICEHEADER where INVOICEHEADER_ID = " + creditID));
		assertEquals(-40, number("select sum(AMOUNT) from INVOICELINE where INVOICEHEADER_ID = " + creditID));
		t.end(false);
	}

	@Test
	void cancelledInvoiceGetsTheCancelledStatus() throws Exception {
		Transaction t = Transaction.begin();
		BillingData.customerWithInvoice();
		InvoiceHeader ih = new InvoiceHeader(5001);
		ih.setInvoiceNumber(7001);
		ih.setCustomer(new obvatia.bl.customer.Customer(100));

		Main.getBean(BillingService.class).cancelInvoiceHeader(ih);

		assertEquals(3, number("select STATUS_ID from INVOICEHEADER where INVOICEHEADER_ID = 5001"));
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
		InvoiceHeader ih = new InvoiceHeader(5001);
		ih.setInvoiceNumber(7001);
		ih.setCustomer(new obvatia.bl.customer.Customer(100));
		ih.setInvoiceDate(java.sql.Date.valueOf("2026-03-02"));
		ih.setInvoiceFrequency(new InvoiceFrequency(2));
		ih.setInvoiceBusinessUnit(new obvatia.bl.plant.BusinessUnit(1));
		ih.setSplitUpCode(new ArrayList<>(List.of("A")));

		Main.getBean(BillingService.class).cancelInvoiceHeader(ih);

		assertEquals(3, number("select STATUS_ID from INVOICEHEADER where INVOICEHEADER_ID = 5002"));
		assertEquals(1, number("select STATUS_ID from INVOICEHEADER where INVOICEHEADER_ID = 5003"));
		t.end(false);
	}
}
