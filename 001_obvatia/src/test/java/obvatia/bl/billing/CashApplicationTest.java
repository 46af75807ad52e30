/*
 * Tests how payments are applied to open debits, unapplied, written off and turned into
 * overpayments, and how open debits are aged, all against one test server started for the class.
 * Shared setup commits the invoice statuses, plant 1 with business unit 1, and plant process 20,
 * which runs the automatic settlement process 161; it then opens a dummy session. Most tests
 * insert an invoice, transaction types and AR transactions on a transaction they begin and end
 * with false. They then call BillingService.applyCash and check the rows with BillingData.number.
 * The two tests that need settlement first commit their data through BillingData.settings and run
 * plant process 20, which posts the invoices' debits. Only then do they apply to those debits or
 * age them.
 */
package obvatia.bl.billing;

import static obvatia.bl.billing.BillingData.number;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Date;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.session.AppServer;
import obvatia.dal.Transaction;
import obvatia.dal.billing.IPDCashApplication;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.util.SelectionCriteria;

/**
 * Accounts receivable: a payment is applied to an open debit; open debits are aged by
 * their invoices' due dates.
 */
class CashApplicationTest {

	@BeforeAll
	static void start() throws Exception {
		TestServer.start(CashApplicationTest.class);
		BillingData.statuses(CashApplicationTest.class);
		// Committed on a separate connection. settings then refreshes the server cache, so process
		// 161 and plant process 20 are known before any test runs.
		BillingData.settings(CashApplicationTest.class, "insert into PLANT (PLANT_ID, CODE) values (1, 'P1')",
				"insert into BUSINESSUNIT (BUSINESSUNIT_ID, CODE, PLANT_ID) values (1, 'BU1', 1)",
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
	void paymentIsAppliedToTheDebit() throws Exception {
		Transaction t = Transaction.begin();
		BillingData.customerWithInvoice();
		// Debit 801 is the debit of invoice 5001, with APPLIEDAMOUNT 40, its whole amount. Payment
		// 802 of 40 carries remittance batch 30.
		BillingData.sql("insert into ARTRANSACTIONTYPE (ARTRANSACTIONTYPE_ID, CODE, DEBITCREDIT, TYPENUMBER) values (1, 'INV', 'D', 1)",
				"insert into ARTRANSACTIONTYPE (ARTRANSACTIONTYPE_ID, CODE, DEBITCREDIT, TYPENUMBER) values (2, 'PAY', 'C', 1)",
				// the types cash application looks up (a missing one is refused)
				"insert into ARTRANSACTIONTYPE (ARTRANSACTIONTYPE_ID, CODE, DEBITCREDIT, TYPENUMBER) values (3, 'FIN', 'D', 2)",
				"insert into ARTRANSACTIONTYPE (ARTRANSACTIONTYPE_ID, CODE, DEBITCREDIT, TYPENUMBER) values (4, 'DADJ', 'D', 4)",
				"insert into ARTRANSACTIONTYPE (ARTRANSACTIONTYPE_ID, CODE, DEBITCREDIT, TYPENUMBER) values (5, 'CADJ', 'C', 4)",
				"insert into REMITBATCH (REMITBATCH_ID) values (30)",
				"insert into ARTRANSACTION (ARTRANSACTION_ID, BILLTOCUSTOMER_LINK_ID, INVOICEHEADER_ID, ARTRANSACTIONTYPE_ID, DEBITCREDIT, AMOUNT, APPLIEDAMOUNT,"
						+ " CURRENCY_ID, ARTRANSACTIONDATE, ISOPEN_YN) values (801, 100, 5001, 1, 'D', 40, 40, 1, date '2026-03-02', 'Y')",
				"insert into ARTRANSACTION (ARTRANSACTION_ID, BILLTOCUSTOMER_LINK_ID, ARTRANSACTIONTYPE_ID, DEBITCREDIT, AMOUNT, CURRENCY_ID, ARTRANSACTIONDATE,"
						+ " ISOPEN_YN, REMITBATCH_ID) values (802, 100, 2, 'C', 40, 1, date '2026-03-09', 'Y', 30)");
		List<ARTransaction> debits = new ArrayList<>();
		debits.add(new ARTransaction(801));

		// Applies payment 802 to the single debit in the list. The debit's APPLIEDAMOUNT of 40 is
		// the amount the cash application is expected to record.
		Main.getBean(BillingService.class).applyCash(debits, 802, 0, false, Date.valueOf("2026-03-09"), (byte) 1);

		assertEquals(40, number("select AMOUNT from CASHAPPLICATION where DEBITARTRANSACTION_ID = 801 and CREDITARTRANSACTION_ID = 802"));
		// The payment's remittance batch 30 is expected to be carried onto the debit as well.
		assertEquals(30, number("select REMITBATCH_ID from ARTRANSACTION where ARTRANSACTION_ID = 801"));
		t.end(false);
	}

	/** A payment of 40 applied to a debit of 40 and then unapplied gives the debit its 40 back: open again. */
	@Test
	void unappliedPaymentLeavesTheDebitOpenAgain() throws Exception {
		Transaction t = Transaction.begin();
		BillingData.customerWithInvoice();
		BillingData.sql("insert into ARTRANSACTIONTYPE (ARTRANSACTIONTYPE_ID, CODE, DEBITCREDIT, TYPENUMBER) values (1, 'INV', 'D', 1)",
				"insert into ARTRANSACTIONTYPE (ARTRANSACTIONTYPE_ID, CODE, DEBITCREDIT, TYPENUMBER) values (2, 'PAY', 'C', 1)",
				"insert into ARTRANSACTIONTYPE (ARTRANSACTIONTYPE_ID, CODE, DEBITCREDIT, TYPENUMBER) values (3, 'FIN', 'D', 2)",
				"insert into ARTRANSACTIONTYPE (ARTRANSACTIONTYPE_ID, CODE, DEBITCREDIT, TYPENUMBER) values (4, 'DADJ', 'D', 4)",
				"insert into ARTRANSACTIONTYPE (ARTRANSACTIONTYPE_ID, CODE, DEBITCREDIT, TYPENUMBER) values (5, 'CADJ', 'C', 4)",
				"insert into ARTRANSACTION (ARTRANSACTION_ID, BILLTOCUSTOMER_LINK_ID, INVOICEHEADER_ID, ARTRANSACTIONTYPE_ID, DEBITCREDIT, AMOUNT, APPLIEDAMOUNT,"
						+ " CURRENCY_ID, ARTRANSACTIONDATE, ISOPEN_YN) values (801, 100, 5001, 1, 'D', 40, 40, 1, date '2026-03-02', 'Y')",
				"insert into ARTRANSACTION (ARTRANSACTION_ID, BILLTOCUSTOMER_LINK_ID, ARTRANSACTIONTYPE_ID, DEBITCREDIT, AMOUNT, CURRENCY_ID, ARTRANSACTIONDATE,"
						+ " ISOPEN_YN) values (802, 100, 2, 'C', 40, 1, date '2026-03-09', 'Y')");
		// Applies the full 40 first, so that a cash application of debit 801 and payment 802
		// exists to be unapplied.
		Main.getBean(BillingService.class).applyCash(new ArrayList<>(List.of(new ARTransaction(801))), 802, 0, false, Date.valueOf("2026-03-09"), (byte) 1);
		IPDCashApplication pdCashApplication = Main.getBean(IPDCashApplication.class);
		// Finds that application by its debit ID and credit ID.
		CashApplication ca = pdCashApplication.getExistingCashApplication(801, 802);

		ca.setUnapplied_YN(true);
		// Storing the application with the unapplied flag set is what must give the debit its
		// amount back; no applyCash call is made for the undo.
		pdCashApplication.store(ca);

		// nvl counts a null total as 0, so the check passes whether the total was set to zero or
		// cleared.
		assertEquals(0, number("select nvl(TOTALAPPLIEDAMOUNT, 0) from ARTRANSACTION where ARTRANSACTION_ID = 801"));
		assertEquals(1, number("select count(*) from ARTRANSACTION where ARTRANSACTION_ID = 801 and ISOPEN_YN = 'Y'"));
		t.end(false);
	}

	/**
	 * A payment applied to a debit in two goes (10, then the 30 left) adds to the one cash application and to the
	 * debit's applied total, which aging reads: nothing of the debit is left open.
	 */
	@Test
	void secondApplicationOfThePaymentAddsToTheDebitsAppliedTotal() throws Exception {
		Transaction t = Transaction.begin();
		BillingData.customerWithInvoice();
		// Debit 801 starts with APPLIEDAMOUNT 10, the part the first call applies.
		BillingData.sql("insert into ARTRANSACTIONTYPE (ARTRANSACTIONTYPE_ID, CODE, DEBITCREDIT, TYPENUMBER) values (1, 'INV', 'D', 1)",
				"insert into ARTRANSACTIONTYPE (ARTRANSACTIONTYPE_ID, CODE, DEBITCREDIT, TYPENUMBER) values (2, 'PAY', 'C', 1)",
				"insert into ARTRANSACTIONTYPE (ARTRANSACTIONTYPE_ID, CODE, DEBITCREDIT, TYPENUMBER) values (3, 'FIN', 'D', 2)",
				"insert into ARTRANSACTIONTYPE (ARTRANSACTIONTYPE_ID, CODE, DEBITCREDIT, TYPENUMBER) values (4, 'DADJ', 'D', 4)",
				"insert into ARTRANSACTIONTYPE (ARTRANSACTIONTYPE_ID, CODE, DEBITCREDIT, TYPENUMBER) values (5, 'CADJ', 'C', 4)",
				"insert into ARTRANSACTIONTYPE (ARTRANSACTIONTYPE_ID, CODE, DEBITCREDIT, TYPENUMBER) values (6, 'WO', 'C', 5)",
				"insert into ARTRANSACTION (ARTRANSACTION_ID, BILLTOCUSTOMER_LINK_ID, INVOICEHEADER_ID, INVOICENUMBER, ARTRANSACTIONTYPE_ID, DEBITCREDIT, AMOUNT,"
						+ " APPLIEDAMOUNT, CURRENCY_ID, ARTRANSACTIONDATE, ISOPEN_YN) values (801, 100, 5001, 7001, 1, 'D', 40, 10, 1, date '2026-03-02', 'Y')",
				"insert into ARTRANSACTION (ARTRANSACTION_ID, BILLTOCUSTOMER_LINK_ID, ARTRANSACTIONTYPE_ID, DEBITCREDIT, AMOUNT, CURRENCY_ID, ARTRANSACTIONDATE,"
						+ " ISOPEN_YN) values (802, 100, 2, 'C', 40, 1, date '2026-03-09', 'Y')");
		BillingService billing = Main.getBean(BillingService.class);

		billing.applyCash(new ArrayList<>(List.of(new ARTransaction(801))), 802, 0, false, Date.valueOf("2026-03-09"), (byte) 1);
		// Between the two calls the debit's APPLIEDAMOUNT is set to 30, the rest of its 40, so the
		// second call applies 30 to the same debit and payment.
		BillingData.sql("update ARTRANSACTION set APPLIEDAMOUNT = 30 where ARTRANSACTION_ID = 801");
		billing.applyCash(new ArrayList<>(List.of(new ARTransaction(801))), 802, 0, false, Date.valueOf("2026-03-09"), (byte) 1);

		// 10 + 30 = 40 in a single CASHAPPLICATION row. BillingData.value reads only the first
		// row, so a second row would make this query see just one of the parts.
		assertEquals(40, number("select AMOUNT from CASHAPPLICATION where DEBITARTRANSACTION_ID = 801 and CREDITARTRANSACTION_ID = 802"));
		// The debit's TOTALAPPLIEDAMOUNT must also reach 40, its whole amount.
		assertEquals(40, number("select TOTALAPPLIEDAMOUNT from ARTRANSACTION where ARTRANSACTION_ID = 801"));
		t.end(false);
	}

	/**
	 * A settled invoice of 40 on which a payment is applied in two goes (10, then 20) has 10 left open in the customer's
	 * open invoices.
	 */
	@Test
	void invoicePaidInTwoGoesListsWhatIsLeftOpen() throws Exception {
		// Committed through settings, then settled by plant process 20. Customer 300, currency 3,
		// route 3 and route control 3000 are kept apart from the IDs that customer() and
		// routeCustomer() use, so these committed rows can sit beside theirs.
		BillingData.settings(CashApplicationTest.class, "insert into CURRENCY (CURRENCY_ID, CODE, DECIMALS, INVOICEAMOUNTDECIMALS) values (3, 'GBP', 2, 2)",
				// the type of the debit settlement (p161) posts
				"insert into ARTRANSACTIONTYPE (ARTRANSACTIONTYPE_ID, CODE, DEBITCREDIT, TYPENUMBER) values (11, 'INV', 'D', 1)",
				"insert into TURNOVERGROUP (TURNOVERGROUP_ID, CODE) values (3, 'LINEN')",
				"insert into INVOICELINETYPE (INVOICELINETYPE_ID, DESCRIPTION, TYPE, TURNOVERGROUP_ID) values (3, 'Wash', 2, 3)",
				"insert into ADDRESS (ADDRESS_ID, STREET, CITY) values (300, 'Quay 3', 'Bay')",
				"insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEBTOR_ID, DEFAULTBUSINESSUNIT_ID, VISITADDRESS_ID, CURRENCY_ID) values (300, 300, 'Mill', 300, 1, 300, 3)",
				"insert into DEPARTMENT (DEPARTMENT_ID, ACTIVE, CUSTOMER_ID, DEPARTMENTNUMBER) values (310, 'Y', 300, 1)",
				"insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, ACTIVE, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER) values (320, 'Y', 310, 1)",
				"insert into ROUTE (ROUTE_ID, CODE, DESCRIPTION, ROUTENUMBER, PLANT_ID) values (3, 'R3', 'West', 13, 1)",
				"insert into ROUTECONTROL (ROUTECONTROL_ID, ROUTE_ID, PLANT_ID, DRIVINGDATE, ORIGINALDRIVINGDATE, RETURNSTATUS, SETTLEMENTSTATUS)"
						+ " values (3000, 3, 1, date '2026-03-02', date '2026-03-02', 2, 1)",
				// as the invoice generator writes it, with its bill-to customer
				"insert into INVOICEHEADER (INVOICEHEADER_ID, INVOICENUMBER, CUSTOMER_ID, DEBTOR_ID, BILLTOCUSTOMER_LINK_ID, INVOICEDATE, INVOICEBUSINESSUNIT_ID, TOTALAMOUNTEXCLVAT,"
						+ " PAYTHISAMOUNT, CREDITED, CURRENCY_ID, STATUS_ID, DOCUMENTTYPE, INVOICETYPE, ROUTECONTROL_ID, PAYMENTTERMSDUEDATE) values (5301, 7301, 300, 300, 300,"
						+ " date '2026-03-02', 1, 40, 40, 0, 3, 1, 1, 1, 3000, date '2026-03-31')",
				"insert into INVOICELINE (INVOICELINE_ID, INVOICEHEADER_ID, INVOICELINETYPE_ID, AMOUNT, BILLEDQTY, PRICE, EXTEND, TURNOVERGROUP_ID) values (6301, 5301, 3, 40, 4, 10, 'Y', 3)");
		// After settlement, invoice 5301 has a debit whose ID the test does not set, so the debit
		// is found by its invoice further down.
		TestServer.runPlantProcess(20);
		Transaction t = Transaction.begin();
		// Payment 832 of 40 is made for customer 300. Setting APPLIEDAMOUNT 10 on the settled
		// debit fixes the part the first call applies.
		BillingData.sql("insert into ARTRANSACTIONTYPE (ARTRANSACTIONTYPE_ID, CODE, DEBITCREDIT, TYPENUMBER) values (2, 'PAY', 'C', 1)",
				"insert into ARTRANSACTIONTYPE (ARTRANSACTIONTYPE_ID, CODE, DEBITCREDIT, TYPENUMBER) values (3, 'FIN', 'D', 2)",
				"insert into ARTRANSACTIONTYPE (ARTRANSACTIONTYPE_ID, CODE, DEBITCREDIT, TYPENUMBER) values (4, 'DADJ', 'D', 4)",
				"insert into ARTRANSACTIONTYPE (ARTRANSACTIONTYPE_ID, CODE, DEBITCREDIT, TYPENUMBER) values (5, 'CADJ', 'C', 4)",
				"insert into ARTRANSACTION (ARTRANSACTION_ID, BILLTOCUSTOMER_LINK_ID, ARTRANSACTIONTYPE_ID, DEBITCREDIT, AMOUNT, CURRENCY_ID, ARTRANSACTIONDATE,"
						+ " ISOPEN_YN) values (832, 300, 2, 'C', 40, 3, date '2026-03-09', 'Y')",
				"update ARTRANSACTION set APPLIEDAMOUNT = 10 where INVOICEHEADER_ID = 5301 and DEBITCREDIT = 'D'");
		// The debit's ID is read back as a double and cast to long. A missing row would give 0.
		List<ARTransaction> debits = List.of(new ARTransaction((long) number("select ARTRANSACTION_ID from ARTRANSACTION where INVOICEHEADER_ID = 5301")));
		BillingService billing = Main.getBean(BillingService.class);
		billing.applyCash(new ArrayList<>(debits), 832, 0, false, Date.valueOf("2026-03-09"), (byte) 1);
		// Second go: APPLIEDAMOUNT 20 with a later date, which leaves 40 − 10 − 20 = 10 open.
		BillingData.sql("update ARTRANSACTION set APPLIEDAMOUNT = 20 where INVOICEHEADER_ID = 5301 and DEBITCREDIT = 'D'");
		billing.applyCash(new ArrayList<>(debits), 832, 0, false, Date.valueOf("2026-03-10"), (byte) 1);

		// The customer's open invoices are expected to hold only 5301, with a pay-this amount of
		// 10, the part not yet applied.
		List<InvoiceHeader> open = Main.getBean(IPDInvoiceHeader.class).getInvoicesForCustomer(300);
		assertEquals(1, open.size());
		assertEquals(10, open.get(0).getPayThisAmount());
		t.end(false);
	}

	/**
	 * A payment of 70 on a debit of 40 and a debit of 30 with a write-off type, of which 20 is paid and 2 discounted:
	 * the 8 left of the second is written off, the 10 paid over becomes an overpayment debit of the highest invoice number.
	 */
	@Test
	void partPaymentIsWrittenOffAndTheRestIsAnOverpayment() throws Exception {
		Transaction t = Transaction.begin();
		BillingData.customerWithInvoice();
		// Debit 803 points at write-off type 6 through WRITEOFF_ID. Its invoice number 7005 is
		// higher than 7001 on debit 801. Of its 30, 20 is to be applied and 2 is discount.
		BillingData.sql("insert into ARTRANSACTIONTYPE (ARTRANSACTIONTYPE_ID, CODE, DEBITCREDIT, TYPENUMBER) values (1, 'INV', 'D', 1)",
				"insert into ARTRANSACTIONTYPE (ARTRANSACTIONTYPE_ID, CODE, DEBITCREDIT, TYPENUMBER) values (3, 'FIN', 'D', 2)",
				"insert into ARTRANSACTIONTYPE (ARTRANSACTIONTYPE_ID, CODE, DEBITCREDIT, TYPENUMBER) values (4, 'DADJ', 'D', 4)",
				"insert into ARTRANSACTIONTYPE (ARTRANSACTIONTYPE_ID, CODE, DEBITCREDIT, TYPENUMBER) values (5, 'CADJ', 'C', 4)",
				"insert into ARTRANSACTIONTYPE (ARTRANSACTIONTYPE_ID, CODE, DEBITCREDIT, TYPENUMBER) values (2, 'PAY', 'C', 1)",
				"insert into ARTRANSACTIONTYPE (ARTRANSACTIONTYPE_ID, CODE, DEBITCREDIT, TYPENUMBER) values (6, 'WO', 'C', 5)",
				"insert into ARTRANSACTION (ARTRANSACTION_ID, BILLTOCUSTOMER_LINK_ID, INVOICEHEADER_ID, INVOICENUMBER, ARTRANSACTIONTYPE_ID, DEBITCREDIT, AMOUNT,"
						+ " APPLIEDAMOUNT, CURRENCY_ID, ARTRANSACTIONDATE, ISOPEN_YN) values (801, 100, 5001, 7001, 1, 'D', 40, 40, 1, date '2026-03-02', 'Y')",
				"insert into ARTRANSACTION (ARTRANSACTION_ID, BILLTOCUSTOMER_LINK_ID, INVOICENUMBER, ARTRANSACTIONTYPE_ID, DEBITCREDIT, AMOUNT, APPLIEDAMOUNT, DISCOUNT,"
						+ " WRITEOFF_ID, CURRENCY_ID, ARTRANSACTIONDATE, ISOPEN_YN) values (803, 100, 7005, 1, 'D', 30, 20, 2, 6, 1, date '2026-03-03', 'Y')",
				"insert into ARTRANSACTION (ARTRANSACTION_ID, BILLTOCUSTOMER_LINK_ID, ARTRANSACTIONTYPE_ID, DEBITCREDIT, AMOUNT, CURRENCY_ID, ARTRANSACTIONDATE,"
						+ " ISOPEN_YN) values (802, 100, 2, 'C', 70, 1, date '2026-03-09', 'Y')");

		// Applies 40 to debit 801 and 20 to debit 803. The 10 passed equals 70 − 40 − 20, the part
		// of the payment that is left.
		Main.getBean(BillingService.class).applyCash(new ArrayList<>(List.of(new ARTransaction(801), new ARTransaction(803))), 802, 10, true,
				Date.valueOf("2026-03-09"), (byte) 1);

		// The write-off is 30 − 20 − 2 = 8, posted with type 6.
		assertEquals(8, number("select AMOUNT from ARTRANSACTION where ARTRANSACTIONTYPE_ID = 6"));
		// The overpayment of 10 is posted with type 4, DADJ in this data, and takes the higher of
		// the invoice numbers 7001 and 7005.
		assertEquals(7005, number("select INVOICENUMBER from ARTRANSACTION where ARTRANSACTIONTYPE_ID = 4 and AMOUNT = 10"));
		t.end(false);
	}

	/** The debits settlement (p161) posts for a customer's invoices are aged by the invoices' due dates. */
	@Test
	void settledDebitsAreAgedByTheirInvoicesDueDates() throws Exception {
		BillingData.routeCustomer(CashApplicationTest.class);
		BillingData.settings(CashApplicationTest.class, BillingData.routeInvoice(5011, 100, "2026-06-30"));
		BillingData.settings(CashApplicationTest.class, BillingData.routeInvoice(5012, 2, "2026-04-17"));
		BillingData.settings(CashApplicationTest.class, BillingData.routeInvoice(5013, 10, "2026-02-01"));
		// Settlement turns the three route invoices into open debits of customer 200.
		TestServer.runPlantProcess(20);
		// Aged as of the from date. The due date after it gives 100 in the current column. The due
		// date 45 days before it puts 2 in the 60 column, and the one exactly 120 days before it
		// puts 10 in the 120 column.
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("customer", SelectionCriteria.EQUAL, 200L, 9);
		sc.addCondition("from_date", SelectionCriteria.EQUAL, LocalDate.of(2026, 6, 1), 9);

		ARAgingControlDTO aging = Main.getBean(BillingService.class).getFinancialAggingInformation(sc);

		assertEquals(100, aging.getAmountCurrent());
		assertEquals(2, aging.getAmount60());
		assertEquals(10, aging.getAmount120());
		// the customer's own debtor and pay-by customer (type 1): its open debits, all over 90 days due today
		BillingData.settings(CashApplicationTest.class, "insert into CUSTOMERBILLINGINFO (CUSTOMERBILLINGINFO_ID, CUSTOMER_ID, PAYBYCUSTOMERTYPE) values (230, 200, 1)");
		// Index 3 must hold 100 + 2 + 10 = 112, the sum of all three debits. The
		// CUSTOMERBILLINGINFO row is committed through settings first, so the server cache holds
		// it.
		assertEquals(112.0, Main.getBean(BillingService.class).getFinancialAmounts(200L).get(3));
	}
}
