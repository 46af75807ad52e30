/*
 * Tests the replacement procedure end to end against a database seeded once. The seed holds one
 * plant and business unit, a work order number sequence starting at 500, statuses and flags, and
 * customer 5 with wearer 6. Wearer employment 7 sits at distribution point 3 and holds one
 * personalized item, 99, of product 10. The tests run in @Order and share what earlier tests
 * wrote; the work order written in the second test receives the row of the third. Each procedure
 * call runs in a transaction ended with end(true), and results are read by SQL through
 * GarmentData.value.
 */
package obvatia.dal.garment;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.garment.GarmentData;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.ReplacementRenewal;
import obvatia.bl.plant.Plant;
import obvatia.bl.product.Product;
import obvatia.dal.Transaction;
import obvatia.dto.garment.DTOWoReplacement;

/**
 * Replacing the selected inventory of a customer's wearers writes a replacement work
 * order for each wearer, with a line for the items to replace, and flags the items replaced; a test
 * run writes nothing.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ReplacementRenewalTest {

	private static final String URL = TestServer.dbUrl(ReplacementRenewalTest.class);

	@BeforeAll
	static void start() throws Exception {
		TestServer.start(ReplacementRenewalTest.class);
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement()) {
			s.executeUpdate("insert into PLANT (PLANT_ID, CODE, NAME) values (1, 'P1', 'Plant')");
			s.executeUpdate("insert into BUSINESSUNIT (BUSINESSUNIT_ID, CODE, DESCRIPTION, PLANT_ID) values (1, 'BU1', 'Unit', 1)");
			// Named after business unit code BU1; the work order numbers the tests expect are
			// drawn from it.
			s.executeUpdate("create sequence SEQ_WORKORDER_BU1 start with 500");
			// Plant 1's REPLACEMENTWORKORDER setting, which the third test depends on.
			s.executeUpdate("insert into SYSTEMSETTING (SYSTEMSETTING_ID, PLANT_ID, NAME, VALUE) values (9101, 1, 'REPLACEMENTWORKORDER', '1')");
			s.executeUpdate("insert into STATUS (STATUS_ID, CODE, STATUSTYPE) values (905, '05', 'WO')");
			s.executeUpdate("insert into STATUS (STATUS_ID, CODE, STATUSTYPE) values (910, '10', 'WO')");
			s.executeUpdate("insert into STATUS (STATUS_ID, CODE, STATUSTYPE) values (903, '3', 'WO')");
			s.executeUpdate("insert into STATUS (STATUS_ID, CODE, STATUSTYPE) values (940, '40', 'WO')");
			// Item 99, and the items added later, carry status 920, the only status row of type
			// UI.
			s.executeUpdate("insert into STATUS (STATUS_ID, CODE, STATUSTYPE) values (920, '20', 'UI')");
			s.executeUpdate("insert into STOCKROOM (STOCKROOM_ID, CODE, USEWORKORDERPICKING) values (2, 'SR', 'N')");
			s.executeUpdate("insert into STOCKROOMSSERVICINGBU (STOCKROOMSSERVICINGBU_ID, STOCKROOM_ID, BUSINESSUNIT_ID, PRIORITY) values (3, 2, 1, 1)");
			s.executeUpdate("insert into FLAG (FLAG_ID, CODE, FLAGTYPE) values (81, 'SHOW', 1)");
			// Flag 82 is the one the tests look for on a replaced item, and automatic flag 84 ties
			// it to event '04' for plant 1.
			s.executeUpdate("insert into FLAG (FLAG_ID, CODE, FLAGTYPE) values (82, 'REPL', 1)");
			s.executeUpdate("insert into AUTOMATICFLAG (AUTOMATICFLAG_ID, EVENT, FLAG_ID, PLANT_ID) values (83, '20', 81, 1)");
			s.executeUpdate("insert into AUTOMATICFLAG (AUTOMATICFLAG_ID, EVENT, FLAG_ID, PLANT_ID) values (84, '04', 82, 1)");
			s.executeUpdate("insert into QUALITYGRADE (QUALITYGRADE_ID, CODE, PRIORITY, NEWGARMENT, DEFECTITEM) values (50, 'NEW', 1, 'Y', 'N')");
			s.executeUpdate("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, QUALITYGRADE_ID) values (5, 5, 'Customer', 50)");
			s.executeUpdate("insert into CUSTOMERACTIVITIES (CUSTOMERACTIVITIES_ID, CUSTOMER_ID, PROCESSBUSINESSUNIT_ID) values (4, 5, 1)");
			s.executeUpdate("insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID) values (3)");
			// DATEINACTIVE 2099-01-01 on the wearer and inventory rows lies past any requested
			// date, which is the day of the run.
			s.executeUpdate("insert into WEARER (WEARER_ID, CUSTOMER_ID, WEARERNUMBER, FULLNAME, DATEINACTIVE) values (6, 5, 1, 'Wearer', DATE '2099-01-01')");
			s.executeUpdate("insert into WEAREREMPLOYMENT (WEAREREMPLOYMENT_ID, WEARER_ID, SEQUENCENUMBER, DISTRIBUTIONPOINT_ID) values (7, 6, 1, 3)");
			s.executeUpdate("insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE, RECORDPASSIVESTOCK) values (10, 'SHIRT', 1, 'Y')");
			s.executeUpdate("insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (20, 'XL')");
			s.executeUpdate("insert into FINISHINGMETHOD (FINISHINGMETHOD_ID, CODE) values (30, 'F')");
			s.executeUpdate("insert into REASONCODE (REASONCODE_ID, CODE, INVENTORYTRIGGER) values (9, 'REPL', 1)");
			s.executeUpdate("insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID,"
					+ " DATEACTIVE) values (31, 5, 10, 20, 30, DATE '2000-01-01')");
			// Inventory 8 links employment 7 to product 10, size 20 and finishing 30, matching
			// product list row 31.
			s.executeUpdate("insert into WEARERINVENTORY (WEARERINVENTORY_ID, WEAREREMPLOYMENT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID,"
					+ " MAXINVENTORY, CIRCINVENTORY, CHANGESPERWEEK, PERSONALIZEDGARMENT, DATEINACTIVE) values (8, 7, 10, 20, 30, 2, 2, 2, 'Y', DATE '2099-01-01')");
			s.executeUpdate("insert into UNIQUEITEMFIXEDINFO (UNIQUEITEMFIXEDINFO_ID, UNIQUEITEM_ID) values (100, 99)");
			// Item 99 is the only item of inventory 8; it reaches that inventory through
			// UNIQUEITEMNONPOOL row 98, and its fixed info is row 100.
			s.executeUpdate("insert into UNIQUEITEM (UNIQUEITEM_ID, PRIMARYID, PRODUCT_ID, SIZEDEFINITION_ID, POOLITEM, UNIQUEITEMFIXEDINFO_ID, STATUS_ID, CUSTOMER_ID)"
					+ " values (99, 'A99', 10, 20, 2, 100, 920, 5)");
			s.executeUpdate("insert into UNIQUEITEMNONPOOL (UNIQUEITEMNONPOOL_ID, UNIQUEITEM_ID, WEARERINVENTORY_ID, WEAREREMPLOYMENT_ID) values (98, 99, 8, 7)");
		}
		// The session opens only after the seed rows are written, and GarmentData.stop closes it
		// after all tests.
		GarmentData.startSession();
	}

	@AfterAll
	static void stop() {
		GarmentData.stop();
	}

	private static long value(String sql) throws Exception {
		// Reads one number through GarmentData, using this class's database URL.
		return GarmentData.value(URL, sql);
	}

	private static DTOWoReplacement request(boolean test) {
		return request(test, 10);
	}

	/**
	 * One selection that names only the product. The rest of the request is fixed: customer 5,
	 * reason code 9, stockroom 2 and delivery from 2.
	 */
	private static DTOWoReplacement request(boolean test, long productID) {
		ReplacementRenewal selection = new ReplacementRenewal();
		selection.setProduct(new Product(productID));
		List<ReplacementRenewal> selections = new ArrayList<>();
		selections.add(selection);
		DTOWoReplacement dto = new DTOWoReplacement();
		dto.setCustomerID(5);
		dto.setDlgCode("Replacement");
		dto.setReasonCode(new ReasonCode(9));
		// The requested date is the day of the run, so it differs from run to run.
		dto.setRequestedDate(new java.sql.Date(System.currentTimeMillis()));
		dto.setSelections(selections);
		dto.setTest(test);
		dto.setDeliverFrom(2);
		dto.setStockroomID(2);
		return dto;
	}

	@Test
	@Order(1)
	void aTestRunWritesNothing() throws Exception {
		// The count before the call is the baseline, and a test run must leave it unchanged.
		long orders = value("select count(*) from WORKORDER");
		Transaction t = Transaction.begin();
		// request(true) asks for a test run of the same replacement that the second test makes for
		// real.
		Main.getBean(ReplacementRenewalProcedure.class).replaceSelections(null, request(true));
		t.end(true);
		assertEquals(orders, value("select count(*) from WORKORDER"));
		assertEquals(0, value("select count(*) from UNIQUEITEMFLAG where UNIQUEITEM_ID = 99 and FLAG_ID = 82"));
	}

	@Test
	@Order(2)
	void aSelectedInventoryGetsAReplacementWorkOrderLine() throws Exception {
		Transaction t = Transaction.begin();
		Main.getBean(ReplacementRenewalProcedure.class).replaceSelections(null, request(false));
		t.end(true);
		// One work order for wearer employment 7, with delivery from 2 as the request set.
		assertEquals(1, value("select count(*) from WORKORDER where CUSTOMER_ID = 5 and WEAREREMPLOYMENT_LINK_ID = 7 and DELIVERFROM = 2"));
		// 500 went to the test run's work order
		assertEquals(501, value("select WORKORDERNUMBER from WORKORDER where WEAREREMPLOYMENT_LINK_ID = 7"));
		// Only item 99 is selected, so one garment is ordered.
		assertEquals(1, value("select QUANTITYORDERED from WORKORDERLINE where PRODUCT_LINK_ID = 10 and SIZEDEFINITION_LINK_ID = 20"));
		assertEquals(1, value("select count(*) from UNIQUEITEMFLAG where UNIQUEITEM_ID = 99 and FLAG_ID = 82"));
		// The item's REPLACEMENTWORKORDERLINE_ID must point at the row just written. Each query
		// relies on there being a single row for product 10.
		assertEquals(value("select WORKORDERLINE_ID from WORKORDERLINE where PRODUCT_LINK_ID = 10"),
				value("select REPLACEMENTWORKORDERLINE_ID from UNIQUEITEMNONPOOL where UNIQUEITEM_ID = 99"));
	}

	/** Setting REPLACEMENTWORKORDER is 1: the wearer's open work order takes the next replacement. */
	@Test
	@Order(3)
	void aFurtherReplacementGoesOntoTheWearersOpenWorkOrder() throws Exception {
		// Product 11 gets its own product list row 32, inventory 18 for employment 7, and item
		// 109, mirroring the rows of product 10.
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement()) {
			s.executeUpdate("insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE) values (11, 'TROUSERS', 1)");
			s.executeUpdate("insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID,"
					+ " DATEACTIVE) values (32, 5, 11, 20, 30, DATE '2000-01-01')");
			s.executeUpdate("insert into WEARERINVENTORY (WEARERINVENTORY_ID, WEAREREMPLOYMENT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID,"
					+ " MAXINVENTORY, CIRCINVENTORY, CHANGESPERWEEK, PERSONALIZEDGARMENT, DATEINACTIVE) values (18, 7, 11, 20, 30, 2, 2, 2, 'Y', DATE '2099-01-01')");
			s.executeUpdate("insert into UNIQUEITEMFIXEDINFO (UNIQUEITEMFIXEDINFO_ID, UNIQUEITEM_ID) values (110, 109)");
			s.executeUpdate("insert into UNIQUEITEM (UNIQUEITEM_ID, PRIMARYID, PRODUCT_ID, SIZEDEFINITION_ID, POOLITEM, UNIQUEITEMFIXEDINFO_ID, STATUS_ID, CUSTOMER_ID)"
					+ " values (109, 'A109', 11, 20, 2, 110, 920, 5)");
			s.executeUpdate("insert into UNIQUEITEMNONPOOL (UNIQUEITEMNONPOOL_ID, UNIQUEITEM_ID, WEARERINVENTORY_ID, WEAREREMPLOYMENT_ID) values (108, 109, 18, 7)");
		}
		Transaction t = Transaction.begin();
		// Relies on the work order written by the second test being the wearer's open one.
		Main.getBean(ReplacementRenewalProcedure.class).replaceSelections(null, request(false, 11));
		t.end(true);
		// Still one work order for employment 7, so no second one was written.
		assertEquals(1, value("select count(*) from WORKORDER where WEAREREMPLOYMENT_LINK_ID = 7"));
		// The rows for products 10 and 11 belong to the same work order.
		assertEquals(value("select WORKORDER_ID from WORKORDERLINE where PRODUCT_LINK_ID = 10"), value("select WORKORDER_ID from WORKORDERLINE where PRODUCT_LINK_ID = 11"));
	}

	/**
	 * Replace option 2 orders the items by their days in circulation (days before the last issue
	 * plus the days since); the inventory's emblem template gives the line its emblems.
	 */
	@Test
	@Order(4)
	void itemsOrderedByDaysInCirculationAreReplacedWithTheirEmblems() throws Exception {
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement()) {
			s.executeUpdate("insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE) values (12, 'JACKET', 1)");
			s.executeUpdate("insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID,"
					+ " DATEACTIVE) values (33, 5, 12, 20, 30, DATE '2000-01-01')");
			s.executeUpdate("insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE) values (15, 'LOGO', 4)");
			// Template 64 of customer 5 has a single EMBLEMTEMPLATELINE, 65, which asks for 2 of
			// emblem product 15 per garment.
			s.executeUpdate("insert into EMBLEMTEMPLATE (EMBLEMTEMPLATE_ID, CUSTOMER_ID, CODE, ACTIVE) values (64, 5, 'ET', 'Y')");
			s.executeUpdate("insert into EMBLEMTEMPLATELINE (EMBLEMTEMPLATELINE_ID, EMBLEMTEMPLATE_ID, PRODUCT_ID, SIZEDEFINITION_ID, QTYPERGARMENT, EMBLEMTYPE,"
					+ " EMBROIDERYLETTERING, ATTACHMENTBY) values (65, 64, 15, 20, 2, 1, 'N', 1)");
			// Inventory 28 names template 64 through EMBLEMTEMPLATE_ID; inventories 8 and 18 name
			// no template.
			s.executeUpdate("insert into WEARERINVENTORY (WEARERINVENTORY_ID, WEAREREMPLOYMENT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID,"
					+ " MAXINVENTORY, CIRCINVENTORY, CHANGESPERWEEK, PERSONALIZEDGARMENT, DATEINACTIVE, EMBLEMTEMPLATE_ID)"
					+ " values (28, 7, 12, 20, 30, 2, 2, 2, 'Y', DATE '2099-01-01', 64)");
			// Item 119's days in circulation are 30 plus the days since 2020-01-01.
			s.executeUpdate("insert into UNIQUEITEMFIXEDINFO (UNIQUEITEMFIXEDINFO_ID, UNIQUEITEM_ID, DAYSINCIRCPREVISSUE, LASTISSUEDATE) values (120, 119, 30, DATE '2020-01-01')");
			s.executeUpdate("insert into UNIQUEITEM (UNIQUEITEM_ID, PRIMARYID, PRODUCT_ID, SIZEDEFINITION_ID, POOLITEM, UNIQUEITEMFIXEDINFO_ID, STATUS_ID, CUSTOMER_ID)"
					+ " values (119, 'A119', 12, 20, 2, 120, 920, 5)");
			s.executeUpdate("insert into UNIQUEITEMNONPOOL (UNIQUEITEMNONPOOL_ID, UNIQUEITEM_ID, WEARERINVENTORY_ID, WEAREREMPLOYMENT_ID) values (118, 119, 28, 7)");
		}
		DTOWoReplacement dto = request(false, 12);
		// The replace option is set only on this selection; the earlier tests keep what request
		// built.
		dto.getSelections().get(0).setReplaceOption(2);
		Transaction t = Transaction.begin();
		Main.getBean(ReplacementRenewalProcedure.class).replaceSelections(null, dto);
		t.end(true);
		// Item 119 is the only item of product 12, so it is the one replaced whatever the order.
		assertEquals(1, value("select count(*) from UNIQUEITEMFLAG where UNIQUEITEM_ID = 119 and FLAG_ID = 82"));
		assertEquals(1, value("select QUANTITYORDERED from WORKORDERLINE where PRODUCT_LINK_ID = 12"));
		// 2 emblems requested for the one garment ordered, matching QTYPERGARMENT on
		// EMBLEMTEMPLATELINE 65.
		assertEquals(2, value("select E.QTYREQUESTED from WORKORDERLINEEMBLEM E join WORKORDERLINE L on L.WORKORDERLINE_ID = E.WORKORDERLINE_ID"
				+ " where L.PRODUCT_LINK_ID = 12 and E.EMBLEMTEMPLATELINE_ID = 65"));
	}
}
