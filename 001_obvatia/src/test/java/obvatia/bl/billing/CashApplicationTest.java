package obvatia.bl.billing;

import static obvatia.bl.billing.BillingData.number;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Date;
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
 * Accounts receivable (job 34): a payment is applied to an open debit; open amounts are aged by
 * their due dates.
 */
class CashApplicationTest {

	@BeforeAll
	static void start() throws Exception {
		TestServer.start(CashApplicationTest.class);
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
		BillingData.sql("insert into ARTRANSACTIONTYPE (ARTRANSACTIONTYPE_ID, CODE, DEBITCREDIT, TYPENUMBER) values (1, 'INV', 'D', 1)",
				"insert into ARTRANSACTIONTYPE (ARTRANSACTIONTYPE_ID, CODE, DEBITCREDIT, TYPENUMBER) values (2, 'PAY', 'C', 1)",
				"insert into REMITBATCH (REMITBATCH_ID) values (30)",
				"insert into ARTRANSACTION (ARTRANSACTION_ID, BILLTOCUSTOMER_LINK_ID, INVOICEHEADER_ID, ARTRANSACTIONTYPE_ID, DEBITCREDIT, AMOUNT, APPLIEDAMOUNT,"
						+ " CURRENCY_ID, ARTRANSACTIONDATE, ISOPEN_YN) values (801, 100, 5001, 1, 'D', 40, 40, 1, date '2026-03-02', 'Y')",
				"insert into ARTRANSACTION (ARTRANSACTION_ID, BILLTOCUSTOMER_LINK_ID, ARTRANSACTIONTYPE_ID, DEBITCREDIT, AMOUNT, CURRENCY_ID, ARTRANSACTIONDATE,"
						+ " ISOPEN_YN, REMITBATCH_ID) values (802, 100, 2, 'C', 40, 1, date '2026-03-09', 'Y', 30)");
		List<ARTransaction> debits = new ArrayList<>();
		debits.add(new ARTransaction(801));

		Main.getBean(BillingService.class).applyCash(debits, 802, 0, false, Date.valueOf("2026-03-09"), (byte) 1);

		assertEquals(40, number("select AMOUNT from CASHAPPLICATION where DEBITARTRANSACTION_ID = 801 and CREDITARTRANSACTION_ID = 802"));
		assertEquals(30, number("select REMITBATCH_ID from ARTRANSACTION where ARTRANSACTION_ID = 801"));
		t.end(false);
	}

	@Test
	void openAmountsAreAgedByDueDate() throws Exception {
		ArrayList<ARTransaction> data = new ArrayList<>();
		data.add(debit(100, "2026-03-20"));
		data.add(debit(70, "2026-02-01"));
		ARTransaction payment = new ARTransaction();
		payment.setDebitCredit("C");
		payment.setAmount(25);
		payment.setArtransactionDate(Date.valueOf("2026-03-05"));
		data.add(payment);

		ARAgingControlDTO aging = Main.getBean(BillingService.class).populateAgeAmounts(data, Date.valueOf("2026-03-10"), false);

		assertEquals(100, aging.getAmountCurrent());
		assertEquals(70, aging.getAmount60());
		assertEquals(25, aging.getAmountUnapplied());
	}

	private static ARTransaction debit(double amount, String dueDate) {
		InvoiceHeader ih = new InvoiceHeader();
		ih.setPaymentTermsDueDate(Date.valueOf(dueDate));
		ARTransaction at = new ARTransaction();
		at.setDebitCredit("D");
		at.setAmount(amount);
		at.setInvoiceHeader(ih);
		return at;
	}
}
