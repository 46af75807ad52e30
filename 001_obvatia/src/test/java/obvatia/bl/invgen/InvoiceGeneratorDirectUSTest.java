package obvatia.bl.invgen;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.time.LocalDate;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.billing.BillingMgr;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.session.AppServer;
import obvatia.dal.Transaction;
import obvatia.dal.billing.IPDInvoiceHeader;

/**
 * The direct (route based) invoice generation of a route control invoices the customer of
 * its one stop: a header in status 2 linked to the route control and the stop, numbered from the
 * business unit's consignment sequence, with the wash line of the delivery of its product line (billed
 * by method 4 on its billing day only: charged on Monday's invoice, billed 0 on Wednesday's and
 * added to the next Monday's, once) and
 * the rent line of its wearer, the line of the sales note delivered with it (marked invoiced) and
 * the prep charge of the garment issued to the wearer (the issue invoiced, its exchange and special
 * size charges refused without their modules) and the lease of the wearer's leased garments of the
 * status quo (the lease row invoiced); the route control is then complete and not invoiced twice,
 * and the next week's invoice charges neither the issue nor the lease again. A route control
 * with an invoice of another business unit is not invoiced.
 */
class InvoiceGeneratorDirectUSTest {

	private static final String URL = TestServer.dbUrl(InvoiceGeneratorDirectUSTest.class);

