package obvatia.bl.invgen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.billing.BillingService;
import obvatia.bl.billing.InvoiceFinalization;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerMgr;
import obvatia.bl.invgen.line.rent.InvoiceLineRentUtilityBean;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.dal.Transaction;
import obvatia.dal.delivery.IPDDeliveryVariations;
import obvatia.dto.invgen.InvoiceParametersForPeriodicalInvoiceDTO;

/**
 * Periodical invoicing through the customer manager invoices the customers of the number
 * range for the period: the wash line of the deliveries of the period, the delivery notes marked
 * invoiced, the sales line of the garments sold in the period (the sales marked invoiced) and the
 * remaining value line of the garment taken out of circulation (the history on the invoice) and
 * the loss line of a wearer's garment not returned; finalized, the invoice is numbered from its
 * business unit's invoice sequence.
 */
class InvoiceGeneratorPeriodicalTest {

	private static final String URL = TestServer.dbUrl(InvoiceGeneratorPeriodicalTest.class);

	@BeforeAll
	static void start() throws Exception {
		TestServer.start(InvoiceGeneratorPeriodicalTest.class);
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement()) {
			InvoicingData.insertCustomerWithProductLine(s);
			s.executeUpdate("insert into INVOICEFREQUENCY (INVOICEFREQUENCY_ID, INVOICEFREQUENCYNUMBER, MONTHLY, WEEKLY) values (71, 1, 'Y', 'N')");
			s.executeUpdate("update CUSTOMER set INVOICEFREQUENCY_ID = 71 where CUSTOMER_ID = 701");
			// the emblem rent line type is defined too (no emblems in circulation)
			s.executeUpdate("insert into INVOICELINETYPE (INVOICELINETYPE_ID, DESCRIPTION, TYPE, INCLUDEINMINIMUMCALC) values (19, 'Emblem rent', 19, 'N')");
			InvoicingData.insertDeliveryNote(s, 41, "2026-03-02", 0, 0);
			InvoicingData.insertDeliveryNote(s, 43, "2026-03-09", 0, 0);
			// delivered after the period
			InvoicingData.insertDeliveryNote(s, 45, "2026-04-01", 0, 0);
			// garments sold to the customer: 2 at 7.50 in the period, 1 after it
			s.executeUpdate("insert into INVOICELINETYPE (INVOICELINETYPE_ID, DESCRIPTION, TYPE, INCLUDEINMINIMUMCALC) values (5, 'Sales', 5, 'N')");
			s.executeUpdate("insert into GARMENTSALESHISTORY (GARMENTSALESHISTORY_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, DISTRIBUTIONPOINT_ID,"
					+ " PROCESSBUSINESSUNIT_ID, QUANTITY, SALESPRICE, AMOUNT, DISCOUNTPERCENTAGE, SALESDATE, STATUS) values"
					+ " (96, 701, 11, 12, 82, 1, 2, 7.5, 15, 0, date '2026-03-05', 0), (97, 701, 11, 12, 82, 1, 1, 7.5, 7.5, 0, date '2026-04-02', 0)");
			// a garment ragged in the period, its remaining value 12.00 charged in full
			s.executeUpdate("insert into INVOICELINETYPE (INVOICELINETYPE_ID, DESCRIPTION, TYPE, INCLUDEINMINIMUMCALC) values (10, 'Remaining value', 10, 'N')");
			s.executeUpdate("update CUSTOMER set CHARGERESIDUALVALUE = 'Y' where CUSTOMER_ID = 701");
			s.executeUpdate("insert into OUTOFCIRCULATIONHISTORY (OUTOFCIRCULATIONHISTORY_ID, CUSTOMER_ID, DISTRIBUTIONPOINT_ID, PROCESSBUSINESSUNIT_ID, PRODUCT_ID,"
					+ " SIZEDEFINITION_ID, QUANTITY, RESIDUALVALUE, AMOUNT, TOBECHARGEPERCENTAGE, STATUS, CHARGETYPE, OUTOFCIRCDATE)"
					+ " values (98, 701, 82, 1, 11, 12, 1, 12, 12, 100, 0, 1, date '2026-03-10')");
			// a wearer's inventory line of a rented garment ended on March 2 with 1 garment not returned
			s.executeUpdate("insert into INVOICELINETYPE (INVOICELINETYPE_ID, DESCRIPTION, TYPE, INCLUDEINMINIMUMCALC) values (9, 'Loss', 9, 'N')");
			s.executeUpdate("update CUSTOMER set CHARGELOSSCHARGE = 'Y' where CUSTOMER_ID = 701");
			s.executeUpdate("insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE, ACTIVE) values (14, 'JACKET', 2, 'Y')");
			s.executeUpdate("insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID,"
					+ " DATEACTIVE, BILLINGMETHOD, PRODUCTACTIVE, LOGENABLED) values (24, 701, 14, 12, 13, date '2026-01-01', 1, 'Y', 'Y')");
			s.executeUpdate("insert into WEARER (WEARER_ID, CUSTOMER_ID, DATEACTIVE, FULLNAME, WEARERNUMBER) values (91, 701, date '2026-01-01', 'Cook', 1)");
			s.executeUpdate("insert into WEAREREMPLOYMENT (WEAREREMPLOYMENT_ID, WEARER_ID, DISTRIBUTIONPOINT_ID, SEQUENCENUMBER) values (92, 91, 82, 1)");
			s.executeUpdate("insert into WEARERINVENTORY (WEARERINVENTORY_ID, WEAREREMPLOYMENT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID,"
					+ " MAXINVENTORY, CIRCINVENTORY, DATEACTIVE, DATEINACTIVE) values (93, 92, 14, 12, 13, 2, 1, date '2026-01-01', date '2026-03-02')");
			// no loss price list: the customer's own replacement price of the jacket (kept per customer, product and size) is charged
			s.executeUpdate("insert into CUSTOMERREPLACEMENTPRICE (CUSTOMERREPLACEMENTPRICE_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, PRICE, STARTDATE)"
					+ " values (25, 701, 14, 12, 40, date '2026-01-01'), (26, 701, 15, 12, 30, date '2026-01-01')");
			// the coat's line ended on March 5, the wearer (still active) keeps 1 coat
			s.executeUpdate("insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE, ACTIVE) values (15, 'COAT', 2, 'Y')");
			s.executeUpdate("insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID,"
					+ " DATEACTIVE, DATEINACTIVE, BILLINGMETHOD, PRODUCTACTIVE, LOGENABLED) values (27, 701, 15, 12, 13, date '2026-01-01', date '2026-03-05', 1, 'Y', 'Y')");
			s.executeUpdate("insert into WEARERINVENTORY (WEARERINVENTORY_ID, WEAREREMPLOYMENT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID,"
					+ " MAXINVENTORY, CIRCINVENTORY, DATEACTIVE) values (28, 92, 15, 12, 13, 1, 1, date '2026-01-01')");
			s.executeUpdate("create sequence SEQ_INVOICE_BU1 start with 7001");
			// with the delivery of March 2 the driver replaced 1 lost towel and left 2 automatic replacements; the towel's replacement price 9.00
			s.executeUpdate("update PACKINGNOTELINE set REPLACEMENTQTY = 1, AUTOREPLACEMENTQTY = 2 where PACKINGNOTELINE_ID = 42");
			s.executeUpdate("insert into INVOICELINETYPE (INVOICELINETYPE_ID, DESCRIPTION, TYPE, INCLUDEINMINIMUMCALC) values (7, 'Replacement', 7, 'N')");
			s.executeUpdate("insert into INVOICELINETYPE (INVOICELINETYPE_ID, DESCRIPTION, TYPE, INCLUDEINMINIMUMCALC) values (8, 'Auto replacement', 8, 'N')");
			s.executeUpdate("insert into CUSTOMERREPLACEMENTPRICE (CUSTOMERREPLACEMENTPRICE_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, PRICE, STARTDATE)"
					+ " values (35, 701, 11, 12, 9, date '2026-01-01')");
		}
		InvoicingData.startSession();
	}

	@AfterAll
	static void stop() {
		AppServer.endNestedSession();
		TestServer.stop();
	}

	private static boolean generated;

	/** Invoices the customers of the range for March (once for the test class). */
	private static void generateMarch() throws Exception {
		if (generated) {
			return;
		}
		generated = true;
		InvoiceParametersForPeriodicalInvoiceDTO dto = new InvoiceParametersForPeriodicalInvoiceDTO();
		dto.setMinCustomerNo(700);
		dto.setMaxCustomerNo(799);
		dto.setFromDate(Date.valueOf("2026-03-01"));
		dto.setToDate(Date.valueOf("2026-03-31"));
		Main.getBean(CustomerMgr.class).generatePeriodicalInvoice(dto);
	}

	@Test
	void customerOfRangeGetsPeriodInvoice() throws Exception {
		generateMarch();
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement()) {
			try (ResultSet rs = s.executeQuery("select IH.CUSTOMER_ID, IL.BILLEDQTY, IL.AMOUNT from INVOICEHEADER IH"
					+ " join INVOICELINE IL on IL.INVOICEHEADER_ID = IH.INVOICEHEADER_ID where IL.INVOICELINETYPE_ID = 2")) {
				rs.next();
				assertEquals(701, rs.getLong(1));
				assertEquals(20, rs.getDouble(2));
				assertEquals(30.0, rs.getDouble(3));
			}
			try (ResultSet rs = s.executeQuery("select INVOICELINETYPE_ID, BILLEDQTY, AMOUNT from INVOICELINE where INVOICELINETYPE_ID in (7, 8) order by 1")) {
				// the towel replaced and the 2 automatic replacements at the replacement price, beside the wash of all 20 delivered
				rs.next();
				assertEquals(7, rs.getLong(1));
				assertEquals(9.0, rs.getDouble(3));
				rs.next();
				assertEquals(8, rs.getLong(1));
				assertEquals(2, rs.getDouble(2));
				assertEquals(18.0, rs.getDouble(3));
			}
			try (ResultSet rs = s.executeQuery("select count(*) from PACKINGNOTE where INVOICED = 'Y'")) {
				rs.next();
				assertEquals(2, rs.getInt(1));
			}
			try (ResultSet rs = s.executeQuery("select IL.AMOUNT, IL.INVOICEHEADER_ID - OCH.INVOICEHEADER_ID from INVOICELINE IL, OUTOFCIRCULATIONHISTORY OCH"
					+ " where IL.INVOICELINETYPE_ID = 10 and OCH.OUTOFCIRCULATIONHISTORY_ID = 98")) {
				// the remaining value of the ragged garment, the history on the invoice
				rs.next();
				assertEquals(12.0, rs.getDouble(1));
				assertEquals(0, rs.getLong(2));
			}
			try (ResultSet rs = s.executeQuery("select IL.BILLEDQTY, IL.AMOUNT, IL.INVOICEHEADER_ID from INVOICELINE IL where IL.INVOICELINETYPE_ID = 5")) {
				// the sales of the period, on a sales line
				rs.next();
				assertEquals(2, rs.getDouble(1));
				assertEquals(15.0, rs.getDouble(2));
				long invoice = rs.getLong(3);
				try (ResultSet rs2 = s.executeQuery("select GARMENTSALESHISTORY_ID, STATUS, INVOICEHEADER_ID from GARMENTSALESHISTORY order by 1")) {
					// the sale of the period invoiced, the later one left
					rs2.next();
					assertEquals(2, rs2.getInt(2));
					assertEquals(invoice, rs2.getLong(3));
					rs2.next();
					assertEquals(0, rs2.getInt(2));
				}
			}
			// finalized, the invoice leaves its number -999 for the next of its business unit's invoice sequence
			long invoice;
			try (ResultSet rs = s.executeQuery("select INVOICEHEADER_ID, INVOICENUMBER from INVOICEHEADER")) {
				rs.next();
				invoice = rs.getLong(1);
				assertEquals(-999, rs.getLong(2));
			}
			Main.getBean(InvoiceFinalization.class).finalizeInvoices(null, new ArrayList<>(List.of(invoice)), -1, -1, -1, -1, null, true, true);
			try (ResultSet rs = s.executeQuery("select INVOICENUMBER from INVOICEHEADER where INVOICEHEADER_ID = " + invoice)) {
				rs.next();
				assertEquals(7001, rs.getLong(1));
			}
			// it keeps its due date: its invoice date (the end of the period) plus the 30 net days of its payment terms
			assertEquals(Date.valueOf("2026-04-30"), Main.getBean(BillingService.class).getARAgingDueDate(invoice));
		}
	}

	/**
	 * The garment not returned of the wearer inventory line ended in the period is charged on a loss
	 * line: 1 garment at the customer's own replacement price (no loss price list), with the line's
	 * product row (article and wearer) stored.
	 */
	@Test
	void garmentNotReturnedOfEndedInventoryGetsLossLine() throws Exception {
		generateMarch();
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement();
				ResultSet rs = s.executeQuery("select IL.INVOICELINESUBTYPE, WI.WEARERINVENTORY_ID, WI.LOSSCHARGEDQTY, IL.BILLEDQTY, IL.PRICE, IL.AMOUNT,"
						+ " ILP.PRODUCT_ID, ILP.WEAREREMPLOYMENT_ID from INVOICELINE IL join WEARERINVENTORY WI on WI.LOSSCHARGEINVOICELINE_ID = IL.INVOICELINE_ID"
						+ " left join INVOICELINEPRODUCT ILP on ILP.INVOICELINE_ID = IL.INVOICELINE_ID where IL.INVOICELINETYPE_ID = 9 and WI.WEARERINVENTORY_ID = 93")) {
			// charged as the loss of an ended inventory line (sub type 34), the inventory line marked charged for 1
			rs.next();
			assertEquals(34, rs.getLong(1));
			assertEquals(93, rs.getLong(2));
			assertEquals(1, rs.getInt(3));
			assertEquals(1, rs.getDouble(4));
			assertEquals(40.0, rs.getDouble(5));
			assertEquals(40.0, rs.getDouble(6));
			assertEquals(14, rs.getLong(7));
			assertEquals(92, rs.getLong(8));
		}
	}

	/** The coat the wearer kept of the customer's line ended in the period is charged as the loss of an ended line. */
	@Test
	void garmentOfEndedProductLineGetsLossLine() throws Exception {
		generateMarch();
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement();
				ResultSet rs = s.executeQuery("select IL.INVOICELINESUBTYPE, IL.BILLEDQTY, IL.AMOUNT, ILP.PRODUCT_ID, WI.LOSSCHARGEDQTY from INVOICELINE IL"
						+ " join INVOICELINEPRODUCT ILP on ILP.INVOICELINE_ID = IL.INVOICELINE_ID"
						+ " left join WEARERINVENTORY WI on WI.LOSSCHARGEINVOICELINE_ID = IL.INVOICELINE_ID where IL.INVOICELINETYPE_ID = 9 and ILP.PRODUCT_ID = 15")) {
			// sub type 33: the line ended; the wearer's inventory line marked charged for 1
			rs.next();
			assertEquals(33, rs.getLong(1));
			assertEquals(1, rs.getDouble(2));
			assertEquals(30.0, rs.getDouble(3));
			assertEquals(1, rs.getInt(5));
			assertFalse(rs.next());
		}
	}

	/**
	 * The new-loan rent lines (behind the loan billing module) look the variations on the
	 * delivered lines up by "product*size*finishing method".
	 */
	@Test
	void deliveryVariationsOfLinesAreFoundByArticle() throws Exception {
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement()) {
			s.executeUpdate("insert into DELIVERYVARIATIONS (DELIVERYVARIATIONS_ID, PACKINGNOTE_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID, SIZEDEFINITION_ID,"
					+ " FINISHINGMETHOD_ID, AMOUNT, DELIVERYDATE) values (95, 45, 82, 11, 12, 13, 3, date '2026-04-01')");
		}
		Transaction t = Transaction.begin();
		try {
			Map<?, ?> variations = Main.getBean(IPDDeliveryVariations.class).getAllForPackingNoteLine(List.of(46L));
			assertEquals(1, ((List<?>) variations.get("11*12*13")).size());
		} finally {
			t.end(false);
		}
	}

	/**
	 * With CHECKINVOICEBUSINESSUNIT on in the plant of the invoice business unit, the invoices charged
	 * in advance that the rent lines correct are only those of that business unit.
	 */
	@Test
	void invoicesInAdvanceToCorrectAreOfTheInvoiceBusinessUnit() throws Exception {
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement()) {
			s.executeUpdate("insert into PLANT (PLANT_ID, CODE, NAME) values (2, 'P2', 'Plant 2')");
			s.executeUpdate("insert into BUSINESSUNIT (BUSINESSUNIT_ID, CODE, DESCRIPTION, PLANT_ID) values (2, 'BU2', 'BU 2', 2)");
			s.executeUpdate("insert into SYSTEMSETTING (SYSTEMSETTING_ID, PLANT_ID, NAME, VALUE) values (9501, 2, 'CHECKINVOICEBUSINESSUNIT', 'true')");
			// customer 702 charged in advance for April by business units 1 and 2
			s.executeUpdate("insert into INVOICEHEADER (INVOICEHEADER_ID, CUSTOMER_ID, INVOICEBUSINESSUNIT_ID, DOCUMENTTYPE, SHOULDGETINADVANCELINES,"
					+ " NEXTPERIODSTARTDATE, NEXTPERIODENDDATE) values (9601, 702, 1, 1, 'Y', date '2026-04-01', date '2026-04-30'),"
					+ " (9602, 702, 2, 1, 'Y', date '2026-04-01', date '2026-04-30')");
		}
		AppServer.getInstance().buildSystemSettingsList();
		BusinessUnit bu2 = new BusinessUnit(2, "BU2");
		bu2.setPlant(new Plant(2));
		InvoiceHeader previous = new InvoiceHeader();
		previous.setNextPeriodStartDate(Date.valueOf("2026-04-01"));
		previous.setNextPeriodEndDate(Date.valueOf("2026-04-30"));
		Transaction t = Transaction.begin();
		try {
			List<InvoiceHeader> toCorrect = Main.getBean(InvoiceLineRentUtilityBean.class).getPreviousIHsInAdvanceToCorrect(new Customer(702), bu2, previous);
			assertEquals(1, toCorrect.size());
			assertEquals(9602, toCorrect.get(0).getID());
		} finally {
			t.end(false);
			try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement()) {
				s.executeUpdate("delete from INVOICEHEADER where INVOICEHEADER_ID in (9601, 9602)");
			}
		}
	}
}
