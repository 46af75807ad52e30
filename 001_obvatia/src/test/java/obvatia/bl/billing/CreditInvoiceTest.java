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
}
