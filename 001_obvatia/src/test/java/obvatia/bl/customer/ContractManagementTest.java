package obvatia.bl.customer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.billing.ARTransaction;
import obvatia.bl.billing.CreditInvoiceService;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.SettlementAndSoilCountProcessing;
import obvatia.bl.contract.Contract;
import obvatia.bl.contract.ContractCompliancy;
import obvatia.bl.contract.ContractCustomer;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.callback.CallbackObject;

/**
 * A customer's participation in a contract ends (ended before it started, it goes with its
 * price lists and purchase orders of the contract), and a compliancy template's rules replace a
 * contract's own. Contract customers are installed by the settlement of their first invoice (and
 * uninstalled by its credit).
 */
class ContractManagementTest {

	/**
	 * Database URL of this class's test server; every helper connection uses it.
	 */
	private static final String URL = TestServer.dbUrl(ContractManagementTest.class);

	@BeforeAll
	static void start() throws Exception {
		TestServer.start(ContractManagementTest.class);
		// A dummy session for plant 1 is opened as a nested session for all tests and ended in
		// stop.
		AppServer.startNestedSession(AppServer.getInstance().createDummySession(new Plant(1)));
		sql("insert into CONTRACT (CONTRACT_ID, CODE) values (7, 'C7')");
		sql("insert into CONTRACTPRICELIST (CONTRACTPRICELIST_ID, CONTRACT_ID, PRICETYPE, GENERALPRICELIST_ID) values (11, 7, 2, 5)");
		sql("insert into CONTRACTPURCHASEORDER (CONTRACTPURCHASEORDER_ID, CONTRACT_ID, EXPIRATIONDATE) values (21, 7, DATE '2030-12-31')");
		// Contract customers 1 and 2 (customers 801 and 802) each get a price list and a
		// purchase-order customer row with the same ID, so one ID names one participation across
		// all three tables.
		for (int cc = 1; cc <= 2; cc++) {
			long customer = 800 + cc;
			sql("insert into CONTRACTCUSTOMER (CONTRACTCUSTOMER_ID, CONTRACT_ID, CUSTOMER_LINK_ID, STARTDATE) values (" + cc + ", 7, " + customer
					+ ", DATE '2024-01-01')");
			sql("insert into PRICELISTPERCUSTOMER (PRICELISTPERCUSTOMER_ID, CUSTOMER_ID, GENERALPRICELIST_ID, PRICETYPE, PRIORITY, CONTRACT_ID, DATEACTIVE)"
					+ " values (" + cc + ", " + customer + ", 5, 2, 1, 7, DATE '2024-01-01')");
			sql("insert into CONTRACTPOCUSTOMER (CONTRACTPOCUSTOMER_ID, CONTRACTPURCHASEORDER_ID, CONTRACTCUSTOMER_ID, STARTDATE) values (" + cc + ", 21, " + cc
					+ ", DATE '2024-01-01')");
		}
	}

	@AfterAll
	static void stop() {
		AppServer.endNestedSession();
		TestServer.stop();
	}

