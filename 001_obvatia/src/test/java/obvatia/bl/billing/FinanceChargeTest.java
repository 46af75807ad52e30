package obvatia.bl.billing;

import static obvatia.bl.billing.BillingData.number;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.session.AppServer;
import obvatia.dal.Transaction;

/**
 * Finance charges and statements (job 33): the debit that settlement (p161) posts for a customer's
 * invoice past its due date before the cut-off is charged a month of the yearly percentage on it,
 * and the customer gets a statement of it (p147); p106 prints it.
 */
class FinanceChargeTest {

	@BeforeAll
	static void start() throws Exception {
		TestServer.start(FinanceChargeTest.class);
		BillingData.statuses(FinanceChargeTest.class);
		BillingData.settings(FinanceChargeTest.class, "insert into PLANT (PLANT_ID, CODE) values (1, 'P1')",
				"insert into BUSINESSUNIT (BUSINESSUNIT_ID, CODE, PLANT_ID) values (1, 'BU1', 1)",
				"insert into SYSTEMSETTING (SYSTEMSETTING_ID, PLANT_ID, NAME, VALUE) values (900, 1, 'FINANCECHARGEPERCENTAGE', '18.0')",
				"insert into SYSTEMSETTING (SYSTEMSETTING_ID, PLANT_ID, NAME, VALUE) values (901, 1, 'FINANCECHARGEMINIMUM', '1.0')",
				"insert into INVOICEFREQUENCY (INVOICEFREQUENCY_ID, INVOICEFREQUENCYNUMBER, MONTHLY) values (3, 3, 'Y')",
				"insert into PLANTINVOICEFREQUENCY (PLANTINVOICEFREQUENCY_ID, PLANT_ID, INVOICEFREQUENCY_ID, USAGE_) values (1, 1, 3, 2)",
				"insert into PROCESS (PROCESS_ID, DESCRIPTION) values (161, 'Automatic settlement')",
				"insert into PROCESS (PROCESS_ID, DESCRIPTION) values (147, 'Finance charges and statements')",
				"insert into PROCESS (PROCESS_ID, DESCRIPTION) values (106, 'Print and export statements')",
				"insert into SYSTEMSETTING (SYSTEMSETTING_ID, PLANT_ID, NAME, VALUE) values (902, 1, 'ARAGINGMETHOD', '1')",
				"insert into PLANTPROCESS (PLANTPROCESS_ID, ACTIVE, PLANT_ID, PROCESS_ID, STATUS, FREQUENCY, SYSTEMUSER_ID) values (22, 'Y', 1, 106, 0, 1440, 1)",
				"insert into PLANTPROCESS (PLANTPROCESS_ID, ACTIVE, PLANT_ID, PROCESS_ID, STATUS, FREQUENCY, SYSTEMUSER_ID) values (20, 'Y', 1, 161, 0, 60, 1)",
				"insert into PLANTPROCESS (PLANTPROCESS_ID, ACTIVE, PLANT_ID, PROCESS_ID, STATUS, FREQUENCY, SYSTEMUSER_ID) values (21, 'Y', 1, 147, 0, 1440, 1)");
		BillingData.session();
		Transaction t = Transaction.begin();
		BillingData.customerWithInvoice();
		BillingData.sql("update CUSTOMER set STATEMENTFREQUENCY_ID = 3 where CUSTOMER_ID = 100",
				"update INVOICEHEADER set PAYMENTTERMSDUEDATE = date '2026-03-31', TOTALAMOUNTEXCLVAT = 400, PAYTHISAMOUNT = 400, ROUTECONTROL_ID = 1000 where INVOICEHEADER_ID = 5001",
				"update INVOICELINE set AMOUNT = 400, BILLEDQTY = 40 where INVOICELINE_ID = 6001",
				"insert into ROUTE (ROUTE_ID, CODE, DESCRIPTION, ROUTENUMBER, PLANT_ID) values (1, 'R1', 'North', 11, 1)",
				"insert into ROUTECONTROL (ROUTECONTROL_ID, ROUTE_ID, PLANT_ID, DRIVINGDATE, ORIGINALDRIVINGDATE, RETURNSTATUS, SETTLEMENTSTATUS)"
						+ " values (1000, 1, 1, date '2026-03-02', date '2026-03-02', 2, 1)");
		t.end(true);
	}

	@AfterAll
	static void stop() {
		AppServer.endNestedSession();
		TestServer.stop();
	}

	@Test
	void settledDebitPastItsDueDateIsChargedAndStated() throws Exception {
		TestServer.runPlantProcess(20);
		TestServer.runPlantProcess(21);

		Transaction t = Transaction.begin();
		assertEquals(6, number("select AMOUNT from FINANCECHARGE where CUSTOMER_ID = 100"));
		assertEquals(400, number("select OVERDUEAMOUNT from FINANCECHARGE where CUSTOMER_ID = 100"));
		assertEquals(406, number("select PAYTHISAMOUNT from INVOICEHEADER where DOCUMENTTYPE = 2 and BILLTOCUSTOMER_LINK_ID = 100"));
		t.end(false);
		// p106 prints the statement it makes by its number, with its debtor's billing info
		TestServer.runPlantProcess(22);
		t = Transaction.begin();
		assertEquals(2, number("select count(*) from INVOICEHEADER where DOCUMENTTYPE = 2 and INVOICENUMBER = INVOICEHEADER_ID and DEBTOR_ID = 100"));
		t.end(false);
	}

	@Test
	void statementNumberGivesTheInvoicesOnItsLines() throws Exception {
		Transaction t = Transaction.begin();
		// statement 9001 (its header 5100) lists the open debit of invoice 7001
		BillingData.sql("insert into ARTRANSACTION (ARTRANSACTION_ID, BILLTOCUSTOMER_LINK_ID, INVOICEHEADER_ID, INVOICENUMBER, DEBITCREDIT, AMOUNT, ARTRANSACTIONDATE, ISOPEN_YN)"
						+ " values (801, 100, 5001, 7001, 'D', 40, date '2026-03-02', 'Y')",
				"insert into INVOICEHEADER (INVOICEHEADER_ID, INVOICENUMBER, CUSTOMER_ID, DOCUMENTTYPE) values (5100, 9001, 100, 2)",
				"insert into STATEMENTLINE (STATEMENTLINE_ID, STATEMENTHEADER_ID, ARTRANSACTION_ID, AMOUNT) values (5101, 5100, 801, 40)");

		java.util.ArrayList<InvoiceHeader> invoices = Main.getBean(BillingService.class).getInvoicesToPrintForStatement(
				new java.util.ArrayList<>(java.util.List.of(9001L)), null);

		assertEquals(5001, invoices.get(0).getID());
		t.end(false);
	}
}
