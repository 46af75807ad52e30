package obvatia.bl.invgen;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.customer.CustomerMgr;
import obvatia.bl.session.AppServer;
import obvatia.dto.invgen.InvoiceParametersForPeriodicalInvoiceDTO;

/**
 * The periodical invoice charges the emblem line type (12): the prep charges of the
 * garments issued in the period, the emblems put on, the restocking fees of the items taken out
 * of circulation and the labels printed; what it charged is on the invoice and not charged again.
 * The rent of the wearers counted per function at the status quo is charged too, and a
 * percentage special charge on the lines of its line type.
 */
class InvoiceGeneratorPeriodicalChargesTest {

	/**
	 * Each test class gets its own database URL from the test server, so the rows inserted below
	 * are seen only by this class.
	 */
	private static final String URL = TestServer.dbUrl(InvoiceGeneratorPeriodicalChargesTest.class);

	@BeforeAll
	static void start() throws Exception {
		TestServer.start(InvoiceGeneratorPeriodicalChargesTest.class);
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement()) {
			InvoicingData.insertCustomerWithProductLine(s);
			s.executeUpdate("insert into INVOICEFREQUENCY (INVOICEFREQUENCY_ID, INVOICEFREQUENCYNUMBER, MONTHLY, WEEKLY) values (71, 1, 'Y', 'N')");
			s.executeUpdate("update CUSTOMER set INVOICEFREQUENCY_ID = 71, DATEACTIVE = date '2026-01-01', DAYSNOPREPCHARGE = 0 where CUSTOMER_ID = 701");
			s.executeUpdate("insert into INVOICELINETYPE (INVOICELINETYPE_ID, DESCRIPTION, TYPE, INCLUDEINMINIMUMCALC) values (12, 'Emblems', 12, 'N')");
			// 2 garments issued on March 4 for a reason allowing prep charges, 5.00 each
			s.executeUpdate("insert into REASONCODE (REASONCODE_ID, CODE, ALLOWPREPCHARGES) values (31, 'NEW', 'Y')");
			// The price starts January 1, so it applies on March 4: 2 garments × 5.00 = 10.00, the
			// amount asserted for sub type 9.
			s.executeUpdate("insert into CUSTOMERPREPCHARGE (CUSTOMERPREPCHARGE_ID, CUSTOMER_ID, REASONCODE_ID, PRICE, STARTDATE) values (30, 701, 31, 5, date '2026-01-01')");
			s.executeUpdate("insert into ISSUEHISTORY (ISSUEHISTORY_ID, CUSTOMER_LINK_ID, INVOICEBUSINESSUNIT_ID, PROCESSBUSINESSUNIT_ID, DISTRIBUTIONPOINT_LINK_ID,"
					+ " REASONCODE_ID, PRODUCT_LINK_ID, QUANTITY, ASSIGNDATE, ISSUESTATUS) values (32, 701, 1, 1, 82, 31, 11, 2, date '2026-03-04', 0)");
			// 4 emblems of the customer's template line put on on March 6, 3.00 each
			s.executeUpdate("insert into EMBLEMTEMPLATELINE (EMBLEMTEMPLATELINE_ID, EMBLEMTYPE) values (33, 1)");
			// 4 emblems × 3.00 = 12.00, asserted on the line of sub type 10.
			s.executeUpdate("insert into EMBLEMTEMPLATELINEPRICE (EMBLEMTEMPLATELINEPRICE_ID, EMBLEMTEMPLATELINE_ID, PRICE, STARTDATE) values (34, 33, 3, date '2026-01-01')");
			s.executeUpdate("insert into EMBLEMHISTORY (EMBLEMHISTORY_ID, DISTRIBUTIONPOINT_ID, EMBLEMTEMPLATELINE_ID, EMBLEMTYPE, BUSINESSUNIT_ID, ISSUEDATE, QUANTITY, STATUS)"
					+ " values (35, 82, 33, 1, 1, date '2026-03-06', 4, 0)");
			// a garment taken out of circulation on March 10 with a restocking fee (charge type 2) of 8.00
			s.executeUpdate("insert into CUSTOMERRESTOCKINGFEEPRICE (CUSTOMERRESTOCKINGFEEPRICE_ID, CUSTOMER_ID, PRICE, STARTDATE) values (36, 701, 8, date '2026-01-01')");
			// Charge type 2 marks a restocking fee: 1 garment × 8.00 = 8.00 on sub type 12. The
			// remaining value test uses charge type 1 in the same table.
			s.executeUpdate("insert into OUTOFCIRCULATIONHISTORY (OUTOFCIRCULATIONHISTORY_ID, CUSTOMER_ID, DISTRIBUTIONPOINT_ID, PROCESSBUSINESSUNIT_ID, PRODUCT_ID,"
					+ " SIZEDEFINITION_ID, QUANTITY, STATUS, CHARGETYPE, OUTOFCIRCDATE) values (37, 701, 82, 1, 11, 12, 1, 0, 2, date '2026-03-10')");
			// 6 code labels printed on March 12 with the customer's code label layout at 0.50 (the layout's price)
			s.executeUpdate("insert into LABELLAYOUT (LABELLAYOUT_ID, CODE, LABELTYPE) values (38, 'CODE', 1)");
			// 6 labels × 0.50 = 3.00, asserted on sub type 11.
			s.executeUpdate("insert into LABELLAYOUTPRICE (LABELLAYOUTPRICE_ID, LABELLAYOUT_ID, PRICE, STARTDATE) values (39, 38, 0.5, date '2026-01-01')");
			s.executeUpdate("update CUSTOMER set CODELABELLAYOUT_ID = 38 where CUSTOMER_ID = 701");
			// This row ties sub type 11 to line type 12, the pair the code label assertion
			// queries.
			s.executeUpdate("insert into INVOICELINESUBTYPE (INVOICELINESUBTYPE_ID, CODE, FACTORYDESCRIPTION, INVOICELINETYPE_ID, SUBTYPE) values (41, 'CL', 'Code labels', 12, 11)");
			s.executeUpdate("insert into PRINTQUEUE (PRINTQUEUE_ID, LABELLAYOUT_ID, LABELTYPE, QUANTITY, BUSINESSUNIT_ID, CUSTOMER_ID, CUSTOMEROWNED, STATUS,"
					+ " INVOICENUMBER, CREATIONDATE) values (40, 38, 1, 6, 1, 701, 0, 0, 0, timestamp '2026-03-12 10:00:00')");
			// garments rented per wearer function at its default price of 20.00 a week (specification 7):
			// 3 chefs at the status quo of week 10, 2 at that of week 11
			s.executeUpdate("insert into INVOICELINETYPE (INVOICELINETYPE_ID, DESCRIPTION, TYPE, INCLUDEINMINIMUMCALC) values (1, 'Rent', 1, 'N')");
			s.executeUpdate("update CUSTOMER set GARMENTRENTSPECIFICATION = 7 where CUSTOMER_ID = 701");
			s.executeUpdate("insert into WEARERFUNCTION (WEARERFUNCTION_ID, CODE) values (51, 'CHEF')");
			s.executeUpdate("insert into DEFAULTWEARERPRICE (DEFAULTWEARERPRICE_ID, WEARERFUNCTION_ID, PRICE, STARTDATE) values (52, 51, 20, date '2026-01-01')");
			// Weeks 10 and 11 of 2026 begin on March 2 and March 9, so both status quo counts fall
			// in the period: 3 + 2 = 5 wearer weeks × 20.00 = 100.00.
			s.executeUpdate("insert into STATUSQUOHEADER (STATUSQUOHEADER_ID, YEAR_, WEEK) values (53, 2026, 10), (54, 2026, 11)");
			s.executeUpdate("insert into SQWEARER (SQWEARER_ID, ACTIVEWEARERSWITHFUNCTION, DISTRIBUTIONPOINT_ID, STATUSQUOHEADER_ID, WEARERFUNCTION_ID)"
					+ " values (55, 3, 82, 53, 51), (56, 2, 82, 54, 51)");
			// a surcharge of 10 % on the emblem line type (not on rent)
			s.executeUpdate("insert into INVOICELINETYPE (INVOICELINETYPE_ID, DESCRIPTION, TYPE, INCLUDEINMINIMUMCALC) values (16, 'Special charges', 16, 'N')");
			// FIXEDAMOUNT 'N' makes 10 a percentage: 10 % of 10.00 + 12.00 + 8.00 + 3.00 = 33.00
			// is 3.30.
			s.executeUpdate("insert into SPECIALCHARGE (SPECIALCHARGE_ID, CODE, FIXEDAMOUNT, FREQUENCY, NEWPERCENTAGE) values (61, 'SUR', 'N', 0, 10)");
			s.executeUpdate("insert into CUSTOMERSPECIALCHARGE (CUSTOMER_ID, SPECIALCHARGE_ID, BUSINESSUNIT_ID) values (701, 61, 1)");
			// Only line type 12 is linked to the charge, so the 100.00 rent line is left out of
			// its base.
			s.executeUpdate("insert into INVOICELINETYPECHARGE (INVOICELINETYPE_ID, SPECIALCHARGE_ID) values (12, 61)");
		}
		// JDBC connections commit each statement by default, so every row is in the database
		// before the session starts.
		InvoicingData.startSession();
	}

	@AfterAll
	static void stop() {
		// The nested session ends before the server it runs against is stopped.
		AppServer.endNestedSession();
		TestServer.stop();
	}

	/**
	 * Static, so whichever test runs first generates March and the others reuse that invoice,
	 * whatever order JUnit picks.
	 */
	private static boolean generated;

	private static void generateMarch() throws Exception {
		InvoiceParametersForPeriodicalInvoiceDTO dto = new InvoiceParametersForPeriodicalInvoiceDTO();
		dto.setMinCustomerNo(700);
		dto.setMaxCustomerNo(799);
		dto.setFromDate(Date.valueOf("2026-03-01"));
		dto.setToDate(Date.valueOf("2026-03-31"));
		Main.getBean(CustomerMgr.class).generatePeriodicalInvoice(dto);
	}

	/** Invoices March once for the test class. */
	private static void generateOnce() throws Exception {
		if (!generated) {
			generated = true;
			generateMarch();
		}
	}

	/** The amount of the line of the emblem line type and sub type, with the record's invoice checked. */
	private static double chargedAmount(Statement s, int subType, String table, long id) throws Exception {
		// The subquery reads the record's own INVOICEHEADER_ID; the table and its key column
		// follow the TABLE / TABLE_ID naming. The assertion below fails unless the record points
		// at the invoice of the line.
		try (ResultSet rs = s.executeQuery("select IL.AMOUNT, IL.INVOICEHEADER_ID, (select INVOICEHEADER_ID from " + table + " where " + table + "_ID = " + id
				+ ") from INVOICELINE IL where IL.INVOICELINETYPE_ID = 12 and IL.INVOICELINESUBTYPE = " + subType)) {
			// With no line of the sub type, next() is false and the reads below throw, failing the
			// test. With several lines only the first is checked.
			rs.next();
			assertEquals(rs.getLong(2), rs.getLong(3));
			return rs.getDouble(1);
		}
	}

	@Test
	void issuesEmblemsRestockingAndLabelsAreCharged() throws Exception {
		generateOnce();
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement()) {
			// prep charge (sub type 9), emblems (10), restocking fee (12) and code labels (11), each record on the invoice
			assertEquals(10.0, chargedAmount(s, 9, "ISSUEHISTORY", 32));
			assertEquals(12.0, chargedAmount(s, 10, "EMBLEMHISTORY", 35));
			assertEquals(8.0, chargedAmount(s, 12, "OUTOFCIRCULATIONHISTORY", 37));
			assertEquals(3.0, chargedAmount(s, 11, "PRINTQUEUE", 40));
		}
	}

	/** The wearers of the status quo weeks of the period are rented per function: 5 wearer weeks of chefs at 20.00. */
	@Test
	void wearersOfStatusQuoAreRentedPerFunction() throws Exception {
		generateOnce();
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement();
				ResultSet rs = s.executeQuery("select IL.BILLEDQTY, IL.PRICE, IL.AMOUNT from INVOICELINE IL where IL.INVOICELINETYPE_ID = 1"
						+ " and IL.INVOICEHEADER_ID = (select min(INVOICEHEADER_ID) from INVOICEHEADER)")) {
			rs.next();
			assertEquals(5, rs.getDouble(1));
			assertEquals(20.0, rs.getDouble(2));
			assertEquals(100.0, rs.getDouble(3));
		}
	}

	/** The surcharge set up for the emblem line type is 10 % of the emblem lines (33.00), not of the rent line. */
	@Test
	void surchargeOfEmblemLinesOnly() throws Exception {
		generateOnce();
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement();
				ResultSet rs = s.executeQuery("select IL.AMOUNT from INVOICELINE IL where IL.INVOICELINETYPE_ID = 16"
						+ " and IL.INVOICEHEADER_ID = (select min(INVOICEHEADER_ID) from INVOICEHEADER)")) {
			rs.next();
			assertEquals(3.3, rs.getDouble(1));
		}
	}

	/** A second run of the period finds nothing of them left to charge. */
	@Test
	void chargedRecordsAreNotChargedAgain() throws Exception {
		generateOnce();
		// This runs March again even when generateOnce already did, so the count must stay at the
		// first run's lines.
		generateMarch();
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement();
				ResultSet rs = s.executeQuery("select count(*) from INVOICELINE where INVOICELINETYPE_ID = 12")) {
			rs.next();
			// 4 means one line each for sub types 9, 10, 11 and 12, all from the first run.
			assertEquals(4, rs.getInt(1));
		}
	}
}
