/*
 * Runs against a test server that is started once per class, with a nested session opened after it
 * and ended before the server stops. The first test writes an invoice's lines into two CSV export
 * sessions through BillingService and reads the stored line texts back. The second links
 * appendixes to the invoice's customer and exports them through ApplicationAccessService. The
 * third runs plant process 20 twice against a local SMTP server and counts the mails it receives.
 * The first two tests work inside a Transaction closed with end(false), while the third writes its
 * rows through BillingData.settings and opens none.
 */
package obvatia.bl.billing;

import static obvatia.bl.billing.BillingData.number;
import static obvatia.bl.billing.BillingData.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.applicationaccess.ApplicationAccessService;
import obvatia.bl.customer.Debtor;
import obvatia.bl.session.AppServer;
import obvatia.dal.Transaction;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.util.SendReportsFromServer;

/**
 * Invoice appendixes: the invoice's lines go to the CSV export session under a title row;
 * the costs-per-wearer export stays off without its module; the appendixes of the invoice's
 * customer are exported as documents; the invoices to send by e-mail are mailed (p21).
 */
class InvoiceAppendixCSVTest {

	@BeforeAll
	static void start() throws Exception {
		TestServer.start(InvoiceAppendixCSVTest.class);
		// The session is opened only after the server is up, and stop() ends it before the server
		// goes down, the reverse of this order.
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
		// The line number, code and description are set so the data row below has known fields;
		// quantity 4, price 10.00 and amount 40.00 in that row are not set in this test.
		BillingData.sql("update INVOICELINE set LINENUMBER = 1, CODE = 'TWL', DESCRIPTION = 'Towel' where INVOICELINE_ID = 6001");
		InvoiceHeader ih = new InvoiceHeader(5001);
		// The invoice number 7001 set here is the first field of the expected data row.
		ih.setInvoiceNumber(7001);
		BillingService billingService = Main.getBean(BillingService.class);

		billingService.prepareCSVExport(ih, 77, 2, 30);
		billingService.prepareCSVExport(ih, 78, 2, 37);

		assertEquals("InvoiceNumber;LineNumber;Code;Description;Quantity;Price;Amount", value("select LINETEXT from CSVEXPORTLINE where CSVEXPORTSESSIONNO = 77 and LINENO = 1"));
		assertEquals("7001;1;TWL;Towel;4;10.00;40.00", value("select LINETEXT from CSVEXPORTLINE where CSVEXPORTSESSIONNO = 77 and LINENO = 2"));
		assertEquals(0, number("select count(*) from CSVEXPORTLINE where CSVEXPORTSESSIONNO = 78"));
		t.end(false);
	}

	/** The invoice's appendixes are those of its customer; the CSV one (report type 2) is not exported as a document. */
	@Test
	void appendixesOfTheInvoicesCustomerAreExported() throws Exception {
		Transaction t = Transaction.begin();
		BillingData.customerWithInvoice();
		// Appendixes 1 and 3 have report type 1 and appendix 2 has report type 2, but only 1 and 2
		// are linked to customer 100. Appendix 3 is therefore left out by the customer link and
		// appendix 2 by its report type, which leaves appendix 1, with appendix type 5, as the one
		// document.
		BillingData.sql("insert into INVOICEAPPENDIX (INVOICEAPPENDIX_ID, INVOICEAPPENDIXTYPE, REPORTTYPE) values (1, 5, 1)",
				"insert into INVOICEAPPENDIX (INVOICEAPPENDIX_ID, INVOICEAPPENDIXTYPE, REPORTTYPE) values (2, 30, 2)",
				"insert into INVOICEAPPENDIX (INVOICEAPPENDIX_ID, INVOICEAPPENDIXTYPE, REPORTTYPE) values (3, 7, 1)",
				"insert into CUSTOMERINVOICEAPPENDIX (CUSTOMERINVOICEAPPENDIX_ID, CUSTOMER_ID, INVOICEAPPENDIX_ID) values (1, 100, 1)",
				"insert into CUSTOMERINVOICEAPPENDIX (CUSTOMERINVOICEAPPENDIX_ID, CUSTOMER_ID, INVOICEAPPENDIX_ID) values (2, 100, 2)");
		// The report server connection and a SendReportsFromServer initialised on a fresh
		// temporary directory are both set up before the export call.
		PrintingEngineManager.getInstance().connectReportServer();
		SendReportsFromServer sendReports = Main.getBean(SendReportsFromServer.class);
		sendReports.initialize(Files.createTempDirectory("appendixes").toString(), 0);
		InvoiceHeader ih = new InvoiceHeader(5001);
		ih.setInvoiceNumber(7001);
		// The debtor gets id and number 100, the customer the appendixes are linked to. The
		// expected file name 100_7001_appendix5.pdf matches this number, the invoice number 7001
		// and appendix type 5.
		Debtor debtor = new Debtor(100);
		debtor.setNumber(100);
		ih.setDebtor(debtor);

		ArrayList<?> exported = Main.getBean(ApplicationAccessService.class).exportInvoiceAppendixes(sendReports, ih, null, false, 0, null);

		// Index 0 of the result is checked to be 1, for the one exported appendix, and index 1 is
		// a list whose first entry is that file's path.
		assertEquals(1, exported.get(0));
		assertTrue(((List<?>) exported.get(1)).get(0).toString().endsWith("100_7001_appendix5.pdf"));
		t.end(false);
	}

