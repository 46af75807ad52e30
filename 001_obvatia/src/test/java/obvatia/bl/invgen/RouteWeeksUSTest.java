/*
 * Runs a new US customer through two weekly route cycles and then through accounts receivable.
 * routeWeek drives one cycle: process 171 creates the route control, packing notes are generated,
 * marked fully delivered and processed, the direct invoice is made, and the route is marked
 * returned and settled by process 161. The test adds the customer through CustomerMgr and sets up
 * its delivery scheme and product line. After two route weeks it checks the invoices, the
 * statement, a payment applied in two calls, the finance charge, the next statement and the aging
 * buckets. All steps share one database, so each step depends on the rows the earlier steps left.
 */
package obvatia.bl.invgen;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.billing.ARAgingControlDTO;
import obvatia.bl.billing.ARTransaction;
import obvatia.bl.billing.BillingService;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerBillingInfo;
import obvatia.bl.customer.CustomerDeliveryScheme;
import obvatia.bl.customer.CustomerMgr;
import obvatia.bl.customer.Day;
import obvatia.bl.customer.DeliveryDay;
import obvatia.bl.customer.PaymentTerms;
import obvatia.bl.delivery.DTOGeneratePackingNote;
import obvatia.bl.delivery.PackingNoteGenerationRSC;
import obvatia.bl.delivery.Route;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.session.AppServer;
import obvatia.callback.CallbackObject;
import obvatia.util.ABSDateUtils;
import obvatia.util.SelectionCriteria;

/**
 * Two US route weeks of a customer entered through the customer manager: each week p171
 * generates the route control, its packing note is made and processed,
 * its direct invoice is posted at the route's settlement (p161); then statements
 * (p106), a payment applied to both invoices in two goes, finance charges (p105),
 * the next statement and aging. Starts from RouteDayUSTest's data (InvoicingData).
 */
class RouteWeeksUSTest {

	/**
	 * Each test class gets its own database URL, and every helper below opens a fresh connection
	 * to it.
	 */
	private static final String URL = TestServer.dbUrl(RouteWeeksUSTest.class);

	/** The route's two Mondays (driven, so that they can be settled). */
	private static final java.time.LocalDate WEEK1 = java.time.LocalDate.of(2026, 3, 9);
	/**
	 * The second route week is exactly one week after the first, matching the WEEKLY delivery
	 * scheme with frequency 1.
	 */
	private static final java.time.LocalDate WEEK2 = WEEK1.plusWeeks(1);

	/**
	 * Converts to java.sql.Date because getABSDayOfWeek and applyCash take that type.
	 */
	private static java.sql.Date date(java.time.LocalDate d) {
		return java.sql.Date.valueOf(d);
	}