	/**
	 * Each statement runs on its own connection with autocommit, so it is committed before the
	 * bean under test runs.
	 */
	private static void sql(String sql) throws Exception {
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement()) {
			s.executeUpdate(sql);
		}
	}

	private static String value(String sql) throws Exception {
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement(); ResultSet rs = s.executeQuery(sql)) {
			// "none" stands for no row, while an SQL NULL in an existing row comes back as null;
			// asserts on null therefore also prove the row is still there.
			return rs.next() ? rs.getString(1) : "none";
		}
	}

	private static ContractCustomer contractCustomer(long id, long customerID) {
		ContractCustomer cc = new ContractCustomer(id);
		cc.setContract(new Contract(7));
		cc.setCustomer(new Customer(customerID));
		cc.setStartDateCustomerContract(Date.valueOf("2024-01-01"));
		return cc;
	}

	/**
	 * Ended on its first day, the participation and all that came with it go. (Ending it later keeps it
	 * with an end date and records the loss in CONTRACTCUSTOMERGAINLOSS through a MERGE whose source is
	 * "select ? X from dual", which H2 does not run; see the README's known limits.)
	 */
	@Test
	void endingParticipationOnItsFirstDayRemovesItWithItsPricesAndOrders() throws Exception {
		// An end date equal to the 2024-01-01 start date, in milliseconds, takes the path that
		// deletes the participation instead of closing it.
		Main.getBean(CustomerMgr.class).processEndCustomerContract(new CallbackObject("end-cc"), contractCustomer(2, 802),
				Date.valueOf("2024-01-01").getTime(), null, null);

		assertEquals("0", value("select count(*) from CONTRACTCUSTOMER where CONTRACTCUSTOMER_ID = 2"));
		assertEquals("0", value("select count(*) from PRICELISTPERCUSTOMER where PRICELISTPERCUSTOMER_ID = 2"));
		assertEquals("0", value("select count(*) from CONTRACTPOCUSTOMER where CONTRACTPOCUSTOMER_ID = 2"));
		// the other customer of the contract keeps its participation, prices and orders
		assertEquals("1", value("select count(*) from CONTRACTCUSTOMER where CONTRACTCUSTOMER_ID = 1"));
		// null, not "none": price list row 1 is kept and not made inactive.
		assertEquals(null, value("select DATEINACTIVE from PRICELISTPERCUSTOMER where PRICELISTPERCUSTOMER_ID = 1"));
		assertEquals("1", value("select count(*) from CONTRACTPOCUSTOMER where CONTRACTPOCUSTOMER_ID = 1"));
	}

	/**
	 * The customers offered for a contract purchase order are those of its contract within the order's period; the contracts
	 * a customer already has in a period are its other ones overlapping it; the compliance dialog lists the contract's customers.
	 */
	@Test
	void purchaseOrderCustomersAndOverlappingContractsFollowThePeriod() throws Exception {
		sql("insert into CONTRACT (CONTRACT_ID, CODE) values (8, 'C8')");
		sql("insert into CONTRACT (CONTRACT_ID, CODE) values (9, 'C9')");
		sql("insert into CONTRACTPURCHASEORDER (CONTRACTPURCHASEORDER_ID, CONTRACT_ID) values (31, 8)");
		// Customer 811 is in contract 8 from 2024-01-01 to 2024-06-30 and in contract 9 from
		// 2024-03-01; customer 812 joins contract 8 on 2025-01-01.
		sql("insert into CONTRACTCUSTOMER (CONTRACTCUSTOMER_ID, CONTRACT_ID, CUSTOMER_LINK_ID, STARTDATE, ENDDATE) values (11, 8, 811, DATE '2024-01-01',"
				+ " DATE '2024-06-30')");
		sql("insert into CONTRACTCUSTOMER (CONTRACTCUSTOMER_ID, CONTRACT_ID, CUSTOMER_LINK_ID, STARTDATE) values (12, 8, 812, DATE '2025-01-01')");
		sql("insert into CONTRACTCUSTOMER (CONTRACTCUSTOMER_ID, CONTRACT_ID, CUSTOMER_LINK_ID, STARTDATE) values (13, 9, 811, DATE '2024-03-01')");
		CustomerMgr mgr = Main.getBean(CustomerMgr.class);

		// For 2025-02-01 to 2025-12-31 only 12 is in the period; 11 ended on 2024-06-30.
		List<ContractCustomer> forOrder = mgr.getContractCustomerCollectionForCombo(31, Date.valueOf("2025-02-01").getTime(),
				Date.valueOf("2025-12-31").getTime());
		assertEquals(1, forOrder.size());
		assertEquals(12, forOrder.get(0).getID());
		// End 0 leaves the period open, so 12, starting in 2025, comes along with 11.
		assertEquals(2, mgr.getContractCustomerCollectionForCombo(31, Date.valueOf("2024-02-01").getTime(), 0).size());

		// April 2024 overlaps contract 9 of customer 811; contract 8, the last argument, is left
		// out even though 11 overlaps too.
		List<Contract> others = mgr.getAllActiveContractAs(811, Date.valueOf("2024-04-01").getTime(), Date.valueOf("2024-05-01").getTime(), 8);
		assertEquals(1, others.size());
		assertEquals(9, others.get(0).getID());
		// January 2024 is before contract 9 starts, and contract 8 is left out, so none.
		assertEquals(0, mgr.getAllActiveContractAs(811, Date.valueOf("2024-01-01").getTime(), Date.valueOf("2024-02-01").getTime(), 8).size());
		// Both customers of contract 8 are listed, also 11, which has ended.
		assertEquals(2, mgr.getAllCustomersForContract(8).size());
	}

	/**
	 * Settling a customer's first invoice gives its contract customer the invoice date as install date; the contract starts on
	 * it unless another customer of the contract was installed before. Crediting that invoice takes the install date away.
	 * (Moving its purchase orders' dates uses MONTHS_BETWEEN, which H2 lacks: that step is logged as failed; see the README.)
	 */
	@Test
	void firstSettledInvoiceInstallsTheContractCustomer() throws Exception {
		sql("insert into PLANT (PLANT_ID, CODE, NAME) values (1, 'P1', 'Plant')");
		sql("insert into SYSTEMSETTING (SYSTEMSETTING_ID, PLANT_ID, NAME, VALUE) values (9401, 1, 'CONTRACTSTARTDATECONTROL', '1')");
		sql("insert into SYSTEMSETTING (SYSTEMSETTING_ID, PLANT_ID, NAME, VALUE) values (9402, 1, 'SETTLEMENTACTIVE', 'true')");
		// Rebuilds the settings list so the two settings just inserted take effect.
		AppServer.getInstance().buildSystemSettingsList();
		// For c = 40 and 50: contract c, contract customer c + 1 of customer 841 or 851, and
		// invoice c whose line product points through product line c + 4 and contract product c +
		// 5 back to contract c.
		for (int c = 40; c <= 50; c += 10) {
			long customer = 800 + c + 1;
			sql("insert into CONTRACT (CONTRACT_ID, CODE, STARTDATE) values (" + c + ", 'C" + c + "', DATE '2024-01-01')");
			sql("insert into CONTRACTCUSTOMER (CONTRACTCUSTOMER_ID, CONTRACT_ID, CUSTOMER_LINK_ID, STARTDATE) values (" + (c + 1) + ", " + c + ", " + customer
					+ ", DATE '2024-01-01')");
			sql("insert into CONTRACTPRODUCT (CONTRACTPRODUCT_ID, CONTRACT_ID) values (" + (c + 5) + ", " + c + ")");
			sql("insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID) values (" + (c + 4) + ", " + customer + ")");
			sql("insert into CONTRACTPRODUCTPLPC (CONTRACTPRODUCTPLPC_ID, CONTRACTPRODUCT_ID, PRODUCTLISTPERCUSTOMER_ID) values (" + c + ", " + (c + 5) + ", "
					+ (c + 4) + ")");
			sql("insert into INVOICEHEADER (INVOICEHEADER_ID, BILLTOCUSTOMER_LINK_ID, INVOICEDATE) values (" + c + ", " + customer + ", DATE '2024-03-01')");
			sql("insert into INVOICELINE (INVOICELINE_ID, INVOICEHEADER_ID) values (" + c + ", " + c + ")");
			sql("insert into INVOICELINEPRODUCT (INVOICELINEPRODUCT_ID, INVOICELINE_ID, PRODUCTLISTPERCUSTOMER_ID) values (" + c + ", " + c + ", " + (c + 4)
					+ ")");
		}
		// contract 50 has another customer installed before
		sql("insert into CONTRACTCUSTOMER (CONTRACTCUSTOMER_ID, CONTRACT_ID, CUSTOMER_LINK_ID, STARTDATE, INSTALLDATE) values (52, 50, 852,"
				+ " DATE '2024-01-01', DATE '2024-02-01')");

		// Settles the first invoice of each of customers 841 and 851, dated 2024-03-01.
		for (long customer : new long[] { 841, 851 }) {
			SettlementAndSoilCountProcessing settlement = Main.getBean(SettlementAndSoilCountProcessing.class);
			BusinessUnit bu = new BusinessUnit(1);
			bu.setPlant(new Plant(1));
			settlement.setActualBusinessUnit(bu);
			InvoiceHeader invoice = new InvoiceHeader();
			invoice.setCustomer(new Customer(customer));
			invoice.setInvoiceDate(Date.valueOf("2024-03-01"));
			ARTransaction ar = new ARTransaction();
			ar.setAmount(100);
			settlement.updateContractCustomerInstallDateAndContractDates(true, invoice, ar);
		}

		assertEquals("2024-03-01", value("select to_char(INSTALLDATE, 'YYYY-MM-DD') from CONTRACTCUSTOMER where CONTRACTCUSTOMER_ID = 41"));
		// Contract 40 had no earlier install, so its start moves from 2024-01-01 to the invoice
		// date.
		assertEquals("2024-03-01", value("select to_char(STARTDATE, 'YYYY-MM-DD') from CONTRACT where CONTRACT_ID = 40"));
		assertEquals("2024-03-01", value("select to_char(INSTALLDATE, 'YYYY-MM-DD') from CONTRACTCUSTOMER where CONTRACTCUSTOMER_ID = 51"));
		assertEquals("2024-01-01", value("select to_char(STARTDATE, 'YYYY-MM-DD') from CONTRACT where CONTRACT_ID = 50"));

		// crediting the invoice it was installed by, with no other settled invoice left, takes the install date away again
		InvoiceHeader credited = new InvoiceHeader(50);
		credited.setCustomer(new Customer(851));
		credited.setInvoiceDate(Date.valueOf("2024-03-01"));
		Main.getBean(CreditInvoiceService.class).addManualCreditInvoiceHeader(credited, false, false, null, null);
		// null, not "none": the contract customer row stays, only its install date goes.
		assertEquals(null, value("select INSTALLDATE from CONTRACTCUSTOMER where CONTRACTCUSTOMER_ID = 51"));
	}

	@Test
	void compliancyTemplateReplacesTheContractsRules() throws Exception {
		sql("insert into CONTRACTATTRIBUTE (CONTRACTATTRIBUTE_ID, NAME) values (1, 'EMBLEMTEMPLATE')");
		sql("insert into CONTRACTATTRIBUTE (CONTRACTATTRIBUTE_ID, NAME) values (2, 'WEARERFUNCTION')");
		sql("insert into COMPLIANCYTEMPLATE (COMPLIANCYTEMPLATE_ID, CODE) values (3, 'STRICT')");
		sql("insert into COMPLIANCYTEMPLATELINE (COMPLIANCYTEMPLATELINE_ID, COMPLIANCYTEMPLATE_ID, CONTRACTATTRIBUTE_ID, COMPLIANCYRULE) values (1, 3, 1, 2)");
		sql("insert into COMPLIANCYTEMPLATELINE (COMPLIANCYTEMPLATELINE_ID, COMPLIANCYTEMPLATE_ID, CONTRACTATTRIBUTE_ID, COMPLIANCYRULE) values (2, 3, 2, 1)");
		// The contract's own rule for attribute 1 (rule 5) is to be replaced by the template's
		// (rule 2).
		sql("insert into CONTRACTCOMPLIANCY (CONTRACTCOMPLIANCY_ID, CONTRACT_ID, CONTRACTATTRIBUTE_ID, COMPLIANCYRULE) values (90, 7, 1, 5)");

		List<ContractCompliancy> rules = Main.getBean(ProcessSaveContractCompliancyRule.class).applyCompliancyTemplateToContract(7, 3);

		assertEquals(2, rules.size());
		assertEquals("EMBLEMTEMPLATE", rules.get(0).getContractAttribute().getName());
		// The own rule row 90 is deleted, not updated.
		assertEquals("0", value("select count(*) from CONTRACTCOMPLIANCY where CONTRACTCOMPLIANCY_ID = 90"));
		assertEquals("2", value("select COMPLIANCYRULE from CONTRACTCOMPLIANCY where CONTRACT_ID = 7 and CONTRACTATTRIBUTE_ID = 1"));
		// The contract records the template it took its rules from.
		assertEquals("3", value("select COMPLIANCYTEMPLATE_ID from CONTRACT where CONTRACT_ID = 7"));
		assertEquals(2, Main.getBean(CustomerMgr.class).getComplianceRulesForContractAttribute(7).get("EMBLEMTEMPLATE"));
	}

	/**
	 * USPS FedStrip import (process 999): a file that starts with a header line still brings its purchase orders to the contract
	 * of the store number's customer and is moved to "done"; the header line is left out.
	 */
	@Test
	void fedStripImportLeavesOutAHeaderLine() throws Exception {
		java.nio.file.Path dir = java.nio.file.Files.createTempDirectory("fedstrip");
		// Semicolon-separated with CRLF line ends: a header line, then store number 4711 with
		// purchase order PO-4711.
		java.nio.file.Files.writeString(dir.resolve("orders.csv"), "FedStrip;Purchase order;Start date;Expiration date\r\n4711;PO-4711;2024-01-01;2030-12-31\r\n");
		sql("insert into PLANT (PLANT_ID, CODE, NAME) values (30, 'P30', 'Post plant')");
		sql("insert into BUSINESSUNIT (BUSINESSUNIT_ID, CODE, PLANT_ID) values (30, 'BU30', 30)");
		sql("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID) values (830, 830, 'Post office', 30)");
		// Store number 4711 leads to customer 830, whose contract customer 30 ties it to contract
		// 30.
		sql("insert into CUSTOMEREXTRAINFO (CUSTOMEREXTRAINFO_ID, CUSTOMER_ID, STORENUMBER) values (830, 830, 4711)");
		sql("insert into CONTRACT (CONTRACT_ID, CODE) values (30, 'C30')");
		sql("insert into CONTRACTCUSTOMER (CONTRACTCUSTOMER_ID, CONTRACT_ID, CUSTOMER_LINK_ID, STARTDATE) values (30, 30, 830, DATE '2024-01-01')");
		// The import folder is a plant 30 setting, the plant that plant process 999 belongs to.
		sql("insert into SYSTEMSETTING (SYSTEMSETTING_ID, PLANT_ID, NAME, VALUE) values (9403, 30, 'USPSFEDSTRIPIMPORTFOLDER', '" + dir + "')");
		sql("insert into PROCESS (PROCESS_ID, DESCRIPTION) values (999, 'USPS FedStrip import')");
		sql("insert into PLANTPROCESS (PLANTPROCESS_ID, ACTIVE, PLANT_ID, PROCESS_ID, STATUS, FREQUENCY, SYSTEMUSER_ID) values (999, 'Y', 30, 999, 0, 1440, 1)");
		AppServer.getInstance().buildSystemSettingsList();

		// 999 is both the PLANTPROCESS_ID and the process number.
		TestServer.runPlantProcess(999);

		assertEquals("1", value("select count(*) from CONTRACTPURCHASEORDER where CONTRACT_ID = 30 and PURCHASEORDERNUMBER = 'PO-4711'"));
		// A processed file goes to the done subfolder of the import folder.
		assertEquals(true, java.nio.file.Files.exists(dir.resolve("done").resolve("orders.csv")));
	}
}