	/** Process 21 mails the invoices to send by e-mail, with their PDF, once. */
	@Test
	void invoicesAreMailedOnce() throws Exception {
		int port;
		// Opening and closing a socket on port 0 gets a free port from the system, which GreenMail
		// then binds and the MAILPORT setting names.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		GreenMail greenMail = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		// The login set here matches the MAILUSERNAME and MAILUSERPASSWORD settings below, so the
		// mailer's SMTP login is accepted.
		greenMail.setUser("mailer", "secret");
		greenMail.start();
		try {
			Path pdfs = Files.createTempDirectory("pdf");
			// The PDF is written under PDFEXPORTPATH, with invoice number 7010 in its name, before
			// the process runs, because the mail is to carry it.
			Files.write(pdfs.resolve("Invoice_7010.pdf"), "invoice".getBytes());
			// Plant 1 gets its SMTP host, port, login, sender address and PDF folder as system
			// settings, and plant process 20 runs process 21 for that plant, active, with
			// frequency 60.
			BillingData.settings(InvoiceAppendixCSVTest.class, "insert into PLANT (PLANT_ID, CODE) values (1, 'P1')",
					"insert into BUSINESSUNIT (BUSINESSUNIT_ID, CODE, PLANT_ID) values (1, 'BU1', 1)",
					"insert into SYSTEMSETTING (SYSTEMSETTING_ID, PLANT_ID, NAME, VALUE) values (900, 1, 'SMTPSERVERNAME', '127.0.0.1')",
					"insert into SYSTEMSETTING (SYSTEMSETTING_ID, PLANT_ID, NAME, VALUE) values (901, 1, 'MAILPORT', '" + port + "')",
					"insert into SYSTEMSETTING (SYSTEMSETTING_ID, PLANT_ID, NAME, VALUE) values (902, 1, 'MAILUSERNAME', 'mailer')",
					"insert into SYSTEMSETTING (SYSTEMSETTING_ID, PLANT_ID, NAME, VALUE) values (903, 1, 'MAILUSERPASSWORD', 'secret')",
					"insert into SYSTEMSETTING (SYSTEMSETTING_ID, PLANT_ID, NAME, VALUE) values (904, 1, 'EMAILFROMADDRESS', 'billing@laundry.test')",
					"insert into SYSTEMSETTING (SYSTEMSETTING_ID, PLANT_ID, NAME, VALUE) values (905, 1, 'PDFEXPORTPATH', '" + pdfs + "')",
					"insert into PROCESS (PROCESS_ID, DESCRIPTION) values (21, 'E-mail invoices')",
					"insert into PLANTPROCESS (PLANTPROCESS_ID, ACTIVE, PLANT_ID, PROCESS_ID, STATUS, FREQUENCY, SYSTEMUSER_ID) values (20, 'Y', 1, 21, 0, 60, 1)");
			BillingData.routeCustomer(InvoiceAppendixCSVTest.class);
			BillingData.settings(InvoiceAppendixCSVTest.class, BillingData.routeInvoice(5010, 40, "2026-03-31"));
			// SENDINVOICEBY 2, together with an e-mail address, marks invoice 5010 as one to be
			// sent by e-mail.
			BillingData.settings(InvoiceAppendixCSVTest.class, "update INVOICEHEADER set SENDINVOICEBY = 2, EMAILADDRESS = 'desk@inn.test' where INVOICEHEADER_ID = 5010");

			// The process runs twice but exactly one message is expected, so the second run must
			// not mail the invoice again.
			TestServer.runPlantProcess(20);
			TestServer.runPlantProcess(20);

			assertEquals(1, greenMail.getReceivedMessages().length);
			// The expected subject carries the invoice number 7010.
			assertEquals("Invoice 7010", greenMail.getReceivedMessages()[0].getSubject());
		} finally {
			// Stopping GreenMail in finally frees the port even when an assertion fails.
			greenMail.stop();
		}
	}
}
