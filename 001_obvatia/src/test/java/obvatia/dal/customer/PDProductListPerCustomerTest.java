/*
 * Tests lookups around a customer's product list row. Row 41 belongs to customer 801 and product
 * 9, has size '*' (id 3) and finishing 2, and is active from 2020-01-01 to 2025-01-01. An activity
 * row gives processing unit 6, and contract 7 is linked to the customer from 2020. The first test
 * reads this fixed data outside any transaction. The second test inserts its own customers and
 * rows inside a transaction that end(false) finishes.
 */
package obvatia.dal.customer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.dal.Transaction;
import obvatia.dal.contract.IPDContract;
import obvatia.dal.contract.IPDContractCustomer;
import obvatia.dal.garment.MappedPD;

/**
 * The product line of a customer is found on dates it is valid (the special size '*' stands for all
 * sizes); its activities give the processing unit; the customer's contract is found while linked.
 */
class PDProductListPerCustomerTest {

	@BeforeAll
	static void start() throws Exception {
		TestServer.start(PDProductListPerCustomerTest.class);
		try (Connection c = DriverManager.getConnection(TestServer.dbUrl(PDProductListPerCustomerTest.class), "sa", ""); Statement s = c.createStatement()) {
			s.executeUpdate("insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (3, '*')");
			s.executeUpdate("insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID,"
					+ " DATEACTIVE, DATEINACTIVE) values (41, 801, 9, 3, 2, DATE '2020-01-01', DATE '2025-01-01')");
			s.executeUpdate("insert into CUSTOMERACTIVITIES (CUSTOMERACTIVITIES_ID, CUSTOMER_ID, PRODUCTLISTPERCUSTOMER_ID, PRODUCT_ID, PROCESSBUSINESSUNIT_ID)"
					+ " values (1, 801, 41, 9, 6)");
			s.executeUpdate("insert into CONTRACT (CONTRACT_ID, CODE) values (7, 'C7')");
			s.executeUpdate("insert into CONTRACTCUSTOMER (CONTRACTCUSTOMER_ID, CONTRACT_ID, CUSTOMER_LINK_ID, STARTDATE) values (1, 7, 801, DATE '2020-01-01')");
		}
	}

	@AfterAll
	static void stop() {
		TestServer.stop();
	}

	@Test
	void findsLinesActivitiesAndContracts() throws Exception {
		IPDProductListPerCustomer pd = Main.getBean(IPDProductListPerCustomer.class);
		// Size 5 is asked for, but the row's size is '*', so the row still matches on 2024-06-01,
		// which lies within its active dates.
		assertEquals(41, pd.getProductListPerCustomer(Date.valueOf("2024-06-01"), 801, 9, 5, 2).getID());
		// 2025-06-01 is past DATEINACTIVE, so no row is found.
		assertNull(pd.getProductListPerCustomer(Date.valueOf("2025-06-01"), 801, 9, 5, 2));
		assertEquals(6, Main.getBean(IPDCustomerActivities.class).getProcessBUForProduct(801, 9));
		// Contract 7 is found through the CONTRACTCUSTOMER row that links customer 801 from 2020.
		assertEquals(7, Main.getBean(IPDContract.class).getActiveBillingOrAllInclusiveContractIDForCustomer(801).getID());
		// Returns the id of that linking row, 1, not the id of the contract.
		assertEquals(1, Main.getBean(IPDContractCustomer.class).getContractCustomerID(801, 7));
	}

	/** A product's plant settings go to the product lines of the customers of that plant only. */
	@Test
	void plantSettingsChangeOnlyTheLinesOfThatPlant() throws Exception {
		Transaction t = Transaction.begin();
		try {
			// Customer 851 belongs to plant 1 and customer 852 to plant 2. Both get a row for
			// product 19 with PUTUPTYPE 1.
			MappedPD.execute("insert into CUSTOMER (CUSTOMER_ID, PLANT_ID) values (851, 1), (852, 2)");
			MappedPD.execute("insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, PUTUPTYPE) values (51, 851, 19, 1), (52, 852, 19, 1)");
			// Plant 1, product 19, value "2": only row 51, which belongs to the plant-1 customer,
			// is expected to change. The last argument, 5, is not checked here.
			Main.getBean(IPDProductListPerCustomer.class).updateForPlantSpecificSettings(1, 19, "2", 5);
			assertEquals(2, MappedPD.queryLong("select PUTUPTYPE from PRODUCTLISTPERCUSTOMER where PRODUCTLISTPERCUSTOMER_ID = 51"));
			assertEquals(1, MappedPD.queryLong("select PUTUPTYPE from PRODUCTLISTPERCUSTOMER where PRODUCTLISTPERCUSTOMER_ID = 52"));
		} finally {
			t.end(false);
		}
	}
}
