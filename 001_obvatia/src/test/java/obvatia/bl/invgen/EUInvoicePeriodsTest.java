package obvatia.bl.invgen;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.billing.BillingService;
import obvatia.bl.billing.CreditInvoiceService;
import obvatia.bl.billing.InvoiceFinalization;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.customer.Country;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerMgr;
import obvatia.bl.customer.PriceUpdates;
import obvatia.bl.delivery.DTOGeneratePackingNote;
import obvatia.bl.delivery.PackingNoteGenerationRSC;
import obvatia.bl.delivery.PackingNoteProcessor;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.callback.CallbackObject;
import obvatia.dto.invgen.InvoiceParametersForPeriodicalInvoiceDTO;
import obvatia.util.ProxyCallbackProgressListener;

/**
 * Two invoice periods chained: an EU customer
 * (department, wearer, towels washed and shirts rented per week) gets its status quo (p1), its
 * packing notes generated and processed, the invoice of last month through the invoice job (p75),
 * exported as CSV; a price update from this month; this month's status quo, delivery and invoice
 * at the new prices (the invoice job run again invoices nothing twice); a credit of the first
 * invoice's wash line; the correction invoice of a cut-off date moved into next month; and the
 * last invoice, of next month, with nothing left to invoice.
 */
class EUInvoicePeriodsTest {

	private static final String URL = TestServer.dbUrl(EUInvoicePeriodsTest.class);
	/**
	 * The first day of the month before the current one. Every date of the test derives from it,
	 * so the test runs on any day.
	 */
	private static final LocalDate LAST_MONTH = LocalDate.now().withDayOfMonth(1).minusMonths(1);

