package obvatia.bl.billing;

import static obvatia.bl.billing.BillingData.number;
import static obvatia.bl.billing.BillingData.value;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.session.AppServer;
import obvatia.dal.Transaction;

/**
 * Invoice appendix CSV export (job 38): the invoice's lines go to the export session as CSV lines
 * under a title row; the costs-per-wearer export stays off without its module.
 */
class InvoiceAppendixCSVTest {

	@BeforeAll
	static void start() throws Exception {
		TestServer.start(InvoiceAppendixCSVTest.class);
		BillingData.session();
	}

	@AfterAll
	static void stop() {
		AppServer.endNestedSession();
		TestServer.stop();
	}

	@Test
	void invoiceLinesAreExportedAsCSV() throws Exception {
		Transaction t = Transaction.begin();
		BillingData.customerWithInvoice();
		BillingData.sql("update INVOICELINE set LINENUMBER = 1, CODE = 'TWL', DESCRIPTION = 'Towel' where INVOICELINE_ID = 6001");
		InvoiceHeader ih = new InvoiceHeader(5001);
		ih.setInvoiceNumber(7001);
		BillingService billingService = Main.getBean(BillingService.class);

		billingService.prepareCSVExport(ih, 77, 2, 30);
		billingService.prepareCSVExport(ih, 78, 2, 37);

		assertEquals("InvoiceNumber;LineNumber;Code;Description;Quantity;Price;Amount", value("select LINETEXT from CSVEXPORTLINE where CSVEXPORTSESSIONNO = 77 and LINENO = 1"));
		assertEquals("7001;1;TWL;Towel;4;10.00;40.00", value("select LINETEXT from CSVEXPORTLINE where CSVEXPORTSESSIONNO = 77 and LINENO = 2"));
		assertEquals(0, number("select count(*) from CSVEXPORTLINE where CSVEXPORTSESSIONNO = 78"));
		t.end(false);
	}
}
