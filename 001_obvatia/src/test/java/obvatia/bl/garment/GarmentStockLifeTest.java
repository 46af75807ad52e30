/*
 * Drives one shirt size through a full life in a single test method: minimum stock, purchase,
 * receipt, issue, replacement, return, ragging, buy-out and lost-customer invoicing, each step
 * working on the rows the steps before it left. Setup inserts master data and status rows by plain
 * JDBC, then refreshes the server cache and starts a plant-1, unit-1 session in English for the
 * whole class. Most business calls run inside a Transaction ended with true. The test reads each
 * outcome back through GarmentData and looks up generated IDs by query instead of assuming them.
 */
package obvatia.bl.garment;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerMgr;
import obvatia.bl.customer.Language;
import obvatia.dal.contract.IPDContractsPerCustomer;
import obvatia.bl.product.Supplier;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.Transaction;
import obvatia.dal.garment.IPDPurchaseRequest;
import obvatia.dal.product.IPDSupplier;
import obvatia.dto.wof.request.ProcessRequestDTO;
import obvatia.dto.wof.request.ScanRequestDTO;
import obvatia.bl.wof.IssueGarmentWOFromStockProcessing;
import obvatia.bl.billing.MBYOProcessing;
import obvatia.bl.scan.ReturnToStockUIPO;
import obvatia.bl.scan.ScanProcedures;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.dal.scan.IPDUniqueItemNonPool;
import obvatia.dto.ResidualValueAmtPerc;
import obvatia.dto.garment.DTOWoReplacement;
import obvatia.dal.garment.ReplacementRenewalProcedure;
import obvatia.util.SelectionCriteria;

/**
 * In a row: the minimum stock of a shirt becomes a purchase request
 * and order, the delivered garments are checked in by their ID codes, a new wearer's work order is
 * reserved on them and issued, a worn one is replaced (picked, issued, delivered) and ragged, the
 * wearer leaves (one garment back to stock, one not returned and bought out) and the customer is
 * recorded lost. Only master data is laid in.
 */
class GarmentStockLifeTest {

	/**
	 * Database URL of this class's test server; the setup inserts, the checks and the issue helper
	 * all use it.
	 */
	private static final String URL = TestServer.dbUrl(GarmentStockLifeTest.class);