	@BeforeAll
	static void start() throws Exception {
		TestServer.start(EUInvoicePeriodsTest.class);
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement()) {
			// the customer (EUR), its department and rack, its towels washed at 1.50
			InvoicingData.insertCustomerWithProductLine(s);
			// Every currency becomes EUR, the currency of country 1 below.
			s.executeUpdate("update CURRENCY set CODE = 'EUR'");
			s.executeUpdate("insert into COUNTRY (COUNTRY_ID, CODE, CURRENCY_ID, DESCRIPTION) values (1, 'NL', 1, 'Netherlands')");
			s.executeUpdate("update PLANT set COUNTRY_ID = 1");
			s.executeUpdate("insert into PRODUCT_DESC (PRODUCT_ID, LANGUAGE_ID, DESCRIPTION) values (11, 1, 'Towel'), (16, 1, 'Shirt'), (17, 1, 'Apron')");
			// One monthly frequency, set on both the customer and its business unit.
			s.executeUpdate("insert into INVOICEFREQUENCY (INVOICEFREQUENCY_ID, INVOICEFREQUENCYNUMBER, MONTHLY, WEEKLY) values (71, 1, 'Y', 'N')");
			s.executeUpdate("update CUSTOMER set INVOICEFREQUENCY_ID = 71, DATEACTIVE = date '2026-01-01', VISITADDRESS_ID = 51, LANGUAGE_ID = 1 where CUSTOMER_ID = 701");
			s.executeUpdate("update BUSINESSUNIT set INVOICEFREQUENCY_ID = 71 where BUSINESSUNIT_ID = 1");
			s.executeUpdate("insert into INVOICELINETYPE (INVOICELINETYPE_ID, DESCRIPTION, TYPE, INCLUDEINMINIMUMCALC) values (1, 'Rent', 1, 'N')");
			// shirts rented per week out of the status quo at 2.00, a cook with 3 of them
			s.executeUpdate("insert into PRODUCTGROUP (PRODUCTGROUP_ID, CODE, ACTIVITY_ID) values (5, 'PG', 3)");
			s.executeUpdate("insert into CUSTOMERACTIVITIES (CUSTOMERACTIVITIES_ID, CUSTOMER_ID, ACTIVITY_ID, PROCESSBUSINESSUNIT_ID, INVOICEBUSINESSUNIT_ID)"
					+ " values (6, 701, 3, 1, 1)");
			s.executeUpdate("insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE, ACTIVE, PRODUCTGROUP_ID) values (16, 'SHIRT', 2, 'Y', 5)");
			s.executeUpdate("insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID,"
					+ " DATEACTIVE, DATEINACTIVE, BILLINGMETHOD, INVENTORYBILLINGTYPE, PRODUCTACTIVE, LOGENABLED)"
					+ " values (26, 701, 16, 12, 13, date '2026-01-01', date '2999-12-31', 3, 1, 'Y', 'Y')");
			// Rent is 2.00 per shirt. After the 10% update it is 2.20, and 3 shirts give the 6.60
			// rent line.
			s.executeUpdate("insert into CUSTOMERRENTPRICE (CUSTOMERRENTPRICE_ID, PRODUCTLISTPERCUSTOMER_ID, PRICE, STARTDATE) values (27, 26, 2, date '2026-01-01')");
			s.executeUpdate("insert into STATUS (STATUS_ID, CODE, STATUSTYPE) values (920, '20', 'UI')");
			s.executeUpdate("insert into WEARER (WEARER_ID, CUSTOMER_ID, DATEACTIVE, FULLNAME, WEARERNUMBER) values (91, 701, date '2026-01-01', 'Cook', 1)");
			s.executeUpdate("insert into WEAREREMPLOYMENT (WEAREREMPLOYMENT_ID, WEARER_ID, DISTRIBUTIONPOINT_ID, SEQUENCENUMBER) values (92, 91, 82, 1)");
			// Of at most 4 shirts the cook has 3 in circulation, the 3 the status quo sums.
			s.executeUpdate("insert into WEARERINVENTORY (WEARERINVENTORY_ID, WEAREREMPLOYMENT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID,"
					+ " MAXINVENTORY, CIRCINVENTORY, DATEACTIVE) values (93, 92, 16, 12, 13, 4, 3, date '2026-01-01')");
			// the customer's own wash and rent price lists
			s.executeUpdate("insert into PRICELISTPERCUSTOMER (PRICELISTPERCUSTOMER_ID, CUSTOMER_ID, PRICETYPE, PRIORITY, DATEACTIVE) values"
					+ " (28, 701, 1, 1, date '2026-01-01'), (29, 701, 2, 1, date '2026-01-01')");
			// The sequence starts at 7001, the number set on the header before the CSV export.
			s.executeUpdate("create sequence SEQ_INVOICE_BU1 start with 7001");
			// 10 towels to the rack every delivery day of route 11
			s.executeUpdate("insert into STATUS (STATUS_ID, CODE, STATUSTYPE) values (921, '20', 'PN'), (930, '30', 'PN'), (940, '40', 'PN')");
			s.executeUpdate("insert into PRODUCTLISTPERDISTRIBPOINT (PRODUCTLISTPERDISTRIBPOINT_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID)"
					+ " values (74, 82, 11, 12, 13)");
			s.executeUpdate("insert into STANDARDDELIVERY (STANDARDDELIVERY_ID, DISTRIBUTIONPOINT_ID, SEQUENCENUMBER) values (75, 82, 1)");
			s.executeUpdate("insert into STANDARDDELIVERYLINE (STANDARDDELIVERYLINE_ID, STANDARDDELIVERY_ID, PRODUCTLISTPERDISTRIBPOINT_ID, PRODUCTLISTPERCUSTOMER_ID)"
					+ " values (76, 75, 74, 21)");
			// The same 10 is set on every day id from 1 to 7, so whatever weekday a route control
			// falls on delivers 10 towels.
			for (int day = 1; day <= 7; day++) {
				s.executeUpdate("insert into STANDARDDELIVERYAMOUNT (STANDARDDELIVERYAMOUNT_ID, STANDARDDELIVERYLINE_ID, DAY_ID, AMOUNT) values (" + (770 + day) + ", 76, "
						+ day + ", 10)");
			}
			// and 5 aprons, washed at 0.80
			s.executeUpdate("insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE, ACTIVE) values (17, 'APRON', 1, 'Y')");
			s.executeUpdate("insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID,"
					+ " DATEACTIVE, BILLINGMETHOD, PRODUCTACTIVE, LOGENABLED) values (31, 701, 17, 12, 13, date '2026-01-01', 1, 'Y', 'Y')");
			s.executeUpdate("insert into CUSTOMERWASHPRICE (CUSTOMERWASHPRICE_ID, PRODUCTLISTPERCUSTOMER_ID, PRICE, STARTDATE) values (32, 31, 0.8, date '2026-01-01')");
			s.executeUpdate("insert into PRODUCTLISTPERDISTRIBPOINT (PRODUCTLISTPERDISTRIBPOINT_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID)"
					+ " values (78, 82, 17, 12, 13)");
			s.executeUpdate("insert into STANDARDDELIVERYLINE (STANDARDDELIVERYLINE_ID, STANDARDDELIVERY_ID, PRODUCTLISTPERDISTRIBPOINT_ID, PRODUCTLISTPERCUSTOMER_ID)"
					+ " values (79, 75, 78, 31)");
			// Likewise, 5 aprons are set on every day.
			for (int day = 1; day <= 7; day++) {
				s.executeUpdate("insert into STANDARDDELIVERYAMOUNT (STANDARDDELIVERYAMOUNT_ID, STANDARDDELIVERYLINE_ID, DAY_ID, AMOUNT) values (" + (790 + day) + ", 79, "
						+ day + ", 5)");
			}
			s.executeUpdate("insert into ROUTE (ROUTE_ID, CODE, DESCRIPTION, ROUTENUMBER, PLANT_ID) values (1, 'R1', 'North', 11, 1)");
			s.executeUpdate("insert into ROUTESTOP (ROUTESTOP_ID, ROUTE_ID, CUSTOMER_ID, STOPNUMBER, SORTSEQUENCE, DATEACTIVE) values (77, 1, 701, 3, 1, date '2020-01-01')");
			// the routes of the 10th of last month and of this month, and of the 5th of next month
			for (int i = 0; i < 3; i++) {
				// i = 0 and i = 1 give the 10th of last month and of this month (the first plus 9
				// days). i = 2 gives the 5th of next month. The ids are 100, 101 and 102.
				LocalDate day = i < 2 ? LAST_MONTH.plusMonths(i).plusDays(9) : LAST_MONTH.plusMonths(2).plusDays(4);
				s.executeUpdate("insert into ROUTECONTROL (ROUTECONTROL_ID, ROUTE_ID, PLANT_ID, DRIVINGDATE, ORIGINALDRIVINGDATE, INVOICESGENSTATUS, PACKINGSTATUS)"
						+ " values (" + (100 + i) + ", 1, 1, date '" + day + "', date '" + day + "', 1, 1)");
			}
			// the status quo process and the invoice job of the month (p75)
			s.executeUpdate("insert into PROCESS (PROCESS_ID, DESCRIPTION) values (1, 'Status quo'), (75, 'Invoice jobs')");
			// runPlantProcess(10) runs the status quo (process 1), and runPlantProcess(11) runs
			// the invoice job (process 75).
			s.executeUpdate("insert into PLANTPROCESS (PLANTPROCESS_ID, ACTIVE, PLANT_ID, PROCESS_ID, STATUS, FREQUENCY, SYSTEMUSER_ID) values"
					+ " (10, 'Y', 1, 1, 0, 1440, 1), (11, 'Y', 1, 75, 0, 1440, 1)");
			s.executeUpdate("insert into INVOICEJOB (INVOICEJOB_ID, BUSINESSUNIT_ID, CODE, INVOICETYPE) values (1, 1, 'MONTH', 1)");
			s.executeUpdate("insert into INVOICEJOBBUSINESSUNIT (INVOICEJOBBUSINESSUNIT_ID, INVOICEJOB_ID, BUSINESSUNIT_ID) values (2, 1, 1)");
			// The schedule is due today, so the first run of process 75 picks it up.
			s.executeUpdate("insert into INVOICEJOBSCHEDULE (INVOICEJOBSCHEDULE_ID, INVOICEJOB_ID, TYPERUN, SCHEDULEDATE, STATUS) values (3, 1, 0, current_date, 0)");
		}
		// The settings list is rebuilt after the rows are in place, so it reflects them.
		AppServer.getInstance().buildSystemSettingsList();
		InvoicingData.startSession();
		// the plant of the user's session is in the Netherlands (EUR)
		AppServer.getCurrentSession().getCurrentBusinessUnit().getPlant().setCountry(new Country(1));
	}

	@AfterAll
	static void stop() {
		AppServer.endNestedSession();
		TestServer.stop();
	}

	/**
	 * Returns -1 when the query returns no row. An aggregate over no rows still returns one row,
	 * whose NULL reads as 0.
	 */
	private static double number(String sql) throws Exception {
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement(); ResultSet rs = s.executeQuery(sql)) {
			return rs.next() ? rs.getDouble(1) : -1;
		}
	}

	/**
	 * Returns null when the query returns no row.
	 */
	private static String text(String sql) throws Exception {
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement(); ResultSet rs = s.executeQuery(sql)) {
			return rs.next() ? rs.getString(1) : null;
		}
	}

	/** Generates the packing note of the route control and processes it. */
	private static long deliver(long routeControlID) throws Exception {
		DTOGeneratePackingNote dto = new DTOGeneratePackingNote();
		dto.setRouteControls(new ArrayList<>(List.of(new RouteControl(routeControlID))));
		dto.setProcessingBusinessUnit(AppServer.getCurrentSession().getCurrentBusinessUnit());
		// The widest range of packing department codes, so no note is left out by department.
		dto.setMinPackingDepartmentCode(" ");
		dto.setMaxPackingDepartmentCode("ZZZZZZ");
		Main.getBean(PackingNoteGenerationRSC.class).generatePackingNotes(new CallbackObject("pn" + routeControlID), dto);
		// This reads -1 if no packing note was generated for the route control.
		long note = (long) number("select PACKINGNOTE_ID from PACKINGNOTE where ROUTECONTROL_ID = " + routeControlID);
		// the packer's count: all 10 delivered
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement()) {
			// Every line is delivered in full before processing, so the invoiced quantities equal
			// the standard delivery.
			s.executeUpdate("update PACKINGNOTELINE set DELIVEREDAMOUNT = TOBEDELIVEREDAMOUNT where PACKINGNOTE_ID = " + note);
		}
		Main.getBean(PackingNoteProcessor.class).process(note, new Plant(1), false, false);
		return note;
	}

	@Test
	void twoPeriodsInvoicedCreditedAndCorrected() throws Exception {
		// period 1: the status quo of the week, the delivery of last month
		TestServer.runPlantProcess(10);
		// The 3 shirts the cook has in circulation.
		assertEquals(3, number("select sum(TOTALCIRCINV) from SQITEMINCIRCULATION"));
		long note1 = deliver(100);
		assertEquals(930, number("select STATUS_ID from PACKINGNOTE where PACKINGNOTE_ID = " + note1));
		// the invoice job invoices last month: the 10 towels and 5 aprons washed
		TestServer.runPlantProcess(11);
		// Wash lines (type 2): 10 towels x 1.50 + 5 aprons x 0.80 = 15.00 + 4.00 = 19.00.
		assertEquals(19.0, number("select sum(AMOUNT) from INVOICELINE where INVOICELINETYPE_ID = 2"));
		// This is the only header so far.
		long invoice1 = (long) number("select INVOICEHEADER_ID from INVOICEHEADER");
		Main.getBean(InvoiceFinalization.class).finalizeInvoices(null, new ArrayList<>(List.of(invoice1)), -1, -1, -1, -1, null, true, true);
		// its lines exported as CSV
		InvoiceHeader ih1 = new InvoiceHeader(invoice1);
		// The number the sequence started at; the CSV lines carry it.
		ih1.setInvoiceNumber(7001);
		Main.getBean(BillingService.class).prepareCSVExport(ih1, 77, 2, 30);
		// The export's third line is the towel: 10 x 1.50 = 15.00.
		assertEquals("7001;2;TOWEL;Towel;10.0;1.50;15.00", text("select LINETEXT from CSVEXPORTLINE where CSVEXPORTSESSIONNO = 77 and LINENO = 3"));

		// the customer's wash and rent prices up 10% from the first of this month
		for (int listType = 1; listType <= 2; listType++) {
			// Both list types of customer 701 are raised by 10% from the first of this month: 1.50
			// to 1.65, 0.80 to 0.88 and 2.00 to 2.20.
			Main.getBean(PriceUpdates.class).updatePrices(new ProxyCallbackProgressListener(), 0, -1, 1, false, listType,
					true, null, null, true, null, null,
					true, null, null, true, null, null, false, 701, 701,
					true, true, true, true, true, true, true, true, true,
					null, null, null, null, null, null, null, null, null, null, 0, 0, 0, 0, null, null, null, null, null, null,
					false, false, true, 10, false, 0, false, 0, Date.valueOf(LAST_MONTH.plusMonths(1)),
					false, false, false, true,
					true, 0, 0);
		}

		// period 2: the status quo again, the delivery of this month
		TestServer.runPlantProcess(10);
		deliver(101);
		// the invoice job run again for last month invoices nothing twice
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement()) {
			// A new schedule is due, because the one from start() has already run.
			s.executeUpdate("insert into INVOICEJOBSCHEDULE (INVOICEJOBSCHEDULE_ID, INVOICEJOB_ID, TYPERUN, SCHEDULEDATE, STATUS) values (4, 1, 0, current_date, 0)");
		}
		TestServer.runPlantProcess(11);
		// There is still one header: the repeat run for last month invoices nothing twice.
		assertEquals(1, number("select count(*) from INVOICEHEADER"));
		// this month at the new prices: 10 towels washed at 1.65, 5 aprons at 0.88, 3 shirts a week at 2.20
		InvoiceParametersForPeriodicalInvoiceDTO dto = new InvoiceParametersForPeriodicalInvoiceDTO();
		dto.setMinCustomerNo(700);
		dto.setMaxCustomerNo(799);
		dto.setFromDate(Date.valueOf(LAST_MONTH.plusMonths(1)));
		// The last day of this month, which is the first of next month minus one day.
		dto.setToDate(Date.valueOf(LAST_MONTH.plusMonths(2).minusDays(1)));
		Main.getBean(CustomerMgr.class).generatePeriodicalInvoice(dto);
		long invoice2 = (long) number("select max(INVOICEHEADER_ID) from INVOICEHEADER");
		// 10 x 1.65 + 5 x 0.88 = 16.50 + 4.40 = 20.90.
		assertEquals(20.9, number("select sum(AMOUNT) from INVOICELINE where INVOICELINETYPE_ID = 2 and INVOICEHEADER_ID = " + invoice2), 0.001);
		assertEquals(6.6, number("select sum(AMOUNT) from INVOICELINE where INVOICELINETYPE_ID = 1 and INVOICEHEADER_ID = " + invoice2), 0.001);
		// The description of product 16 in language 1, the customer's language.
		assertEquals("Shirt", text("select DESCRIPTION from INVOICELINE where INVOICELINETYPE_ID = 1 and INVOICEHEADER_ID = " + invoice2));

		// the towel line of the first invoice credited
		InvoiceHeader orig = (InvoiceHeader) Main.getBean(BillingService.class).getInvoiceHeader(invoice1);
		// Only the towel lines stay, so the credit covers 10 x 1.50 = 15.00, booked as -15.00.
		orig.getInvoiceLines().removeIf(l -> !"TOWEL".equals(((InvoiceLine) l).getCode()));
		long credit = Main.getBean(CreditInvoiceService.class).addManualCreditInvoiceHeader(orig, false, true, new ArrayList<>(List.of("credit", "")), true, null);
		assertEquals(-15.0, number("select sum(AMOUNT) from INVOICELINE where INVOICEHEADER_ID = " + credit), 0.001);
		// a delivery early next month; the customer, invoiced up to the end of this month, moves its cut-off date to the 15th of
		// next month: the correction invoice invoices the 1st to the 15th, the towels and aprons at the new prices
		deliver(102);
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement()) {
			// The cut-off is the last day of this month, where the second invoice ended.
			s.executeUpdate("update CUSTOMERACTIVITIES set CUTOFFDATE = date '" + LAST_MONTH.plusMonths(2).minusDays(1) + "' where CUSTOMER_ID = 701");
		}
		Customer customer = new Customer(701);
		customer.setNumber(701);
		// The new cut-off is the 15th of next month, its first plus 14 days.
		customer.setNewCutOffDate(Date.valueOf(LAST_MONTH.plusMonths(2).plusDays(14)));
		Main.getBean(CustomerMgr.class).createCorrectionInvoice(customer);
		long correction = (long) number("select max(INVOICEHEADER_ID) from INVOICEHEADER");
		// LocalDate prints as YYYY-MM-DD, matching to_char. The delivery of the 5th at the new
		// prices sums to 16.50 + 4.40 = 20.9.
		assertEquals(LAST_MONTH.plusMonths(2) + " " + LAST_MONTH.plusMonths(2).plusDays(14) + " 20.9", text("select to_char(STARTDATE, 'YYYY-MM-DD') || ' ' || to_char(ENDDATE, 'YYYY-MM-DD') || ' ' || sum(AMOUNT)"
				+ " from INVOICEHEADER IH join INVOICELINE IL on IL.INVOICEHEADER_ID = IH.INVOICEHEADER_ID where IH.INVOICEHEADER_ID = " + correction
				+ " group by STARTDATE, ENDDATE"));
		// the last invoice, of next month: nothing left to invoice, nothing invoiced twice
		dto.setFromDate(Date.valueOf(LAST_MONTH.plusMonths(2)));
		dto.setToDate(Date.valueOf(LAST_MONTH.plusMonths(3).minusDays(1)));
		Main.getBean(CustomerMgr.class).generatePeriodicalInvoice(dto);
		// No header was added, so the correction invoice stays the newest.
		assertEquals(correction, (long) number("select max(INVOICEHEADER_ID) from INVOICEHEADER"));
	}
}
