/*
 * Checks that settlement, finance charges and statement processes running on a test server produce
 * the expected finance-charge and statement rows. start() seeds one plant once for all tests. The
 * plant charges 18% a year, so 1.5% a month, with a minimum of 1. It gets monthly statement
 * frequency 3 and plant processes 20 (p161), 21 (p147), 22 (p106) and 23 (p105), plus customer 100
 * with a 400 invoice due 2026-03-31. Tests run processes by PLANTPROCESS_ID through
 * TestServer.runPlantProcess and then read results with BillingData.number. They wrap those reads
 * in transactions ended with false, so nothing is kept from the reads. Worked values: 400 × 1.5% =
 * 6 is charged, and 300 × 1.5% = 4.5 when 100 is paid.
 */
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
 * Finance charges and statements: the debit that settlement (p161) posts for a customer's
 * invoice past its due date before the cut-off is charged a month of the yearly percentage on it,
 * and the customer gets a statement of it (p147); p106 prints it.
 */
class FinanceChargeTest {

	@BeforeAll
	static void start() throws Exception {
		// The server is started before any row is seeded or any process is run.
		TestServer.start(FinanceChargeTest.class);
		BillingData.statuses(FinanceChargeTest.class);
		// These PLANTPROCESS_ID values are what the tests pass to runPlantProcess: 20 runs
		// settlement, 21 runs p147, 22 runs p106 and 23 runs p105. The 18.0 percentage and the 1.0
		// minimum give every expected charge below.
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
				"insert into PLANTPROCESS (PLANTPROCESS_ID, ACTIVE, PLANT_ID, PROCESS_ID, STATUS, FREQUENCY, SYSTEMUSER_ID) values (21, 'Y', 1, 147, 0, 1440, 1)",
				"insert into PROCESS (PROCESS_ID, DESCRIPTION) values (105, 'Finance charges')",
				// the AR transaction types: settlement's debits, payments, finance charges, adjustments, write-offs
				"insert into ARTRANSACTIONTYPE (ARTRANSACTIONTYPE_ID, CODE, DEBITCREDIT, TYPENUMBER) values (90, 'INV', 'D', 1)",
				"insert into ARTRANSACTIONTYPE (ARTRANSACTIONTYPE_ID, CODE, DEBITCREDIT, TYPENUMBER) values (91, 'PAY', 'C', 1)",
				"insert into ARTRANSACTIONTYPE (ARTRANSACTIONTYPE_ID, CODE, DEBITCREDIT, TYPENUMBER) values (92, 'FIN', 'D', 2)",
				"insert into ARTRANSACTIONTYPE (ARTRANSACTIONTYPE_ID, CODE, DEBITCREDIT, TYPENUMBER) values (93, 'DADJ', 'D', 4)",
				"insert into ARTRANSACTIONTYPE (ARTRANSACTIONTYPE_ID, CODE, DEBITCREDIT, TYPENUMBER) values (94, 'CADJ', 'C', 4)",
				"insert into ARTRANSACTIONTYPE (ARTRANSACTIONTYPE_ID, CODE, DEBITCREDIT, TYPENUMBER) values (95, 'WO', 'C', 5)",
				"insert into PLANTPROCESS (PLANTPROCESS_ID, ACTIVE, PLANT_ID, PROCESS_ID, STATUS, FREQUENCY, SYSTEMUSER_ID) values (23, 'Y', 1, 105, 0, 1440, 1)");
		// stop() ends a nested session with AppServer.endNestedSession() after all tests.
		BillingData.session();
		// The customer rows are written in a transaction that is ended with true, so they are
		// committed before any plant process reads them.
		Transaction t = Transaction.begin();
		BillingData.customerWithInvoice();
		// Customer 100 gets statement frequency 3, the monthly one seeded above. Invoice 5001
		// becomes 400, due 2026-03-31, and is tied to route control 1000 with driving date
		// 2026-03-02, which settlement works from.
		BillingData.sql("update CUSTOMER set STATEMENTFREQUENCY_ID = 3 where CUSTOMER_ID = 100",
				"update INVOICEHEADER set PAYMENTTERMSDUEDATE = date '2026-03-31', TOTALAMOUNTEXCLVAT = 400, PAYTHISAMOUNT = 400, ROUTECONTROL_ID = 1000 where INVOICEHEADER_ID = 5001",
				"update INVOICELINE set AMOUNT = 400, BILLEDQTY = 40 where INVOICELINE_ID = 6001",
				"insert into ROUTE (ROUTE_ID, CODE, DESCRIPTION, ROUTENUMBER, PLANT_ID) values (1, 'R1', 'North', 11, 1)",
				"insert into ROUTECONTROL (ROUTECONTROL_ID, ROUTE_ID, PLANT_ID, DRIVINGDATE, ORIGINALDRIVINGDATE, RETURNSTATUS, SETTLEMENTSTATUS)"
						+ " values (1000, 1, 1, date '2026-03-02', date '2026-03-02', 2, 1)");
		// This is a commit; without it the processes would not see the invoice changes.
		t.end(true);
	}

	@AfterAll
	static void stop() {
		AppServer.endNestedSession();
		TestServer.stop();
	}

	@Test
	void settledDebitPastItsDueDateIsChargedAndStated() throws Exception {
		// Settlement has to run before p147, because the charge is taken on the debit that
		// settlement posts for invoice 5001.
		TestServer.runPlantProcess(20);
		TestServer.runPlantProcess(21);

		Transaction t = Transaction.begin();
		// 400 × 18 / 12 % = 6, which is above the 1.0 minimum, so the monthly percentage stands.
		assertEquals(6, number("select AMOUNT from FINANCECHARGE where CUSTOMER_ID = 100"));
		assertEquals(400, number("select OVERDUEAMOUNT from FINANCECHARGE where CUSTOMER_ID = 100"));
		// DOCUMENTTYPE 2 is the statement header; its amount to pay is the open 400 plus the 6
		// charge.
		assertEquals(406, number("select PAYTHISAMOUNT from INVOICEHEADER where DOCUMENTTYPE = 2 and BILLTOCUSTOMER_LINK_ID = 100"));
		// Ended with false because only reads were done.
		t.end(false);
		// p106 prints the statement it makes by its number, with its debtor's billing info
		TestServer.runPlantProcess(22);
		t = Transaction.begin();
		// Counts statement headers of debtor 100 whose number is their own header ID.
		assertEquals(2, number("select count(*) from INVOICEHEADER where DOCUMENTTYPE = 2 and INVOICENUMBER = INVOICEHEADER_ID and DEBTOR_ID = 100"));
		t.end(false);
	}

	@Test
	void statementNumberGivesTheInvoicesOnItsLines() throws Exception {
		// Ended with false below, so these inserted rows are rolled back and no other test sees
		// them.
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

	/**
	 * A settled debit paid but for 10, which the payment's application writes off (the debit's write-off type), is
	 * not overdue: finance charges (p105) leave its customer out.
	 */
	@Test
	void debitPaidAndWrittenOffIsNotCharged() throws Exception {
		// Customer 400 gets its own department, distribution point, route 4 and route control
		// 4000. Its 400 invoice 5401 is due 2026-03-31, so it is past due just like invoice 5001.
		BillingData.settings(FinanceChargeTest.class, "insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEBTOR_ID, DEFAULTBUSINESSUNIT_ID, VISITADDRESS_ID, CURRENCY_ID)"
						+ " values (400, 400, 'Lodge', 400, 1, 100, 1)",
				"insert into DEPARTMENT (DEPARTMENT_ID, ACTIVE, CUSTOMER_ID, DEPARTMENTNUMBER) values (410, 'Y', 400, 1)",
				"insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, ACTIVE, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER) values (420, 'Y', 410, 1)",
				"insert into ROUTE (ROUTE_ID, CODE, DESCRIPTION, ROUTENUMBER, PLANT_ID) values (4, 'R4', 'West', 14, 1)",
				"insert into ROUTECONTROL (ROUTECONTROL_ID, ROUTE_ID, PLANT_ID, DRIVINGDATE, ORIGINALDRIVINGDATE, RETURNSTATUS, SETTLEMENTSTATUS)"
						+ " values (4000, 4, 1, date '2026-03-02', date '2026-03-02', 2, 1)",
				"insert into INVOICEHEADER (INVOICEHEADER_ID, INVOICENUMBER, CUSTOMER_ID, DEBTOR_ID, INVOICEDATE, INVOICEBUSINESSUNIT_ID, TOTALAMOUNTEXCLVAT, PAYTHISAMOUNT, CREDITED,"
						+ " CURRENCY_ID, STATUS_ID, DOCUMENTTYPE, INVOICETYPE, ROUTECONTROL_ID, PAYMENTTERMSDUEDATE) values (5401, 7401, 400, 400, date '2026-03-02', 1, 400, 400, 0, 1, 1, 1, 1, 4000,"
						+ " date '2026-03-31')",
				"insert into INVOICELINE (INVOICELINE_ID, INVOICEHEADER_ID, INVOICELINETYPE_ID, AMOUNT, BILLEDQTY, PRICE, EXTEND, TURNOVERGROUP_ID) values (6401, 5401, 1, 400, 40, 10, 'Y', 1)");
		// Settlement posts the debit for invoice 5401 that the payment is then applied to.
		TestServer.runPlantProcess(20);
		// The payment and its application are committed with end(true) before p105 runs.
		Transaction t = Transaction.begin();
		// the payment of 390 the user enters and applies to the debit, the rest written off
		BillingData.sql("insert into ARTRANSACTION (ARTRANSACTION_ID, BILLTOCUSTOMER_LINK_ID, ARTRANSACTIONTYPE_ID, DEBITCREDIT, AMOUNT, CURRENCY_ID, ARTRANSACTIONDATE, ISOPEN_YN,"
						+ " BUSINESSUNIT_ID) values (4802, 400, 91, 'C', 390, 1, date '2026-04-02', 'Y', 1)",
				"update ARTRANSACTION set APPLIEDAMOUNT = 390, WRITEOFF_ID = 95 where INVOICEHEADER_ID = 5401 and DEBITCREDIT = 'D'");
		// The debit is looked up by invoice and D side, because its ID comes from settlement.
		long debit = (long) number("select ARTRANSACTION_ID from ARTRANSACTION where INVOICEHEADER_ID = 5401 and DEBITCREDIT = 'D'");
		// The debit is passed by ID together with the payment's ARTRANSACTION_ID 4802, after its
		// APPLIEDAMOUNT and WRITEOFF_ID have been set above.
		Main.getBean(BillingService.class).applyCash(new java.util.ArrayList<>(java.util.List.of(new ARTransaction(debit))), 4802, 0, false,
				java.sql.Date.valueOf("2026-04-02"), (byte) 1);
		t.end(true);

		TestServer.runPlantProcess(23);

		t = Transaction.begin();
		// The write-off (type 95) is 400 − 390 = 10.
		assertEquals(10, number("select AMOUNT from ARTRANSACTION where ARTRANSACTIONTYPE_ID = 95"));
		// No FINANCECHARGE row exists for customer 400, so nothing of invoice 5401 is left
		// overdue.
		assertEquals(0, number("select count(*) from FINANCECHARGE where CUSTOMER_ID = 400"));
		t.end(false);
	}

	/**
	 * A settled debit of 400 on which a payment of 100 is applied in two goes owes 300: the customer's statement states
	 * that and the finance charge (p105) on it.
	 */
	@Test
	void statementOfAPartPaidDebitStatesWhatIsLeft() throws Exception {
		// Customer 600 has statement frequency 3 from the start, with route 6, route control 6000
		// and a 400 invoice 5601 due 2026-03-31.
		BillingData.settings(FinanceChargeTest.class, "insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEBTOR_ID, DEFAULTBUSINESSUNIT_ID, VISITADDRESS_ID, CURRENCY_ID,"
						+ " STATEMENTFREQUENCY_ID) values (600, 600, 'Manor', 600, 1, 100, 1, 3)",
				"insert into DEPARTMENT (DEPARTMENT_ID, ACTIVE, CUSTOMER_ID, DEPARTMENTNUMBER) values (610, 'Y', 600, 1)",
				"insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, ACTIVE, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER) values (620, 'Y', 610, 1)",
				"insert into ROUTE (ROUTE_ID, CODE, DESCRIPTION, ROUTENUMBER, PLANT_ID) values (6, 'R6', 'Hill', 16, 1)",
				"insert into ROUTECONTROL (ROUTECONTROL_ID, ROUTE_ID, PLANT_ID, DRIVINGDATE, ORIGINALDRIVINGDATE, RETURNSTATUS, SETTLEMENTSTATUS)"
						+ " values (6000, 6, 1, date '2026-03-02', date '2026-03-02', 2, 1)",
				"insert into INVOICEHEADER (INVOICEHEADER_ID, INVOICENUMBER, CUSTOMER_ID, DEBTOR_ID, INVOICEDATE, INVOICEBUSINESSUNIT_ID, TOTALAMOUNTEXCLVAT, PAYTHISAMOUNT, CREDITED,"
						+ " CURRENCY_ID, STATUS_ID, DOCUMENTTYPE, INVOICETYPE, ROUTECONTROL_ID, PAYMENTTERMSDUEDATE) values (5601, 7601, 600, 600, date '2026-03-02', 1, 400, 400, 0, 1, 1, 1, 1, 6000,"
						+ " date '2026-03-31')",
				"insert into INVOICELINE (INVOICELINE_ID, INVOICEHEADER_ID, INVOICELINETYPE_ID, AMOUNT, BILLEDQTY, PRICE, EXTEND, TURNOVERGROUP_ID) values (6601, 5601, 1, 400, 40, 10, 'Y', 1)");
		TestServer.runPlantProcess(20);
		Transaction t = Transaction.begin();
		// the payment of 100 the user enters and applies to the debit, 50 at a time
		BillingData.sql("insert into ARTRANSACTION (ARTRANSACTION_ID, BILLTOCUSTOMER_LINK_ID, ARTRANSACTIONTYPE_ID, DEBITCREDIT, AMOUNT, CURRENCY_ID, ARTRANSACTIONDATE, ISOPEN_YN,"
						+ " BUSINESSUNIT_ID) values (6802, 600, 91, 'C', 100, 1, date '2026-04-02', 'Y', 1)",
				"update ARTRANSACTION set APPLIEDAMOUNT = 50 where INVOICEHEADER_ID = 5601 and DEBITCREDIT = 'D'");
		// Looked up by invoice only, as the test takes this query to return a single AR
		// transaction.
		java.util.List<ARTransaction> debits = java.util.List.of(new ARTransaction((long) number("select ARTRANSACTION_ID from ARTRANSACTION where INVOICEHEADER_ID = 5601")));
		Main.getBean(BillingService.class).applyCash(new java.util.ArrayList<>(debits), 6802, 0, false, java.sql.Date.valueOf("2026-04-02"), (byte) 1);
		// The second call is a day later, 2026-04-03, and applies the other 50 of payment 6802.
		Main.getBean(BillingService.class).applyCash(new java.util.ArrayList<>(debits), 6802, 0, false, java.sql.Date.valueOf("2026-04-03"), (byte) 1);
		t.end(true);

		TestServer.runPlantProcess(23);
		// The cut-off comes from the statement generator process and is passed as both dates
		// below.
		java.sql.Date cutOff = Main.getBean(StatementGeneratorProcess.class).computeCutOffDate();
		// The statement is generated directly for customer 600 rather than through a plant
		// process.
		Main.getBean(StatementGenerator.class).generateStatementsOnTrans(null, 0, cutOff, cutOff, 600, 600, 3, false, null, null, -1, 1, 0);

		t = Transaction.begin();
		// 300 left × 1.5% = 4.5, which is above the 1.0 minimum.
		assertEquals(4.5, number("select AMOUNT from FINANCECHARGE where CUSTOMER_ID = 600"));
		// The statement asks for the 300 left plus the 4.5 charge, 304.5.
		assertEquals(304.5, number("select PAYTHISAMOUNT from INVOICEHEADER where DOCUMENTTYPE = 2 and BILLTOCUSTOMER_LINK_ID = 600"));
		t.end(false);
	}
}