	@BeforeAll
	static void start() throws Exception {
		TestServer.start(GarmentStockLifeTest.class);
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement()) {
			// Master data goes in reference order: the supplier before its product and supplier
			// product, the stock room before its location, the stock definition before its grade
			// line, and the customer before the wearer, department, distribution point and
			// employment. Supplier 30 is the only supplier inserted.
			for (String sql : new String[] {
					"insert into PLANT (PLANT_ID, CODE, NAME) values (1, 'P1', 'Plant')",
					"insert into BUSINESSUNIT (BUSINESSUNIT_ID, CODE, DESCRIPTION, PLANT_ID) values (1, 'BU1', 'Unit', 1)",
					"insert into SYSTEMSETTING (SYSTEMSETTING_ID, PLANT_ID, NAME, VALUE) values (9301, 1, 'DEFPREQSUPPLIERPRIORITY', '0')",
					"insert into STAY (STAY_ID, STAYTYPE, STAYNR) values (110, 1, 10)",
					"insert into STATUS (STATUS_ID, CODE, STATUSTYPE) values (903, '3', 'WO')",
					"insert into CURRENCY (CURRENCY_ID, CODE, DECIMALS, INVOICEAMOUNTDECIMALS) values (1, 'EUR', 2, 2)",
					"insert into SUPPLIER (SUPPLIER_ID, SUPPLIERNUMBER, NAME, SUPPLIERTYPE, CURRENCY_ID) values (30, 300, 'Weaver', 0, 1)",
					"insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE, RECORDPASSIVESTOCK, SUPPLIER_ID) values (10, 'SHIRT', 1, 'Y', 30)",
					"insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (20, 'XL')",
					"insert into FINISHINGMETHOD (FINISHINGMETHOD_ID, CODE) values (25, 'F')",
					"insert into QUALITYGRADE (QUALITYGRADE_ID, CODE, PRIORITY, NEWGARMENT, DEFECTITEM) values (50, 'NEW', 1, 'Y', 'N')",
					"insert into REASONCODE (REASONCODE_ID, CODE, INVENTORYTRIGGER) values (9, 'NEW', 1)",
					"insert into SUPPLIERPRODUCT (SUPPLIERPRODUCT_ID, SUPPLIER_ID, SUPPLIERPRODUCTCODE, ACTIVE, MINORDERQTY, BOXQUANTITY, DELIVERYDAYS)"
							+ " values (31, 30, 'W-SHIRT', 'Y', 0, 1, 5)",
					"insert into PRODUCTSIZEPERSUPPRODUCT (PRODUCTSIZEPERSUPPRODUCT_ID, SUPPLIERPRODUCT_ID, PRODUCT_ID, SIZEDEFINITION_ID) values (32, 31, 10, 20)",
					"insert into STOCKROOM (STOCKROOM_ID, CODE, NAME, USEWORKORDERPICKING) values (40, 'S1', 'Stock', 'N')",
					"insert into STOCKROOMLOCATION (STOCKROOMLOCATION_ID, STOCKROOM_ID, LOCATIONCODE) values (42, 40, 'A1')",
					"insert into STOCKROOMSUPPLIER (STOCKROOMSUPPLIER_ID, STOCKROOM_ID, SUPPLIER_ID) values (41, 40, 30)",
					"insert into STOCKROOMSSERVICINGBU (STOCKROOMSSERVICINGBU_ID, STOCKROOM_ID, BUSINESSUNIT_ID, PRIORITY, PURCHASESTOCKROOM) values (43, 40, 1, 1, 'N')",
					// the stock room's minimum stock of the shirt XL: 3 new ones
					"insert into STOCKDEFINITIONPERITEM (STOCKDEFINITIONPERITEM_ID, STOCKROOM_ID, PRODUCT_ID, SIZEDEFINITION_ID, MINQTYNEW, DEFAULTSUPPLIER_ID)"
							+ " values (60, 40, 10, 20, 3, 30)",
					// its grade line NEW, no stock yet (the purchase request generator works per grade line)
					"insert into STOCKRESERVATIONPERGRADE (STOCKRESERVATIONPERGRADE_ID, STOCKDEFINITIONPERITEM_ID, QUALITYGRADE_ID) values (61, 60, 50)",
					"insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, CURRENCY_ID, QUALITYGRADE_ID) values (5, 5, 'Customer', 1, 50)",
					"insert into CUSTOMERACTIVITIES (CUSTOMERACTIVITIES_ID, CUSTOMER_ID, PROCESSBUSINESSUNIT_ID) values (4, 5, 1)",
					"insert into WEARER (WEARER_ID, CUSTOMER_ID, WEARERNUMBER, FULLNAME, DATEINACTIVE) values (6, 5, 1, 'Wearer', DATE '2099-01-01')",
					"insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER) values (3, 5, 1)",
					"insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER) values (4, 3, 1)",
					"insert into WEAREREMPLOYMENT (WEAREREMPLOYMENT_ID, WEARER_ID, SEQUENCENUMBER, DISTRIBUTIONPOINT_ID) values (7, 6, 1, 4)",
					"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DATEACTIVE)"
							+ " values (31, 5, 10, 20, 25, DATE '2000-01-01')",
					"insert into WEARERINVENTORY (WEARERINVENTORY_ID, WEAREREMPLOYMENT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, MAXINVENTORY,"
							+ " CIRCINVENTORY, CHANGESPERWEEK, PERSONALIZEDGARMENT, DATEINACTIVE) values (8, 7, 10, 20, 25, 2, 0, 2, 'Y', DATE '2099-01-01')",
					// the customer's contract, replacement price and the plant's residual value scheme
					"insert into CONTRACTSPERCUSTOMER (CONTRACTSPERCUSTOMER_ID, CUSTOMER_ID, DATEACTIVE) values (72, 5, date '2024-01-01')",
					"insert into CUSTOMERREPLACEMENTPRICE (CUSTOMERREPLACEMENTPRICE_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, PRICE, STARTDATE)"
							+ " values (74, 5, 10, 20, 40, date '2020-01-01')",
					"insert into SYSTEMSETTING (SYSTEMSETTING_ID, PLANT_ID, NAME, VALUE) values (7201, 1, 'RESVALUEAFTER', 'RV')",
					"insert into SYSTEMSETTING (SYSTEMSETTING_ID, PLANT_ID, NAME, VALUE) values (7202, 1, 'LOSTREVENUEPERCAFTER', '80')",
					"insert into SYSTEMSETTING (SYSTEMSETTING_ID, PLANT_ID, NAME, VALUE) values (7203, 1, 'ROUTERETURNITEMREDUCTION', '0')",
					"insert into RESIDUALVALUESCHEME (RESIDUALVALUESCHEME_ID, CODE, CALCULATIONBASIS, REPLACEMENTPRICETYPE) values (72, 'RV', 2, 1)",
					"insert into RESVALSCHEMEDEFINITION (RESVALSCHEMEDEFINITION_ID, RESIDUALVALUESCHEME_ID, DEFINITIONTYPE, RANGESTART, RANGEEND, FIXEDPERCENTAGE)"
							+ " values (72, 72, 1, 0, 100, 25)",
					"insert into INVOICELINETYPE (INVOICELINETYPE_ID, DESCRIPTION, TYPE) values (24, 'Lost', 24)",
					"insert into PLANTINVOICELINETYPE (PLANTINVOICELINETYPE_ID, PLANT_ID, INVOICELINETYPE_ID) values (24, 1, 24)",
					"insert into INVOICELINETYPE (INVOICELINETYPE_ID, DESCRIPTION, TYPE) values (25, 'Lost', 25)",
					"insert into PLANTINVOICELINETYPE (PLANTINVOICELINETYPE_ID, PLANT_ID, INVOICELINETYPE_ID) values (25, 1, 25)",
					"insert into RAGREASON (RAGREASON_ID, CODE) values (60, 'LOST')",
					"insert into RAGREASON (RAGREASON_ID, CODE) values (61, 'WORN')",
					// the plant's automatic flags of garments shown on and replaced by a replacement
					"insert into FLAG (FLAG_ID, CODE, FLAGTYPE) values (81, 'SHOW', 1)",
					"insert into FLAG (FLAG_ID, CODE, FLAGTYPE) values (82, 'REPL', 1)",
					"insert into AUTOMATICFLAG (AUTOMATICFLAG_ID, EVENT, FLAG_ID, PLANT_ID) values (83, '20', 81, 1)",
					"insert into AUTOMATICFLAG (AUTOMATICFLAG_ID, EVENT, FLAG_ID, PLANT_ID) values (84, '04', 82, 1)" }) {
				s.executeUpdate(sql);
			}
			// Each code gets three STATUS rows, one per status type, whose IDs are the code
			// prefixed with 9 for WO, 8 for PO and 7 for UI. Code 10, for example, gives 910, 810
			// and 710, and 910 is the status the work order below is inserted with.
			for (String code : new String[] { "05", "10", "15", "20", "25", "30", "40", "50" }) {
				s.executeUpdate("insert into STATUS (STATUS_ID, CODE, STATUSTYPE) values (9" + code + ", '" + code + "', 'WO')");
				s.executeUpdate("insert into STATUS (STATUS_ID, CODE, STATUSTYPE) values (8" + code + ", '" + code + "', 'PO')");
				s.executeUpdate("insert into STATUS (STATUS_ID, CODE, STATUSTYPE) values (7" + code + ", '" + code + "', 'UI')");
			}
		}
		// Called only after the insert connection is closed, with JDBC auto-commit, so the cache
		// refresh inside session() reads the master data above.
		Session session = GarmentData.session();
		Language english = new Language();
		english.setCode("EN");
		session.setCurrentLanguage(english);
		// English is set on the session before it is started, and the session then stays current
		// until stop().
		AppServer.startNestedSession(session);
	}

	@AfterAll
	static void stop() {
		GarmentData.stop();
	}

	/**
	 * Returns -99 when the query finds no row, and that value then flows into later queries as an
	 * ID that matches nothing.
	 */
	private static long value(String sql) throws Exception {
		return GarmentData.value(URL, sql);
	}

	/** Scans the garment for the work order line at the issue screen, on the line's reservation as the screen lists it. */
	private static void issue(String code, long lineID, long srgID) throws Exception {
		ProcessRequestDTO request = new ProcessRequestDTO();
		ScanRequestDTO scan = new ScanRequestDTO();
		// The garment's internal ID is looked up by its primary code, so the scan carries both.
		scan.setUniqueItemID(value("select UNIQUEITEM_ID from UNIQUEITEM where PRIMARYID = '" + code + "'"));
		scan.setPrimaryCode(code);
		request.setScanRequest(scan);
		request.setWorkOrderLineID(lineID);
		request.setStockReservationPerGradeID(srgID);
		// Stock type and sequence number come from the line's reservation row. If there are
		// several rows only the first is used, and the stock type is narrowed to int.
		request.setStockType((int) value("select STOCKTYPE from WORKORDERLINERESERVATION where WORKORDERLINE_ID = " + lineID));
		request.setSequenceNumber(value("select SEQUENCENUMBER from WORKORDERLINERESERVATION where WORKORDERLINE_ID = " + lineID));
		// Each scan commits on its own, so the next value() call sees its effect.
		Transaction t = Transaction.begin();
		Main.getBean(IssueGarmentWOFromStockProcessing.class).processForIssueWONonPoolItemFromUniqueStock(request);
		t.end(true);
	}

	@Test
	void aGarmentFromMinimumStockToTheLostCustomer() throws Exception {
		// the minimum stock becomes a request and the request an order of the supplier
		Transaction t = Transaction.begin();
		Main.getBean(PurchaseRequestGenerator.class).generatePurchaseRequests(null, new StockRoom(40), true, false, -1, 0, 0, null, null,
				new Supplier(30), null, 0, null, false, false, false, null, -1, false, false);
		t.end(true);
		assertEquals(3, value("select QUANTITYORDER from PURCHASEREQUEST where STOCKROOM_ID = 40 and PRODUCT_ID = 10 and SIZEDEFINITION_ID = 20"));
		t = Transaction.begin();
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("stockRoom", SelectionCriteria.EQUAL, 40L, 9);
		// The requests of stock room 40 are read back and copied into a list, which is what
		// createPurchaseOrders takes.
		ArrayList<PurchaseRequest> requests = new ArrayList<>(Main.getBean(IPDPurchaseRequest.class).getCollection(sc));
		for (PurchaseRequest request : requests) {
			// Each request's supplier is loaded before the orders are made from the requests.
			Main.getBean(IPDSupplier.class).loadInfo(request.getSupplier());
		}
		Main.getBean(PurchaseRequestGenerator.class).createPurchaseOrders(requests, 2);
		t.end(true);
		// The header and line IDs are looked up by supplier and stock room, then passed to every
		// receipt so that the receipts count against this order line.
		long headerID = value("select PURCHASEORDERHEADER_ID from PURCHASEORDERHEADER where SUPPLIER_ID = 30 and STOCKROOM_ID = 40");
		long lineID = value("select PURCHASEORDERLINE_ID from PURCHASEORDERLINE where PURCHASEORDERHEADER_ID = " + headerID);
		assertEquals(3, value("select QUANTITYORDERED from PURCHASEORDERLINE where PURCHASEORDERLINE_ID = " + lineID));

		// the delivered shirts are checked in by their ID codes
		StockRoomMgr stock = Main.getBean(StockRoomMgr.class);
		// Three receipts of one unit each, all at location 42 with grade 50, reason 9, supplier 30
		// and delivery note DN-1. Together they must give three unique items in status 10 and 3
		// received on the order line.
		for (String code : new String[] { "G1", "G2", "G3" }) {
			stock.receiveItemIntoStockPO(true, false, code, -1, 40, 10, 20, 50, 9, false, -1, new ArrayList<>(Arrays.asList(42L)),
					new ArrayList<>(Arrays.asList(1)), false, null, 30, true, headerID, lineID, false, null, "DN-1");
		}
		assertEquals(3, value("select QUANTITYRECEIVED from PURCHASEORDERLINE where PURCHASEORDERLINE_ID = " + lineID));
		assertEquals(3, value("select count(*) from UNIQUEITEM U join STATUS S on S.STATUS_ID = U.STATUS_ID where S.CODE = '10' and U.PRODUCT_ID = 10"));
		// the garment knows its supplier (the issue loads it)
		assertEquals(30, value("select F.SUPPLIER_ID from UNIQUEITEMFIXEDINFO F join UNIQUEITEM U on U.UNIQUEITEMFIXEDINFO_ID = F.UNIQUEITEMFIXEDINFO_ID where U.PRIMARYID = 'G1'"));
		// The grade line's ID is read back rather than taken as 61, and the issue helper passes it
		// on every scan.
		long srgID = value("select B.STOCKRESERVATIONPERGRADE_ID from STOCKRESERVATIONPERGRADE B where B.STOCKDEFINITIONPERITEM_ID = 60 and B.QUALITYGRADE_ID = 50");
		// All three must be non-pool items at location 42, the location the pick list later has to
		// point to.
		assertEquals(3, value("select count(*) from UNIQUEITEM U join UNIQUEITEMFIXEDINFO F on F.UNIQUEITEMFIXEDINFO_ID = U.UNIQUEITEMFIXEDINFO_ID"
				+ " where F.STOCKROOMLOCATION_ID = 42 and U.POOLITEM = 0"));

		// the wearer's new work order (entered on the work order screen) is reserved on that stock and issued
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement()) {
			// The work order is inserted as the screen would leave it: status 910 (WO status 10),
			// processing stock room 40, unit 1, customer 5 and wearer employment 7. Its one line,
			// 97, is for 2 shirts XL in grade 50.
			s.executeUpdate("insert into WORKORDER (WORKORDER_ID, WORKORDERNUMBER, ORIGIN, DELIVERFROM, STATUS_ID, PROCESSINGSTOCKROOM_ID, BUSINESSUNIT_ID,"
					+ " CUSTOMER_ID, WEAREREMPLOYMENT_LINK_ID, STARTRENTFROM, NEEDEDDATE) values (96, 4711, 1, 2, 910, 40, 1, 5, 7, 1, DATE '2030-01-01')");
			s.executeUpdate("insert into WORKORDERLINE (WORKORDERLINE_ID, WORKORDER_ID, PRODUCT_LINK_ID, SIZEDEFINITION_LINK_ID, FINISHINGMETHOD_ID,"
					+ " REQUESTEDGRADE_ID, REASONCODE_ID, QUANTITYORDERED, QUANTITYCANCELLED, QUANTITYFILLED) values (97, 96, 10, 20, 25, 50, 9, 2, 0, 0)");
		}
		t = Transaction.begin();
		Main.getBean(GarmentService.class).makeReservations(97, 2);
		t.end(true);
		assertEquals(2, value("select NVL(sum(QUANTITY), 0) from WORKORDERLINERESERVATION where WORKORDERLINE_ID = 97 and STOCKRESERVATIONPERGRADE_ID = " + srgID));
		issue("G1", 97, srgID);
		issue("G2", 97, srgID);
		assertEquals(2, value("select count(*) from UNIQUEITEMNONPOOL where WEARERINVENTORY_ID = 8"));
		assertEquals(2, value("select QUANTITYFILLED from WORKORDERLINE where WORKORDERLINE_ID = 97"));
		assertEquals(2, value("select CIRCINVENTORY from WEARERINVENTORY where WEARERINVENTORY_ID = 8"));
		assertEquals(2, value("select count(*) from UNIQUEITEM U join STATUS S on S.STATUS_ID = U.STATUS_ID where S.CODE = '20' and U.CUSTOMER_ID = 5"));

		// G2 is worn out and replaced: a replacement work order for the wearer, reserved on G3 and issued
		obvatia.bl.plant.BusinessUnit bu = new obvatia.bl.plant.BusinessUnit(1, "BU1");
		bu.setPlant(new obvatia.bl.plant.Plant(1));
		// Gives unit 1 a SEQ_WORKORDER range of 500 to 999 before the replacement creates a work
		// order, in the same way the invoice range is set further down.
		Main.getBean(obvatia.bl.plant.PlantMgr.class).createSequenceAndUpdateBU("SEQ_WORKORDER", 500, 999, bu);
		long g2 = value("select UNIQUEITEM_ID from UNIQUEITEM where PRIMARYID = 'G2'");
		// G2 is selected by its ID under product 10. The replacement is for customer 5 with reason
		// 9 and is delivered from stock room 40, like order 96.
		ReplacementRenewal selection = new ReplacementRenewal();
		selection.setProduct(new obvatia.bl.product.Product(10));
		selection.setUniqueIDs(new ArrayList<>(Arrays.asList(g2)));
		DTOWoReplacement replacement = new DTOWoReplacement();
		replacement.setCustomerID(5);
		replacement.setDlgCode("Replacement");
		replacement.setReasonCode(new ReasonCode(9));
		replacement.setRequestedDate(new Date(System.currentTimeMillis()));
		replacement.setSelections(new ArrayList<>(Arrays.asList(selection)));
		replacement.setDeliverFrom(2);
		replacement.setStockroomID(40);
		t = Transaction.begin();
		Main.getBean(ReplacementRenewalProcedure.class).replaceSelections(null, replacement);
		t.end(true);
		// The replacement line is found as the one line of employment 7 outside order 96. If there
		// were a second such line, the query would return only the first.
		long replacementLineID = value("select L.WORKORDERLINE_ID from WORKORDERLINE L join WORKORDER W on W.WORKORDER_ID = L.WORKORDER_ID"
				+ " where W.WEAREREMPLOYMENT_LINK_ID = 7 and W.WORKORDER_ID <> 96");
		// G2 must then point at the replacement line, with one unit reserved on it.
		assertEquals(replacementLineID, value("select REPLACEMENTWORKORDERLINE_ID from UNIQUEITEMNONPOOL where UNIQUEITEM_ID = " + g2));
		assertEquals(1, value("select NVL(sum(QUANTITY), 0) from WORKORDERLINERESERVATION where WORKORDERLINE_ID = " + replacementLineID));
		// its pick list is made and picked completely, then G3 is issued
		long replacementID = value("select WORKORDER_ID from WORKORDERLINE where WORKORDERLINE_ID = " + replacementLineID);
		// The pick list and its line are found through the replacement line, and the location row
		// must point to 42, where G3 lies.
		stock.processWOForPickList(new ArrayList<>(Arrays.asList(replacementID)));
		long pickListLineID = value("select PICKLISTLINE_ID from PICKLISTLINE where WORKORDERLINE_ID = " + replacementLineID);
		long pickListID = value("select PICKLIST_ID from PICKLISTLINE where PICKLISTLINE_ID = " + pickListLineID);
		assertEquals(42, value("select STOCKROOMLOCATION_ID from PICKLISTLINELOCATION where PICKLISTLINE_ID = " + pickListLineID));
		// Completing with the line's ID picks the single reserved unit, and the list must end as
		// STATUS_PICKED. G3 is issued only after that.
		stock.processCompletePicking(pickListID, pickListLineID, 0, false);
		assertEquals(PickListGenerator.STATUS_PICKED, value("select STATUS from PICKLIST where PICKLIST_ID = " + pickListID));
		issue("G3", replacementLineID, srgID);
		assertEquals(1, value("select QUANTITYFILLED from WORKORDERLINE where WORKORDERLINE_ID = " + replacementLineID));
		// the replacement is assigned to the wearer until its delivery note puts it in circulation
		long g3 = value("select UNIQUEITEM_ID from UNIQUEITEM where PRIMARYID = 'G3'");
		// Right after the issue G3 is in status 30; only the delivery note step moves it on.
		assertEquals("30", GarmentData.text(URL, "select S.CODE from UNIQUEITEM U join STATUS S on S.STATUS_ID = U.STATUS_ID where U.UNIQUEITEM_ID = " + g3));
		t = Transaction.begin();
		Main.getBean(ScanProcedures.class).putAssignedInCirculationOnDeliveryNote(g3, new Date(System.currentTimeMillis()));
		t.end(true);
		// nvl2 gives 1 when FIRSTISSUEDATE is set, so the expected text means status 20 with a
		// first issue date recorded.
		assertEquals("20 1", GarmentData.text(URL, "select S.CODE || ' ' || nvl2(F.FIRSTISSUEDATE, 1, 0) from UNIQUEITEM U join STATUS S on S.STATUS_ID = U.STATUS_ID"
				+ " join UNIQUEITEMFIXEDINFO F on F.UNIQUEITEMFIXEDINFO_ID = U.UNIQUEITEMFIXEDINFO_ID where U.UNIQUEITEM_ID = " + g3));

		// the wearer leaves; G1 comes back and returns to stock
		long g1 = value("select UNIQUEITEM_ID from UNIQUEITEM where PRIMARYID = 'G1'");
		t = Transaction.begin();
		ScanProcedures scan = Main.getBean(ScanProcedures.class);
		// initialize(null) is called once, and the same ScanProcedures instance serves both the
		// return and the ragging below.
		scan.initialize(null);
		UniqueItemNonPool item = new UniqueItemNonPool(g1);
		Main.getBean(IPDUniqueItem.class).loadInfo(item);
		Main.getBean(IPDUniqueItemNonPool.class).loadInfo(item, true, true);
		// After loading, the status code is set to 20 on the object passed in, which matches the
		// item's status in the database.
		item.getStatus().setCode("20"); // the screen's item carries its status code
		ReturnToStockUIPO back = new ReturnToStockUIPO();
		back.setUniqueItem(item);
		// A zero entered residual percentage and reason 9 are used for both the return and the
		// ragging.
		back.setEnteredPercentage(new ResidualValueAmtPerc(0));
		back.setReasonCode(new ReasonCode(9));
		scan.returnToStockUniqueItem(back);
		t.end(true);
		// G1 goes back to status 10 and loses its non-pool row, yet circulating inventory stays at
		// 2. In this setup the return alone does not lower it.
		assertEquals("10", GarmentData.text(URL, "select S.CODE from UNIQUEITEM U join STATUS S on S.STATUS_ID = U.STATUS_ID where U.UNIQUEITEM_ID = " + g1));
		assertEquals(0, value("select count(*) from UNIQUEITEMNONPOOL where UNIQUEITEM_ID = " + g1));
		assertEquals(2, value("select CIRCINVENTORY from WEARERINVENTORY where WEARERINVENTORY_ID = 8"));
		// the replaced G2 comes back worn out and is ragged
		t = Transaction.begin();
		UniqueItemNonPool worn = new UniqueItemNonPool(g2);
		Main.getBean(IPDUniqueItem.class).loadInfo(worn);
		Main.getBean(IPDUniqueItemNonPool.class).loadInfo(worn, true, true);
		worn.getStatus().setCode("20");
		ReturnToStockUIPO ragged = new ReturnToStockUIPO();
		ragged.setUniqueItem(worn);
		ragged.setEnteredPercentage(new ResidualValueAmtPerc(0));
		ragged.setReasonCode(new ReasonCode(9));
		// Rag reason 61 (WORN) and three null trailing values are passed. Afterwards the ragged G2
		// must be recorded, and circulating inventory drops from 2 to 1.
		scan.ragUniqueItem(false, false, ragged, new obvatia.bl.scan.RagReason(61), -1, false, Arrays.asList(null, null, null));
		t.end(true);
		assertEquals("61 G2", GarmentData.text(URL, "select RAGREASON_ID || ' ' || PRIMARYID from RAGGEDITEM"));
		assertEquals(1, value("select CIRCINVENTORY from WEARERINVENTORY where WEARERINVENTORY_ID = 8"));

		// G3 is not returned; under the customer's buy-out plan it becomes the wearer's buy-out obligation
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement()) {
			// ALLOWRETURNTOSTOCK is changed on product list 31 only now, after G1's return, so
			// that return ran with the row as first inserted.
			s.executeUpdate("update PRODUCTLISTPERCUSTOMER set ALLOWRETURNTOSTOCK = 4 where PRODUCTLISTPERCUSTOMER_ID = 31");
		}
		t = Transaction.begin();
		// Buy-out records are made for employment 7 under customer 5. Of the three garments, only
		// G3 is still out with the wearer, and exactly one record, for G3, must exist.
		Main.getBean(MBYOProcessing.class).createMBYORecordsPerWempl(new WearerEmployment(7), 5);
		t.end(true);
		assertEquals(1, value("select count(*) from UNIQUEITEMMBYO where UNIQUEITEM_LINK_ID = " + g3 + " and CUSTOMER_ID = 5"));
		assertEquals(1, value("select count(*) from UNIQUEITEMMBYO"));

		// the customer is recorded lost; the garment still out (G3) gets its residual value, the one in stock (G1) none
		SelectionCriteria lost = new SelectionCriteria();
		lost.addEqualCondition("customer", new Customer(5));
		lost.addEqualCondition("action", 1);
		lost.addEqualCondition("contractEndDate", Date.valueOf("2026-12-31"));
		lost.addEqualCondition("lostDate", Date.valueOf("2026-06-30"));
		lost.addEqualCondition("weeksLeft", 0);
		// The contract passed is the one active for customer 5 on the lost date; the only contract
		// inserted is 72, active from 2024.
		lost.addEqualCondition("contractspercust", Main.getBean(IPDContractsPerCustomer.class).getActiveContract(5, Date.valueOf("2026-06-30")));
		lost.addEqualCondition("selectedAnswer", 1);
		Main.getBean(CustomerMgr.class).recordLostCustomer_calcResValAndCreateInvoice(null, lost);
		// Scheme RV gives a fixed 25 percent for the range 0 to 100, and customer 5's replacement
		// price is 40. G3 gets both values, while G1, back in stock, gets no row.
		assertEquals("25 40", GarmentData.text(URL, "select cast(RESIDUALVALUEPERCENTAGE as int) || ' ' || cast(PRICE as int) from RESIDUALVALUELOSTCUSTOMER where UNIQUEITEM_ID = " + g3));
		assertEquals(0, value("select count(*) from RESIDUALVALUELOSTCUSTOMER where UNIQUEITEM_ID = " + g1));
		// the residual values invoiced, the invoice finalized and the garments still out ragged
		obvatia.bl.customer.Country country = new obvatia.bl.customer.Country(1);
		country.setDefaultCurrency(new obvatia.bl.customer.Currency(1));
		// The country with currency 1 is set on the plant object of the running session, not in
		// the database, before the invoice is made.
		AppServer.getCurrentSession().getCurrentBusinessUnit().getPlant().setCountry(country);
		// the unit's invoice number range, as set on the business unit screen
		Main.getBean(obvatia.bl.plant.PlantMgr.class).createSequenceAndUpdateBU("SEQ_INVOICE", 7001, 7999, bu);
		// Each condition is removed before its new value is added, which switches the criteria
		// from action 1 and answer 1 to action 2 and answer 2.
		lost.getAndRemoveCondition("action");
		lost.addEqualCondition("action", 2);
		lost.getAndRemoveCondition("selectedAnswer");
		lost.addEqualCondition("selectedAnswer", 2);
		// The criteria returned by this call replace the local ones and are passed on to the
		// finalizing step.
		lost = Main.getBean(CustomerMgr.class).recordLostCustomer_calcResValAndCreateInvoice(null, lost);
		// The invoice line of type 24 must be 10, which is 25 percent of the replacement price 40.
		assertEquals(10, value("select IL.AMOUNT from INVOICELINE IL join INVOICEHEADER IH on IH.INVOICEHEADER_ID = IL.INVOICEHEADER_ID"
				+ " where IH.CUSTOMER_ID = 5 and IL.INVOICELINETYPE_ID = 24"));
		// Reason 9 and rag reason 60 (LOST) are added for the finalizing step, which must rag G3
		// as the garment still out. G2's earlier row is excluded from the check.
		lost.addEqualCondition("reasonCode", new ReasonCode(9));
		lost.addEqualCondition("ragReason", new obvatia.bl.scan.RagReason(60));
		Main.getBean(CustomerMgr.class).recordLostCust_FinalizeInvAndRagGarments(null, lost);
		assertEquals("60 G3", GarmentData.text(URL, "select RAGREASON_ID || ' ' || PRIMARYID from RAGGEDITEM where PRIMARYID <> 'G2'"));
	}
}