	/**
	 * Runs the statements in order on one connection. If a statement fails, the exception stops
	 * the rest.
	 */
	private static void sql(String... sqls) throws Exception {
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement()) {
			for (String q : sqls) {
				s.executeUpdate(q);
			}
		}
	}

	/**
	 * Returns the first column of the first row, or null when there is no row. Callers that pass
	 * the result to Long.parseLong then get a NumberFormatException instead of a silent zero.
	 */
	private static String text(String sql) throws Exception {
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement(); ResultSet rs = s.executeQuery(sql)) {
			return rs.next() ? rs.getString(1) : null;
		}
	}

	/**
	 * The order matters: base invoicing data first, then the settings, processes and route rows
	 * that depend on it, and the session only after the server cache is updated.
	 */
	@BeforeAll
	static void start() throws Exception {
		TestServer.start(RouteWeeksUSTest.class);
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement()) {
			InvoicingData.insertCustomerWithProductLine(s);
		}
		// The ABS weekday number of the first Monday serves as both DAY_ID and DAYNUMBER, so
		// Day(monday), DeliveryDay(monday) and the standard delivery amount all point to this one
		// DAY row.
		long monday = ABSDateUtils.getABSDayOfWeek(date(WEEK1));
		// Route control 900 is the week before the first Monday. Its statuses (return 2,
		// settlement 3) are the values routeWeek later sets and expects for the new weeks.
		sql("create sequence SEQ_CONSIGNMENT_BU1 start with 5001",
				"insert into TURNOVERGROUP (TURNOVERGROUP_ID, CODE) values (1, 'LINEN')",
				"update INVOICELINETYPE set TURNOVERGROUP_ID = 1 where INVOICELINETYPE_ID = 2",
				"insert into ARTRANSACTIONTYPE (ARTRANSACTIONTYPE_ID, CODE, DEBITCREDIT, TYPENUMBER) values (1, 'INV', 'D', 1)",
				"insert into ARTRANSACTIONTYPE (ARTRANSACTIONTYPE_ID, CODE, DEBITCREDIT, TYPENUMBER) values (2, 'PAY', 'C', 1)",
				"insert into ARTRANSACTIONTYPE (ARTRANSACTIONTYPE_ID, CODE, DEBITCREDIT, TYPENUMBER) values (3, 'FIN', 'D', 2)",
				"insert into ARTRANSACTIONTYPE (ARTRANSACTIONTYPE_ID, CODE, DEBITCREDIT, TYPENUMBER) values (4, 'DADJ', 'D', 4)",
				"insert into ARTRANSACTIONTYPE (ARTRANSACTIONTYPE_ID, CODE, DEBITCREDIT, TYPENUMBER) values (5, 'CADJ', 'C', 4)",
				"insert into STATUS (STATUS_ID, CODE, STATUSTYPE) values (920, '20', 'PN')",
				"insert into STATUS (STATUS_ID, CODE, STATUSTYPE) values (930, '30', 'PN')",
				"insert into SYSTEMSETTING (SYSTEMSETTING_ID, PLANT_ID, NAME, VALUE) values (901, 1, 'AUTOGENERATEROUTECONTROL', '5')",
				"insert into SYSTEMSETTING (SYSTEMSETTING_ID, PLANT_ID, NAME, VALUE) values (902, 1, 'SETTLEMENTACTIVE', 'true')",
				"insert into SYSTEMSETTING (SYSTEMSETTING_ID, PLANT_ID, NAME, VALUE) values (903, 1, 'FINANCECHARGEPERCENTAGE', '18.0')",
				"insert into SYSTEMSETTING (SYSTEMSETTING_ID, PLANT_ID, NAME, VALUE) values (904, 1, 'FINANCECHARGEMINIMUM', '1.0')",
				"insert into SYSTEMSETTING (SYSTEMSETTING_ID, PLANT_ID, NAME, VALUE) values (905, 1, 'ARAGINGMETHOD', '1')",
				"insert into INVOICEFREQUENCY (INVOICEFREQUENCY_ID, INVOICEFREQUENCYNUMBER, MONTHLY) values (3, 3, 'Y')",
				"insert into PLANTINVOICEFREQUENCY (PLANTINVOICEFREQUENCY_ID, PLANT_ID, INVOICEFREQUENCY_ID, USAGE_) values (1, 1, 3, 2)",
				"insert into PROCESS (PROCESS_ID, DESCRIPTION) values (161, 'Automatic settlement'), (171, 'Generate route controls'), (105, 'Finance charges'),"
						+ " (106, 'Print and export statements'), (114, 'Generate statements')",
				"insert into PLANTPROCESS (PLANTPROCESS_ID, ACTIVE, PLANT_ID, PROCESS_ID, STATUS, FREQUENCY, SYSTEMUSER_ID) values (20, 'Y', 1, 161, 0, 60, 1)",
				"insert into PLANTPROCESS (PLANTPROCESS_ID, ACTIVE, PLANT_ID, PROCESS_ID, STATUS, FREQUENCY, SYSTEMUSER_ID) values (21, 'Y', 1, 171, 0, 1440, 1)",
				"insert into PLANTPROCESS (PLANTPROCESS_ID, ACTIVE, PLANT_ID, PROCESS_ID, STATUS, FREQUENCY, SYSTEMUSER_ID) values (22, 'Y', 1, 106, 0, 1440, 1)",
				"insert into PLANTPROCESS (PLANTPROCESS_ID, ACTIVE, PLANT_ID, PROCESS_ID, STATUS, FREQUENCY, SYSTEMUSER_ID) values (23, 'Y', 1, 105, 0, 1440, 1)",
				"insert into PLANTPROCESS (PLANTPROCESS_ID, ACTIVE, PLANT_ID, PROCESS_ID, STATUS, FREQUENCY, SYSTEMUSER_ID) values (24, 'Y', 1, 114, 0, 1440, 1)",
				"insert into TRANSPORTARTICLE (TRANSPORTARTICLE_ID, CODE, DEFAULTVALUE) values (3, 'CART', 'Y')",
				// US invoices go to the customer's visit address
				"insert into SYSTEMSETTING (SYSTEMSETTING_ID, PLANT_ID, NAME, VALUE) values (906, 1, 'USBILLTOADDRESS', '1')",
				// its delivery days say which deliveries are billed
				"insert into SYSTEMSETTING (SYSTEMSETTING_ID, PLANT_ID, NAME, VALUE) values (907, 1, 'DELIVERYDAYS_US', 'true')",
				"insert into ADDRESS (ADDRESS_ID, STREET, HOUSENR, CITY, ZIPCODE) values (851, 'Elm St', 7, 'Springfield', '12345')",
				"insert into DELIVERYSCHEME (DELIVERYSCHEME_ID, CODE, FREQUENCY, OFFSETWEEK) values (1, 'WEEKLY', 1, 0)",
				"insert into DAY (DAY_ID, DAYNUMBER) values (" + monday + ", " + monday + ")",
				"insert into ROUTE (ROUTE_ID, CODE, DESCRIPTION, ROUTENUMBER, PLANT_ID) values (2, 'R2', 'South', 12, 1)",
				// the route's last week, settled
				"insert into ROUTECONTROL (ROUTECONTROL_ID, ROUTE_ID, PLANT_ID, DRIVINGDATE, ORIGINALDRIVINGDATE, RETURNSTATUS, SETTLEMENTSTATUS, PACKINGSTATUS,"
						+ " INVOICESGENSTATUS) values (900, 2, 1, date '" + WEEK1.minusWeeks(1) + "', date '" + WEEK1.minusWeeks(1) + "', 2, 3, 4, 3)");
		// Runs only after every SYSTEMSETTING and PLANTPROCESS row above exists, so whatever it
		// loads includes them.
		AppServer.getInstance().updateServerCacheAndProcess();
		// The session is opened after the server update. routeWeek reads its current business
		// unit.
		InvoicingData.startSession();
	}

	@AfterAll
	static void stop() {
		// Ends the session before the server goes down.
		AppServer.endNestedSession();
		TestServer.stop();
	}

	/** A route week: p171, the packing note packed in full, the direct invoice, the route back and settled. */
	private static long routeWeek(String date) throws Exception {
		// Runs plant process 21 (process 171). It must create a route control for route 2 on the
		// given date, or the lookup below parses null and fails.
		TestServer.runPlantProcess(21);
		long rc = Long.parseLong(text("select ROUTECONTROL_ID from ROUTECONTROL where ROUTE_ID = 2 and DRIVINGDATE = date '" + date + "'"));
		DTOGeneratePackingNote dto = new DTOGeneratePackingNote();
		// The list is wrapped in an ArrayList so the DTO holds a modifiable list.
		dto.setRouteControls(new ArrayList<>(List.of(new RouteControl(rc))));
		dto.setProcessingBusinessUnit(AppServer.getCurrentSession().getCurrentBusinessUnit());
		Main.getBean(PackingNoteGenerationRSC.class).generatePackingNotes(new CallbackObject("pn"), dto);
		// Sets every line's delivered amount to its to-be-delivered amount, so invoicing sees a
		// fully delivered route. With the standard delivery of 10 pieces, each week delivers 10.
		sql("update PACKINGNOTELINE set DELIVEREDAMOUNT = TOBEDELIVEREDAMOUNT where PACKINGNOTE_ID in (select PACKINGNOTE_ID from PACKINGNOTE where ROUTECONTROL_ID = " + rc + ")");
		// the route control's delivery notes processed
		for (String pn : text("select listagg(PACKINGNOTE_ID, ',') from PACKINGNOTE where ROUTECONTROL_ID = " + rc).split(",")) {
			// Each packing note is processed in its own transaction, committed by end(true) before
			// the next one starts.
			obvatia.dal.Transaction t = obvatia.dal.Transaction.begin();
			Main.getBean(obvatia.bl.delivery.PackingNoteProcessor.class).process(Long.parseLong(pn), new obvatia.bl.plant.Plant(1), false, false);
			t.end(true);
		}
		// Invoices only this route control, so each week gets its own invoice header, which the
		// test finds later by ROUTECONTROL_ID.
		Main.getBean(InvoiceGeneratorDirectUS.class).doGenerate(List.of(new RouteControl(rc)), new InvoiceParametersForDirectDTO());
		// Return status 2 is what the settled route control 900 carries. The settlement run needs
		// the route to count as back.
		sql("update ROUTECONTROL set RETURNSTATUS = 2 where ROUTECONTROL_ID = " + rc);
		TestServer.runPlantProcess(20);
		// Settlement status 3 proves process 161 settled this route control, as it had for the
		// previous week.
		assertEquals("3", text("select SETTLEMENTSTATUS from ROUTECONTROL where ROUTECONTROL_ID = " + rc));
		return rc;
	}

	@Test
	void newCustomersTwoRouteWeeksAreBilledPaidChargedAndAged() throws Exception {
		// All customer data is entered through the manager, so its own defaults (department,
		// distribution point, standard delivery) are created as they would be for a new customer.
		CustomerMgr mgr = Main.getBean(CustomerMgr.class);
		Customer customer = new Customer();
		customer.setNumber(801);
		customer.setName("Steak House");
		customer.setCurrency(new Currency(1));
		customer.setMarketSegment(new obvatia.bl.customer.MarketSegment(4));
		customer.setDefaultBU(new BusinessUnit(1));
		customer.setDefaultInvoiceBU(new BusinessUnit(1));
		customer.setDateActive(java.sql.Date.valueOf("2026-01-01"));
		customer.setVisitAddress(new obvatia.bl.customer.Address(851));
		customer.setLinenDeliveryDays(new ArrayList<>());
		CustomerBillingInfo billing = new CustomerBillingInfo();
		billing.setPaymentTerms(new PaymentTerms(61));
		customer.setCustomerBillingInfo(billing);
		// The returned id is the CUSTOMER_ID used by every query below, including
		// BILLTOCUSTOMER_LINK_ID of the payment and statements.
		long id = mgr.addCustomer(null, customer, null, null, null, null, null, null, null, null, 0, null, false);
		// weekly on Mondays, stop 1 of route 2
		long monday = ABSDateUtils.getABSDayOfWeek(date(WEEK1));
		// Scheme 1 is the WEEKLY delivery scheme (frequency 1, offset 0) inserted in start.
		CustomerDeliveryScheme cds = new CustomerDeliveryScheme(1);
		cds.setDay(new Day(monday));
		cds.setActive(true);
		RouteStop stop = new RouteStop();
		stop.setRoute(new Route(2));
		stop.setReturnRoute(new Route(2));
		stop.setStopNumber(1);
		stop.setDbFlag('I');
		// Route 2 is both the delivery and the return route, stop 1. The modifiable list is
		// wrapped the same way as in routeWeek.
		cds.setAllRoutes(new ArrayList<>(List.of(stop)));
		DeliveryDay dd = new DeliveryDay(monday);
		// The delivery day carries delivery type B. With DELIVERYDAYS_US set, these days decide
		// which deliveries are billed.
		dd.setDeliveryType('B');
		mgr.storeCustomerDeliverySchemes(id, 1, new ArrayList<>(List.of(cds)), new ArrayList<>(List.of(dd)), java.sql.Date.valueOf("2026-01-01").getTime());
		// the program dates a new stop from the day it is entered: the customer is taken as entered on its active date
		sql("update ROUTESTOP set DATEACTIVE = date '2026-01-01' where CUSTOMER_ID = " + id);
		// the product line with its wash price and 10 a Monday on the default distribution point (the product list screen)
		long dp = Long.parseLong(text("select D.DISTRIBUTIONPOINT_ID from DISTRIBUTIONPOINT D join DEPARTMENT P on P.DEPARTMENT_ID = D.DEPARTMENT_ID where P.CUSTOMER_ID = " + id));
		// The distribution point and standard delivery are found through the customer's
		// department. The manager calls above created them, since the test inserts neither.
		long sd = Long.parseLong(text("select STANDARDDELIVERY_ID from STANDARDDELIVERY where DISTRIBUTIONPOINT_ID = " + dp));
		// Wash price 2 and 10 pieces each Monday give 10 × 2 = 20 per route week, the amount
		// asserted after both weeks.
		sql("insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID,"
				+ " DATEACTIVE, BILLINGMETHOD, PRODUCTACTIVE, LOGENABLED) values (821, " + id + ", 11, 12, 13, date '2026-01-01', 1, 'Y', 'Y')",
				"insert into CUSTOMERWASHPRICE (CUSTOMERWASHPRICE_ID, PRODUCTLISTPERCUSTOMER_ID, PRICE, STARTDATE) values (822, 821, 2, date '2026-01-01')",
				"insert into PRODUCTLISTPERDISTRIBPOINT (PRODUCTLISTPERDISTRIBPOINT_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID)"
						+ " values (874, " + dp + ", 11, 12, 13)",
				"insert into STANDARDDELIVERYLINE (STANDARDDELIVERYLINE_ID, STANDARDDELIVERY_ID, PRODUCTLISTPERDISTRIBPOINT_ID) values (876, " + sd + ", 874)",
				"insert into STANDARDDELIVERYAMOUNT (STANDARDDELIVERYAMOUNT_ID, STANDARDDELIVERYLINE_ID, DAY_ID, AMOUNT) values (878, 876, " + monday + ", 10)",
				// monthly statements (the billing screen)
				"update CUSTOMER set STATEMENTFREQUENCY_ID = 3 where CUSTOMER_ID = " + id);

		// The weeks run in order, each calling process 171 again for its own date.
		long rc1 = routeWeek(WEEK1.toString());
		long rc2 = routeWeek(WEEK2.toString());
		// Matches the debit AR transaction of the invoice made for a given route control. One
		// debit per route week is expected, since text reads only the first row.
		String debits = "select AR.ARTRANSACTION_ID from ARTRANSACTION AR join INVOICEHEADER IH on IH.INVOICEHEADER_ID = AR.INVOICEHEADER_ID where AR.DEBITCREDIT = 'D' and IH.ROUTECONTROL_ID = ";
		long d1 = Long.parseLong(text(debits + rc1));
		long d2 = Long.parseLong(text(debits + rc2));
		// Both weeks are invoiced at 20.0 (10 pieces × 2).
		assertEquals("20.0 20.0", text("select A.AMOUNT || ' ' || B.AMOUNT from ARTRANSACTION A, ARTRANSACTION B where A.ARTRANSACTION_ID = " + d1
				+ " and B.ARTRANSACTION_ID = " + d2));

		// the monthly statement (p106): the two invoices
		TestServer.runPlantProcess(22);
		// The statement header (document type 2) asks for 20 + 20 = 40, the two open invoices.
		assertEquals("40.0", text("select PAYTHISAMOUNT from INVOICEHEADER where DOCUMENTTYPE = 2 and BILLTOCUSTOMER_LINK_ID = " + id));

		// a payment of 30: 10 on each invoice, then 10 more on the first
		sql("insert into ARTRANSACTION (ARTRANSACTION_ID, BILLTOCUSTOMER_LINK_ID, ARTRANSACTIONTYPE_ID, DEBITCREDIT, AMOUNT, CURRENCY_ID, ARTRANSACTIONDATE, ISOPEN_YN,"
				+ " BUSINESSUNIT_ID) values (8802, " + id + ", 2, 'C', 30, 1, date '" + WEEK2.plusWeeks(2) + "', 'Y', 1)",
				"update ARTRANSACTION set APPLIEDAMOUNT = 10 where ARTRANSACTION_ID in (" + d1 + ", " + d2 + ")");
		// The amount applied to each debit is set in APPLIEDAMOUNT before each applyCash call,
		// both from payment 8802.
		BillingService bs = Main.getBean(BillingService.class);
		// First go, two weeks after the second Monday: 10 on each invoice, leaving 20 of the 30
		// payment.
		bs.applyCash(new ArrayList<>(List.of(new ARTransaction(d1), new ARTransaction(d2))), 8802, 0, false, date(WEEK2.plusWeeks(2)), (byte) 1);
		sql("update ARTRANSACTION set APPLIEDAMOUNT = 10 where ARTRANSACTION_ID = " + d1);
		// Second go, a week later: 10 more on the first invoice. This makes it 20 of 20 and uses
		// the payment's full 30.
		bs.applyCash(new ArrayList<>(List.of(new ARTransaction(d1))), 8802, 0, false, date(WEEK2.plusWeeks(3)), (byte) 1);
		// the first invoice and the payment are settled in full and closed, the second stays open
		assertEquals("20.0 N 10.0 Y N", text("select A.TOTALAPPLIEDAMOUNT || ' ' || A.ISOPEN_YN || ' ' || B.TOTALAPPLIEDAMOUNT || ' ' || B.ISOPEN_YN || ' ' || P.ISOPEN_YN"
				+ " from ARTRANSACTION A, ARTRANSACTION B, ARTRANSACTION P where A.ARTRANSACTION_ID = " + d1 + " and B.ARTRANSACTION_ID = " + d2 + " and P.ARTRANSACTION_ID = 8802"));

		// finance charges (p105) on the 10 still open
		TestServer.runPlantProcess(23);
		// Overdue is the 10 still open on the second invoice. The charge of 1.0 equals the
		// FINANCECHARGEMINIMUM setting.
		assertEquals("1.0 10.0", text("select AMOUNT || ' ' || OVERDUEAMOUNT from FINANCECHARGE where CUSTOMER_ID = " + id));

		// the next statement lists only the second invoice, with the finance charge
		TestServer.runPlantProcess(22);
		// The new statement is found by its pay amount, 11 = 10 open on the second invoice + the
		// 1.0 finance charge. Its line carries the second invoice's open 10.
		assertEquals(d2 + " 10.0", text("select L.ARTRANSACTION_ID || ' ' || L.AMOUNT from STATEMENTLINE L join INVOICEHEADER H on H.INVOICEHEADER_ID = L.STATEMENTHEADER_ID"
				+ " where H.PAYTHISAMOUNT = 11"));
		// Exactly one line: the closed first invoice is no longer listed.
		assertEquals("1", text("select count(*) from STATEMENTLINE L join INVOICEHEADER H on H.INVOICEHEADER_ID = L.STATEMENTHEADER_ID where H.PAYTHISAMOUNT = 11"));

		// aged: the 10 open, over 120 days past its due date
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("customer", SelectionCriteria.EQUAL, id, 9);
		// The aging is read for this one customer through the condition above.
		ARAgingControlDTO aging = bs.getFinancialAggingInformation(sc);
		// All of the open 10 falls in the over-120-days bucket.
		assertEquals(10.0, aging.getAmount120());
		// The other four buckets sum to zero, so nothing of the 10 is counted twice.
		assertEquals(0.0, aging.getAmountCurrent() + aging.getAmount30() + aging.getAmount60() + aging.getAmount90());
	}
}