	@BeforeAll
	static void start() throws Exception {
		TestServer.start(InvoiceGeneratorDirectUSTest.class);
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement()) {
			InvoicingData.insertCustomerWithProductLine(s);
			s.executeUpdate("insert into ROUTE (ROUTE_ID, CODE, DESCRIPTION, ROUTENUMBER, PLANT_ID) values (1, 'R1', 'North', 11, 1)");
			s.executeUpdate("insert into ROUTECONTROL (ROUTECONTROL_ID, ROUTE_ID, PLANT_ID, DRIVINGDATE, ORIGINALDRIVINGDATE, PACKINGSTATUS, INVOICESGENSTATUS)"
					+ " values (1000, 1, 1, date '2026-03-02', date '2026-03-02', 4, 0)");
			s.executeUpdate("insert into ROUTESTOP (ROUTESTOP_ID, ROUTE_ID, CUSTOMER_ID, DATEACTIVE, SORTSEQUENCE, STOPNUMBER) values (31, 1, 701, date '2026-01-01', 1, 1)");
			s.executeUpdate("insert into STOP (STOP_ID, ROUTECONTROL_ID, ROUTESTOP_ID, CUSTOMER_ID, STOPNUMBER, STATUS) values (32, 1000, 31, 701, 1, 0)");
			InvoicingData.insertDeliveryNote(s, 41, "2026-03-02", 1000, 32);
			s.executeUpdate("update PACKINGNOTE set SALESNOTE_ID = 51 where PACKINGNOTE_ID = 41");
			s.executeUpdate("create sequence SEQ_CONSIGNMENT_BU1 start with 5001");
			// rent per wearer (specification 3): wearer Ann Lee with 3 garments of the product rented at 4.25
			s.executeUpdate("insert into INVOICELINETYPE (INVOICELINETYPE_ID, DESCRIPTION, TYPE, INCLUDEINMINIMUMCALC) values (1, 'Rent', 1, 'N')");
			s.executeUpdate("update CUSTOMER set GARMENTRENTSPECIFICATION = 3 where CUSTOMER_ID = 701");
			// a sales note delivered with the stop's delivery note: 2 sold at 7.50
			s.executeUpdate("insert into INVOICELINETYPE (INVOICELINETYPE_ID, DESCRIPTION, TYPE, INCLUDEINMINIMUMCALC) values (5, 'Sales', 5, 'N')");
			s.executeUpdate("insert into WORKORDER (WORKORDER_ID, CUSTOMER_ID, ORIGIN, WORKORDERNUMBER, BUSINESSUNIT_ID, DISTRIBUTIONPOINT_ID, COMPLETIONDATE)"
					+ " values (51, 701, 6, 9001, 1, 82, date '2026-03-02')");
			s.executeUpdate("insert into WORKORDERLINE (WORKORDERLINE_ID, WORKORDER_ID, PRODUCT_LINK_ID, SIZEDEFINITION_LINK_ID, FINISHINGMETHOD_ID, QUANTITYFILLED, SALESPRICE)"
					+ " values (52, 51, 11, 12, 13, 2, 7.5)");
			s.executeUpdate("insert into WEARER (WEARER_ID, CUSTOMER_ID, FULLNAME, WEARERNUMBER, DATEACTIVE) values (91, 701, 'Ann Lee', 5, date '2026-01-01')");
			s.executeUpdate("insert into WEAREREMPLOYMENT (WEAREREMPLOYMENT_ID, WEARER_ID, DISTRIBUTIONPOINT_ID, SEQUENCENUMBER, ACTUALPRICE_ID) values (92, 91, 82, 1, 93)");
			s.executeUpdate("insert into WEAREREMPPRICE (WEAREREMPPRICE_ID, PRICE, STARTDATE, WEAREREMPLOYMENT_ID) values (93, 4.25, date '2026-01-01', 92)");
			s.executeUpdate("insert into WEARERINVENTORY (WEARERINVENTORY_ID, WEAREREMPLOYMENT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID,"
					+ " MAXINVENTORY, CIRCINVENTORY, DATEACTIVE) values (94, 92, 11, 12, 13, 3, 3, date '2026-01-01')");
			// a garment issued to the wearer, its prep charge 2.00 for the reason code
			s.executeUpdate("insert into INVOICELINETYPE (INVOICELINETYPE_ID, DESCRIPTION, TYPE, INCLUDEINMINIMUMCALC) values (12, 'Emblem', 12, 'N')");
			s.executeUpdate("update CUSTOMER set DATEACTIVE = date '2026-01-01' where CUSTOMER_ID = 701");
			s.executeUpdate("insert into REASONCODE (REASONCODE_ID, CODE, ALLOWPREPCHARGES) values (71, 'NEW', 'Y')");
			s.executeUpdate("insert into CUSTOMERPREPCHARGE (CUSTOMERPREPCHARGE_ID, CUSTOMER_ID, REASONCODE_ID, PRICE, STARTDATE) values (98, 701, 71, 2, date '2026-01-01')");
			s.executeUpdate("insert into ISSUEHISTORY (ISSUEHISTORY_ID, CUSTOMER_LINK_ID, DISTRIBUTIONPOINT_LINK_ID, REASONCODE_ID, PRODUCT_LINK_ID, SIZEDEFINITION_LINK_ID,"
					+ " WEAREREMPLOYMENT_LINK_ID, QUANTITY, ASSIGNDATE, ISSUESTATUS, INVOICEBUSINESSUNIT_ID, PROCESSBUSINESSUNIT_ID)"
					+ " values (97, 701, 82, 71, 11, 12, 92, 1, date '2026-03-01', 0, 1, 1)");
			// 3 shirts leased to the wearer at 1.20 in the status quo of the week before (lease product line billed on Mondays)
			s.executeUpdate("insert into INVOICELINETYPE (INVOICELINETYPE_ID, DESCRIPTION, TYPE, INCLUDEINMINIMUMCALC) values (22, 'Lease', 22, 'N')");
			s.executeUpdate("insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE, ACTIVE) values (14, 'SHIRT', 2, 'Y')");
			s.executeUpdate("insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID,"
					+ " DATEACTIVE, BILLINGMETHOD, PRODUCTACTIVE) values (24, 701, 14, 12, 13, date '2026-01-01', 5, 'Y')");
			s.executeUpdate("insert into DAY (DAY_ID, DAYNUMBER) values (1, 1)");
			s.executeUpdate("insert into PRODUCTDELIVERYDAY (PRODUCTDELIVERYDAY_ID, DAY_ID, PRODUCTLISTPERCUSTOMER_ID) values (25, 1, 24)");
			// the washed product line billed by method 4 on its billing day only, Monday; a delivery on Wednesday is billed 0
			s.executeUpdate("insert into SYSTEMSETTING (SYSTEMSETTING_ID, PLANT_ID, NAME, VALUE) values (9401, 1, 'BM4BILLONBDAYONLY', '1')");
			s.executeUpdate("insert into SYSTEMSETTING (SYSTEMSETTING_ID, PLANT_ID, NAME, VALUE) values (9402, 1, 'SOILTICKETEXPORTFOLDER', '"
					+ java.nio.file.Files.createTempDirectory("soiltickets").toString().replace('\\', '/') + "')");
			s.executeUpdate("update PRODUCTLISTPERCUSTOMER set BILLINGMETHOD = 4 where PRODUCTLISTPERCUSTOMER_ID = 21");
			s.executeUpdate("insert into PRODUCTDELIVERYDAY (PRODUCTDELIVERYDAY_ID, DAY_ID, PRODUCTLISTPERCUSTOMER_ID) values (26, 1, 21)");
			s.executeUpdate("insert into ROUTECONTROL (ROUTECONTROL_ID, ROUTE_ID, PLANT_ID, DRIVINGDATE, ORIGINALDRIVINGDATE, PACKINGSTATUS, INVOICESGENSTATUS)"
					+ " values (1002, 1, 1, date '2026-03-04', date '2026-03-04', 4, 0)");
			s.executeUpdate("insert into STOP (STOP_ID, ROUTECONTROL_ID, ROUTESTOP_ID, CUSTOMER_ID, STOPNUMBER, STATUS) values (34, 1002, 31, 701, 1, 0)");
			InvoicingData.insertDeliveryNote(s, 43, "2026-03-04", 1002, 34);
			s.executeUpdate("insert into STATUSQUOHEADER (STATUSQUOHEADER_ID, SQTYPE, INVOICEBUSINESSUNIT_ID, PROCESSBUSINESSUNIT_ID, STATUSQUODATE, WEEK, YEAR_)"
					+ " values (95, 1, 1, 1, date '2026-03-01', 9, 2026)");
			s.executeUpdate("insert into SQLEASE (SQLEASE_ID, WEAREREMPLOYMENT_ID, PRODUCT_ID, SIZEDEFINITION_ID, QUANTITY, PRICE, STATUSQUOHEADER_ID)"
					+ " values (96, 92, 14, 12, 3, 1.2, 95)");
			// the route control of the next week
			s.executeUpdate("insert into ROUTECONTROL (ROUTECONTROL_ID, ROUTE_ID, PLANT_ID, DRIVINGDATE, ORIGINALDRIVINGDATE, PACKINGSTATUS, INVOICESGENSTATUS)"
					+ " values (1001, 1, 1, date '2026-03-09', date '2026-03-09', 4, 0)");
			s.executeUpdate("insert into STOP (STOP_ID, ROUTECONTROL_ID, ROUTESTOP_ID, CUSTOMER_ID, STOPNUMBER, STATUS) values (33, 1001, 31, 701, 1, 0)");
			// the billing day after that, which bills only its own delivery
			s.executeUpdate("insert into ROUTECONTROL (ROUTECONTROL_ID, ROUTE_ID, PLANT_ID, DRIVINGDATE, ORIGINALDRIVINGDATE, PACKINGSTATUS, INVOICESGENSTATUS)"
					+ " values (1003, 1, 1, date '2026-03-16', date '2026-03-16', 4, 0)");
			s.executeUpdate("insert into STOP (STOP_ID, ROUTECONTROL_ID, ROUTESTOP_ID, CUSTOMER_ID, STOPNUMBER, STATUS) values (35, 1003, 31, 701, 1, 0)");
			InvoicingData.insertDeliveryNote(s, 45, "2026-03-16", 1003, 35);
			// with that delivery the driver replaced 1 lost towel and left 2 automatic replacements; the customer's towel replacement price 9.00
			s.executeUpdate("update PACKINGNOTELINE set REPLACEMENTQTY = 1, AUTOREPLACEMENTQTY = 2 where PACKINGNOTELINE_ID = 46");
			s.executeUpdate("insert into INVOICELINETYPE (INVOICELINETYPE_ID, DESCRIPTION, TYPE, INCLUDEINMINIMUMCALC) values (7, 'Replacement', 7, 'N')");
			s.executeUpdate("insert into INVOICELINETYPE (INVOICELINETYPE_ID, DESCRIPTION, TYPE, INCLUDEINMINIMUMCALC) values (8, 'Auto replacement', 8, 'N')");
			s.executeUpdate("insert into CUSTOMERREPLACEMENTPRICE (CUSTOMERREPLACEMENTPRICE_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, PRICE, STARTDATE)"
					+ " values (27, 701, 11, 12, 9, date '2026-01-01')");
			// the customer's garments insured per product (price type 1) from that day on: the towels at 0.75 of its general price list
			s.executeUpdate("insert into INVOICELINETYPE (INVOICELINETYPE_ID, DESCRIPTION, TYPE, INCLUDEINMINIMUMCALC) values (11, 'Insurance', 11, 'N')");
			s.executeUpdate("update CUSTOMER set GARMENTINSURANCE = 1, INSURANCEPRICETYPE = 1 where CUSTOMER_ID = 701");
			s.executeUpdate("insert into GENERALPRICELIST (GENERALPRICELIST_ID, CODE) values (28, 'GEN')");
			s.executeUpdate("insert into PRICELISTPERCUSTOMER (PRICELISTPERCUSTOMER_ID, CUSTOMER_ID, GENERALPRICELIST_ID, PRICETYPE, PRIORITY) values (29, 701, 28, 9, 1)");
			s.executeUpdate("insert into GENERALINSURANCEPRICE (GENERALINSURANCEPRICE_ID, GENERALPRICELIST_ID, PRODUCT_ID, PRICE, STARTDATE) values (30, 28, 11, 0.75, date '2026-03-16')");
			// the washed product line is soil counted; a miscellaneous charge of the customer: an extra delivery of 12.50
			s.executeUpdate("update PRODUCTLISTPERCUSTOMER set SOILCOUNTMETHOD = 1 where PRODUCTLISTPERCUSTOMER_ID = 21");
			s.executeUpdate("insert into INVOICELINETYPE (INVOICELINETYPE_ID, DESCRIPTION, TYPE, INCLUDEINMINIMUMCALC) values (15, 'Miscellaneous', 15, 'N')");
			s.executeUpdate("insert into MISCELLANEOUSCHARGE (MISCELLANEOUSCHARGE_ID, CUSTOMER_LINK_ID, INVOICEBUSINESSUNIT_ID, CHARGESTATUS, CREATIONDATE, DESCRIPTION,"
					+ " QUANTITY, PRICE, AMOUNT) values (61, 701, 1, 0, date '2026-03-01', 'Extra delivery', 1, 12.5, 12.5)");
			// route 2 of a driver carrying a mobile device, driven on the next working day with no stop
			s.executeUpdate("insert into MOBILEDEVICE (MOBILEDEVICE_ID, CODE, ROUTEASSISTANT) values (71, 'RA1', 'Y')");
			s.executeUpdate("insert into EMPLOYEE (EMPLOYEE_ID, EMPLOYEENUMBER, NAME, DRIVER, MOBILEDEVICE_ID) values (72, 7, 'Driver', 'Y', 71)");
			s.executeUpdate("insert into ROUTE (ROUTE_ID, CODE, DESCRIPTION, ROUTENUMBER, PLANT_ID, DRIVER_ID) values (2, 'R2', 'South', 12, 1, 72)");
			LocalDate day = LocalDate.now();
			while (day.getDayOfWeek().getValue() > 5) {
				day = day.plusDays(1);
			}
			s.executeUpdate("insert into ROUTECONTROL (ROUTECONTROL_ID, ROUTE_ID, PLANT_ID, DRIVINGDATE, ORIGINALDRIVINGDATE, PACKINGSTATUS, INVOICESGENSTATUS)"
					+ " values (1004, 2, 1, date '" + day + "', date '" + day + "', 4, 0)");
		}
		AppServer.getInstance().buildSystemSettingsList();
		InvoicingData.startSession();
	}

	@AfterAll
	static void stop() {
		AppServer.endNestedSession();
		TestServer.stop();
	}

	@Test
	void routeControlStopGetsInvoiceWithWashLine() throws Exception {
		InvoiceParametersForDirectDTO withSoilTickets = new InvoiceParametersForDirectDTO();
		withSoilTickets.setSoiltickets(true);
		withSoilTickets.setExportsoilticket(true);
		Main.getBean(InvoiceGeneratorDirectUS.class).doGenerate(List.of(new RouteControl(1000)), withSoilTickets);

		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement()) {
			try (ResultSet rs = s.executeQuery("select IH.CUSTOMER_ID, IH.STOP_ID, S.CODE, IL.BILLEDQTY, IL.AMOUNT, IH.INVOICENUMBER from INVOICEHEADER IH"
					+ " join STATUS S on S.STATUS_ID = IH.STATUS_ID join INVOICELINE IL on IL.INVOICEHEADER_ID = IH.INVOICEHEADER_ID"
					+ " where IH.ROUTECONTROL_ID = 1000 and IL.INVOICELINETYPE_ID = 2")) {
				rs.next();
				assertEquals(701, rs.getLong(1));
				assertEquals(32, rs.getLong(2));
				assertEquals("2", rs.getString(3));
				assertEquals(10, rs.getDouble(4));
				assertEquals(15.0, rs.getDouble(5));
				// numbered from the consignment sequence of the business unit
				assertEquals(5001, rs.getLong(6));
			}
			try (ResultSet rs = s.executeQuery("select IL.DESCRIPTION, IL.PRICE, IL.AMOUNT, IL.BILLEDQTY from INVOICELINE IL where IL.INVOICELINETYPE_ID = 1")) {
				// one line for the wearer's employment at its price
				rs.next();
				assertEquals("Ann Lee", rs.getString(1));
				assertEquals(4.25, rs.getDouble(3));
				assertEquals(1, rs.getDouble(4));
			}
			try (ResultSet rs = s.executeQuery("select IL.BILLEDQTY, IL.AMOUNT, WOL.INVOICED from INVOICELINE IL, WORKORDERLINE WOL"
					+ " where IL.INVOICELINETYPE_ID = 5 and IL.INVOICELINESUBTYPE = 17 and WOL.WORKORDERLINE_ID = 52")) {
				// the sales note's line, marked invoiced
				rs.next();
				assertEquals(2, rs.getDouble(1));
				assertEquals(15.0, rs.getDouble(2));
				assertEquals("Y", rs.getString(3));
			}
			try (ResultSet rs = s.executeQuery("select count(*) from INVOICELINE where INVOICELINETYPE_ID = 5")) {
				// the product line does not allow sales: its delivery is washed, not sold
				rs.next();
				assertEquals(1, rs.getInt(1));
			}
			try (ResultSet rs = s.executeQuery("select IL.AMOUNT, IH.INVOICEHEADER_ID, IH.PREPCHARGE, IH.INVOICEHEADER_ID - IL.INVOICEHEADER_ID"
					+ " from INVOICELINE IL, ISSUEHISTORY IH where IL.INVOICELINETYPE_ID = 12 and IH.ISSUEHISTORY_ID = 97")) {
				// the prep charge of the garment issued, the issue invoiced with it
				rs.next();
				assertEquals(2.0, rs.getDouble(1));
				assertEquals(2.0, rs.getDouble(3));
				assertEquals(0, rs.getLong(4));
			}
			try (ResultSet rs = s.executeQuery("select IH.EXCHANGECHARGESTATUS, IH.SPECIALSIZECHARGESTATUS, IH.AMOUNT from ISSUEHISTORY IH where IH.ISSUEHISTORY_ID = 97")) {
				// without the exchange and special size charge modules neither charges it: each marks it so (6) in its own column
				rs.next();
				assertEquals(6, rs.getInt(1));
				assertEquals(6, rs.getInt(2));
				assertEquals(2.0, rs.getDouble(3));
			}
			try (ResultSet rs = s.executeQuery("select IL.BILLEDQTY, IL.AMOUNT, IL.INVOICELINESUBTYPE, SL.INVOICEHEADER_ID - IL.INVOICEHEADER_ID from INVOICELINE IL, SQLEASE SL"
					+ " where IL.INVOICELINETYPE_ID = 22 and SL.SQLEASE_ID = 96")) {
				// the wearer's leased shirts, the lease row charged by the invoice
				rs.next();
				assertEquals(3, rs.getDouble(1));
				assertEquals(3.6, rs.getDouble(2), 0.001);
				assertEquals(1, rs.getInt(3));
				assertEquals(0, rs.getLong(4));
			}
			try (ResultSet rs = s.executeQuery("select INVOICESGENSTATUS from ROUTECONTROL where ROUTECONTROL_ID = 1000")) {
				rs.next();
				assertEquals(3, rs.getInt(1));
			}
			// a route control with its invoices generated is not invoiced again
			Main.getBean(InvoiceGeneratorDirectUS.class).doGenerate(List.of(new RouteControl(1000)), new InvoiceParametersForDirectDTO());
			try (ResultSet rs = s.executeQuery("select count(*), max(TOTALAMOUNTEXCLVAT) from INVOICEHEADER")) {
				rs.next();
				assertEquals(1, rs.getInt(1));
				assertEquals(52.35, rs.getDouble(2), 0.001);
			}
			// the route's settlement sums its invoices: the customer pays cash on delivery, so its invoice is the route's COD pre-billed amount
			Transaction t = Transaction.begin();
			Main.getBean(IPDInvoiceHeader.class).updateRCPrebillAndPayThisAmount(1000L);
			t.end(true);
			try (ResultSet rs = s.executeQuery("select TOTALCODPREBILLED, TOTALCHARGEPREBILLED from ROUTECONTROL where ROUTECONTROL_ID = 1000")) {
				rs.next();
				assertEquals(52.35, rs.getDouble(1), 0.001);
				assertEquals(0, rs.getDouble(2));
			}
			try (ResultSet rs = s.executeQuery("select ST.SOILTICKETNUMBER, ST.STOP_ID, (select count(*) from SOILTICKETLINE STL where STL.SOILTICKET_ID = ST.SOILTICKET_ID"
					+ " and STL.PRODUCT_ID = 11), (select count(*) from SOILTICKET) from SOILTICKET ST")) {
				// the stop's soil ticket: numbered from SEQ_SOILTICKET, of the stop, with the line of the soil counted product
				rs.next();
				assertEquals(1, rs.getLong(1));
				assertEquals(32, rs.getLong(2));
				assertEquals(1, rs.getInt(3));
				assertEquals(1, rs.getInt(4));
			}
			try (ResultSet rs = s.executeQuery("select count(*) from SOILTICKET where EXPORTDATE = current_date")) {
				// exported to the folder of SOILTICKETEXPORTFOLDER, the ticket's export date set
				rs.next();
				assertEquals(1, rs.getInt(1));
			}
			// off its billing day the method 4 line bills nothing of the delivery and is not charged
			Main.getBean(InvoiceGeneratorDirectUS.class).doGenerate(List.of(new RouteControl(1002)), new InvoiceParametersForDirectDTO());
			try (ResultSet rs = s.executeQuery("select IL.BILLEDQTY, IL.EXTEND from INVOICELINE IL join INVOICEHEADER IH on IH.INVOICEHEADER_ID = IL.INVOICEHEADER_ID"
					+ " where IH.ROUTECONTROL_ID = 1002 and IL.INVOICELINETYPE_ID = 2")) {
				rs.next();
				assertEquals(0, rs.getDouble(1));
				assertEquals("N", rs.getString(2));
			}
			// the next week's invoice charges neither the lease nor the issue again
			Main.getBean(InvoiceGeneratorDirectUS.class).doGenerate(List.of(new RouteControl(1001)), new InvoiceParametersForDirectDTO());
			try (ResultSet rs = s.executeQuery("select count(distinct IH.INVOICEHEADER_ID), count(case when IL.INVOICELINETYPE_ID in (12, 22) then 1 end)"
					+ " from INVOICEHEADER IH join INVOICELINE IL on IL.INVOICEHEADER_ID = IH.INVOICEHEADER_ID")) {
				rs.next();
				assertEquals(3, rs.getInt(1));
				assertEquals(2, rs.getInt(2));
			}
			try (ResultSet rs = s.executeQuery("select count(*), max(IL.AMOUNT), max(IH.ROUTECONTROL_ID), max(MC.INVOICEHEADER_ID - IH.INVOICEHEADER_ID)"
					+ " from INVOICELINE IL join INVOICEHEADER IH on IH.INVOICEHEADER_ID = IL.INVOICEHEADER_ID, MISCELLANEOUSCHARGE MC"
					+ " where IL.INVOICELINETYPE_ID = 15 and MC.MISCELLANEOUSCHARGE_ID = 61")) {
				// the extra delivery on the first invoice only, the charge marked invoiced with it
				rs.next();
				assertEquals(1, rs.getInt(1));
				assertEquals(12.5, rs.getDouble(2));
				assertEquals(1000, rs.getLong(3));
				assertEquals(0, rs.getLong(4));
			}
			// the next billing day bills what was delivered on Wednesday, and the billing day after only its own delivery
			Main.getBean(InvoiceGeneratorDirectUS.class).doGenerate(List.of(new RouteControl(1003)), new InvoiceParametersForDirectDTO());
			try (ResultSet rs = s.executeQuery("select IH.ROUTECONTROL_ID, count(*), sum(IL.BILLEDQTY), sum(IL.AMOUNT) from INVOICELINE IL"
					+ " join INVOICEHEADER IH on IH.INVOICEHEADER_ID = IL.INVOICEHEADER_ID where IH.ROUTECONTROL_ID in (1001, 1003) and IL.INVOICELINETYPE_ID = 2"
					+ " group by IH.ROUTECONTROL_ID order by 1")) {
				// one wash line (no empty COG line beside it) billing Wednesday's 10 at 1.50
				rs.next();
				assertEquals(1, rs.getInt(2));
				assertEquals(10, rs.getDouble(3));
				assertEquals(15.0, rs.getDouble(4));
				rs.next();
				assertEquals(10, rs.getDouble(3));
			}
			try (ResultSet rs = s.executeQuery("select IL.INVOICELINETYPE_ID, IL.INVOICELINESUBTYPE, IL.PRICE, IL.BILLEDQTY, IL.AMOUNT from INVOICELINE IL"
					+ " join INVOICEHEADER IH on IH.INVOICEHEADER_ID = IL.INVOICEHEADER_ID where IL.INVOICELINETYPE_ID in (7, 8) order by 1")) {
				// that delivery's lost towel replaced (subtype 1) and its 2 automatic replacements, only on its own invoice, at the replacement price
				rs.next();
				assertEquals(7, rs.getLong(1));
				assertEquals(1, rs.getLong(2));
				assertEquals(9.0, rs.getDouble(5));
				rs.next();
				assertEquals(8, rs.getLong(1));
				assertEquals(2, rs.getDouble(4));
				assertEquals(18.0, rs.getDouble(5));
				assertEquals(false, rs.next());
			}
			try (ResultSet rs = s.executeQuery("select IH.ROUTECONTROL_ID, IL.PRICE, IL.BILLEDQTY, IL.AMOUNT from INVOICELINE IL"
					+ " join INVOICEHEADER IH on IH.INVOICEHEADER_ID = IL.INVOICEHEADER_ID where IL.INVOICELINETYPE_ID = 11")) {
				// the wearer's 3 towels insured at their general price, once it holds (before it, no price: no line)
				rs.next();
				assertEquals(1003, rs.getLong(1));
				assertEquals(0.75, rs.getDouble(2));
				assertEquals(3, rs.getDouble(3));
				assertEquals(2.25, rs.getDouble(4), 0.001);
				assertEquals(false, rs.next());
			}
		}
	}

	/**
	 * A route control that already has an invoice of another business unit is not invoiced when
	 * invoices are asked for: it keeps its status and gets no invoice of this business unit.
	 */
	@Test
	void routeControlInvoicedByAnotherBusinessUnitIsNotInvoiced() throws Exception {
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement()) {
			s.executeUpdate("insert into ROUTECONTROL (ROUTECONTROL_ID, ROUTE_ID, PLANT_ID, DRIVINGDATE, ORIGINALDRIVINGDATE, PACKINGSTATUS, INVOICESGENSTATUS)"
					+ " values (1005, 1, 1, date '2026-03-23', date '2026-03-23', 4, 0)");
			s.executeUpdate("insert into STOP (STOP_ID, ROUTECONTROL_ID, ROUTESTOP_ID, CUSTOMER_ID, STOPNUMBER, STATUS) values (36, 1005, 31, 701, 1, 0)");
			InvoicingData.insertDeliveryNote(s, 47, "2026-03-23", 1005, 36);
			s.executeUpdate("insert into INVOICEHEADER (INVOICEHEADER_ID, INVOICENUMBER, CUSTOMER_ID, INVOICEDATE, INVOICEBUSINESSUNIT_ID, ROUTECONTROL_ID, DOCUMENTTYPE)"
					+ " values (9001, 9001, 701, date '2026-03-23', 2, 1005, 1)");
			Main.getBean(BillingMgr.class).generateRCInvoices(null, 1, List.of(new RouteControl(1005)), true, false, false, false, null);
			try (ResultSet rs = s.executeQuery("select count(*), (select INVOICESGENSTATUS from ROUTECONTROL where ROUTECONTROL_ID = 1005) from INVOICEHEADER"
					+ " where ROUTECONTROL_ID = 1005 and INVOICEBUSINESSUNIT_ID = 1")) {
				rs.next();
				assertEquals(0, rs.getInt(1));
				assertEquals(0, rs.getInt(2));
			}
			s.executeUpdate("delete from INVOICEHEADER where INVOICEHEADER_ID = 9001");
		}
	}

	/**
	 * A route control of the coming working days with its invoices generated, whose driver carries
	 * a mobile device, is marked for transfer to the device (pocket PC status 1); its put-up status stays.
	 */
	@Test
	void invoicedRouteControlIsMarkedForTransferToDriversDevice() throws Exception {
		InvoiceGeneratorDirectUS generator = Main.getBean(InvoiceGeneratorDirectUS.class);
		RouteControl routeControl = new RouteControl(1004);
		generator.doGenerate(List.of(routeControl), new InvoiceParametersForDirectDTO());
		generator.markReadyForPDA(routeControl);
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement();
				ResultSet rs = s.executeQuery("select INVOICESGENSTATUS, POCKETPCSTATUS, PACKINGSTATUS from ROUTECONTROL where ROUTECONTROL_ID = 1004")) {
			rs.next();
			assertEquals(3, rs.getInt(1));
			assertEquals(1, rs.getInt(2));
			assertEquals(4, rs.getInt(3));
		}
	}
}
