package obvatia.bl.billing;

import static obvatia.bl.billing.BillingData.number;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.dal.Transaction;

/**
 * Finance charges (job 33): a customer with an open debit past its due date before the cut-off is
 * charged a month of the yearly percentage on it.
 */
class FinanceChargeTest {

	@BeforeAll
	static void start() throws Exception {
		TestServer.start(FinanceChargeTest.class);
		BillingData.settings(FinanceChargeTest.class, "insert into PLANT (PLANT_ID, CODE) values (1, 'P1')",
				"insert into BUSINESSUNIT (BUSINESSUNIT_ID, CODE, PLANT_ID) values (1, 'BU1', 1)",
				"insert into SYSTEMSETTING (SYSTEMSETTING_ID, PLANT_ID, NAME, VALUE) values (900, 1, 'FINANCECHARGEPERCENTAGE', '18.0')",
				"insert into SYSTEMSETTING (SYSTEMSETTING_ID, PLANT_ID, NAME, VALUE) values (901, 1, 'FINANCECHARGEMINIMUM', '1.0')");
		BillingData.session();
	}

	@AfterAll
	static void stop() {
		AppServer.endNestedSession();
		TestServer.stop();
	}

	@Test
	void overdueDebitIsCharged() throws Exception {
		Transaction t = Transaction.begin();
		BillingData.customerWithInvoice();
		BillingData.sql("update INVOICEHEADER set DUEDATE = date '2026-03-31' where INVOICEHEADER_ID = 5001",
				"insert into ARTRANSACTION (ARTRANSACTION_ID, CUSTOMER_ID, BILLTOCUSTOMER_LINK_ID, INVOICEHEADER_ID, BUSINESSUNIT_ID, DEBITCREDIT, AMOUNT,"
						+ " CURRENCY_ID, ARTRANSACTIONDATE, ISOPEN_YN) values (801, 100, 100, 5001, 1, 'D', 400, 1, date '2026-03-02', 'Y')");
		PlantProcess plantProcess = new PlantProcess(1);
		plantProcess.setPlant(new Plant(1));
		StatementGeneratorProcess process = Main.getBean(StatementGeneratorProcess.class);
		process.initialize(plantProcess);

		process.generateFinanceCharges();

		assertEquals(6, number("select AMOUNT from FINANCECHARGE where CUSTOMER_ID = 100 and STATUS = 0"));
		assertEquals(400, number("select OVERDUEAMOUNT from FINANCECHARGE where CUSTOMER_ID = 100"));
		t.end(false);
	}

	@Test
	void statementNumberGivesTheInvoicesOnItsLines() throws Exception {
		Transaction t = Transaction.begin();
		BillingData.customerWithInvoice();
		// statement 9001 (its header 5100) lists the open debit of invoice 7001
		BillingData.sql("insert into ARTRANSACTION (ARTRANSACTION_ID, CUSTOMER_ID, INVOICEHEADER_ID, INVOICENUMBER, DEBITCREDIT, AMOUNT, ARTRANSACTIONDATE, ISOPEN_YN)"
						+ " values (801, 100, 5001, 7001, 'D', 40, date '2026-03-02', 'Y')",
				"insert into INVOICEHEADER (INVOICEHEADER_ID, INVOICENUMBER, CUSTOMER_ID, DOCUMENTTYPE) values (5100, 9001, 100, 2)",
				"insert into STATEMENTLINE (STATEMENTLINE_ID, STATEMENTHEADER_ID, ARTRANSACTION_ID, AMOUNT) values (5101, 5100, 801, 40)");

		java.util.ArrayList<InvoiceHeader> invoices = Main.getBean(BillingService.class).getInvoicesToPrintForStatement(
				new java.util.ArrayList<>(java.util.List.of(9001L)), null);

		assertEquals(5001, invoices.get(0).getID());
		t.end(false);
	}
}
