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
import obvatia.bl.contract.Contract;
import obvatia.bl.contract.ContractCompliancy;
import obvatia.bl.contract.ContractCustomer;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.callback.CallbackObject;

/**
 * Job 43: a customer's participation in a contract ends (ended before it started, it goes with its
 * price lists and purchase orders of the contract), and a compliancy template's rules replace a
 * contract's own.
 */
class ContractManagementTest {

	private static final String URL = TestServer.dbUrl(ContractManagementTest.class);

	@BeforeAll
	static void start() throws Exception {
		TestServer.start(ContractManagementTest.class);
		AppServer.startNestedSession(AppServer.getInstance().createDummySession(new Plant(1)));
		sql("insert into CONTRACT (CONTRACT_ID, CODE) values (7, 'C7')");
		sql("insert into CONTRACTPRICELIST (CONTRACTPRICELIST_ID, CONTRACT_ID, PRICETYPE, GENERALPRICELIST_ID) values (11, 7, 2, 5)");
		sql("insert into CONTRACTPURCHASEORDER (CONTRACTPURCHASEORDER_ID, CONTRACT_ID, EXPIRATIONDATE) values (21, 7, DATE '2030-12-31')");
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

	private static void sql(String sql) throws Exception {
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement()) {
			s.executeUpdate(sql);
		}
	}

	private static String value(String sql) throws Exception {
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement(); ResultSet rs = s.executeQuery(sql)) {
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
		Main.getBean(CustomerMgr.class).processEndCustomerContract(new CallbackObject("end-cc"), contractCustomer(2, 802),
				Date.valueOf("2024-01-01").getTime(), null, null);

		assertEquals("0", value("select count(*) from CONTRACTCUSTOMER where CONTRACTCUSTOMER_ID = 2"));
		assertEquals("0", value("select count(*) from PRICELISTPERCUSTOMER where PRICELISTPERCUSTOMER_ID = 2"));
		assertEquals("0", value("select count(*) from CONTRACTPOCUSTOMER where CONTRACTPOCUSTOMER_ID = 2"));
		// the other customer of the contract keeps its participation, prices and orders
		assertEquals("1", value("select count(*) from CONTRACTCUSTOMER where CONTRACTCUSTOMER_ID = 1"));
		assertEquals(null, value("select DATEINACTIVE from PRICELISTPERCUSTOMER where PRICELISTPERCUSTOMER_ID = 1"));
		assertEquals("1", value("select count(*) from CONTRACTPOCUSTOMER where CONTRACTPOCUSTOMER_ID = 1"));
	}

	@Test
	void compliancyTemplateReplacesTheContractsRules() throws Exception {
		sql("insert into CONTRACTATTRIBUTE (CONTRACTATTRIBUTE_ID, NAME) values (1, 'EMBLEMTEMPLATE')");
		sql("insert into CONTRACTATTRIBUTE (CONTRACTATTRIBUTE_ID, NAME) values (2, 'WEARERFUNCTION')");
		sql("insert into COMPLIANCYTEMPLATE (COMPLIANCYTEMPLATE_ID, CODE) values (3, 'STRICT')");
		sql("insert into COMPLIANCYTEMPLATELINE (COMPLIANCYTEMPLATELINE_ID, COMPLIANCYTEMPLATE_ID, CONTRACTATTRIBUTE_ID, COMPLIANCYRULE) values (1, 3, 1, 2)");
		sql("insert into COMPLIANCYTEMPLATELINE (COMPLIANCYTEMPLATELINE_ID, COMPLIANCYTEMPLATE_ID, CONTRACTATTRIBUTE_ID, COMPLIANCYRULE) values (2, 3, 2, 1)");
		sql("insert into CONTRACTCOMPLIANCY (CONTRACTCOMPLIANCY_ID, CONTRACT_ID, CONTRACTATTRIBUTE_ID, COMPLIANCYRULE) values (90, 7, 1, 5)");

		List<ContractCompliancy> rules = Main.getBean(ProcessSaveContractCompliancyRule.class).applyCompliancyTemplateToContract(7, 3);

		assertEquals(2, rules.size());
		assertEquals("EMBLEMTEMPLATE", rules.get(0).getContractAttribute().getName());
		assertEquals("0", value("select count(*) from CONTRACTCOMPLIANCY where CONTRACTCOMPLIANCY_ID = 90"));
		assertEquals("2", value("select COMPLIANCYRULE from CONTRACTCOMPLIANCY where CONTRACT_ID = 7 and CONTRACTATTRIBUTE_ID = 1"));
		assertEquals("3", value("select COMPLIANCYTEMPLATE_ID from CONTRACT where CONTRACT_ID = 7"));
		assertEquals(2, Main.getBean(CustomerMgr.class).getComplianceRulesForContractAttribute(7).get("EMBLEMTEMPLATE"));
	}
}
