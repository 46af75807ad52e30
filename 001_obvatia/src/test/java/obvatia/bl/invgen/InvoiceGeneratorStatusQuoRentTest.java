package obvatia.bl.invgen;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.time.LocalDate;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.customer.CustomerMgr;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.dal.garment.StatusQuoScheduledProcess;
import obvatia.dto.invgen.InvoiceParametersForPeriodicalInvoiceDTO;

/**
 * The status quo of the week records the garments the wearers have in
 * circulation, and the periodical invoice of the month rents them out of it (billing method 3,
 * inventory billing type 1: the items in circulation of the status quo weeks at the rent price).
 */
class InvoiceGeneratorStatusQuoRentTest {

	private static final String URL = TestServer.dbUrl(InvoiceGeneratorStatusQuoRentTest.class);

	@BeforeAll
	static void start() throws Exception {
		TestServer.start(InvoiceGeneratorStatusQuoRentTest.class);
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement()) {
			InvoicingData.insertCustomerWithProductLine(s);
			s.executeUpdate("insert into INVOICEFREQUENCY (INVOICEFREQUENCY_ID, INVOICEFREQUENCYNUMBER, MONTHLY, WEEKLY) values (71, 1, 'Y', 'N')");
			// Monthly frequency 71 makes the customer due for the periodical invoice. It is active
			// from the same date as its product lines.
			s.executeUpdate("update CUSTOMER set INVOICEFREQUENCY_ID = 71, DATEACTIVE = date '2026-01-01' where CUSTOMER_ID = 701");
			s.executeUpdate("insert into INVOICELINETYPE (INVOICELINETYPE_ID, DESCRIPTION, TYPE, INCLUDEINMINIMUMCALC) values (1, 'Rent', 1, 'N')");
			// shirts rented out of the status quo at 2.00 a week; the customer's activity is processed by business unit 2,
			// which the product line (no rent business unit of its own) is rented from
			s.executeUpdate("insert into BUSINESSUNIT (BUSINESSUNIT_ID, CODE, DESCRIPTION, PLANT_ID) values (2, 'BU2', 'BU', 1)");
			// Product group 5 belongs to activity 3, which this customer has processed by business
			// unit 2. That is the business unit asserted on the rent line.
			s.executeUpdate("insert into PRODUCTGROUP (PRODUCTGROUP_ID, CODE, ACTIVITY_ID) values (5, 'PG', 3)");
			s.executeUpdate("insert into CUSTOMERACTIVITIES (CUSTOMERACTIVITIES_ID, CUSTOMER_ID, ACTIVITY_ID, PROCESSBUSINESSUNIT_ID, INVOICEBUSINESSUNIT_ID)"
					+ " values (6, 701, 3, 2, 1)");
			s.executeUpdate("insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE, ACTIVE, PRODUCTGROUP_ID) values (16, 'SHIRT', 2, 'Y', 5)");
			// Billing method 3 with inventory billing type 1 bills the items in circulation from
			// the status quo. The far DATEINACTIVE keeps the line active.
			s.executeUpdate("insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID,"
					+ " DATEACTIVE, DATEINACTIVE, BILLINGMETHOD, INVENTORYBILLINGTYPE, PRODUCTACTIVE, LOGENABLED)"
					+ " values (26, 701, 16, 12, 13, date '2026-01-01', date '2999-12-31', 3, 1, 'Y', 'Y')");
			s.executeUpdate("insert into CUSTOMERRENTPRICE (CUSTOMERRENTPRICE_ID, PRODUCTLISTPERCUSTOMER_ID, PRICE, STARTDATE) values (27, 26, 2, date '2026-01-01')");
			// a cook with 3 shirts in circulation (item status UI 20)
			s.executeUpdate("insert into STATUS (STATUS_ID, CODE, STATUSTYPE) values (920, '20', 'UI')");
			s.executeUpdate("insert into WEARER (WEARER_ID, CUSTOMER_ID, DATEACTIVE, FULLNAME, WEARERNUMBER) values (91, 701, date '2026-01-01', 'Cook', 1)");
			s.executeUpdate("insert into WEAREREMPLOYMENT (WEAREREMPLOYMENT_ID, WEARER_ID, DISTRIBUTIONPOINT_ID, SEQUENCENUMBER) values (92, 91, 82, 1)");
			// What is billed is the 3 in circulation, not the maximum of 4.
			s.executeUpdate("insert into WEARERINVENTORY (WEARERINVENTORY_ID, WEAREREMPLOYMENT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID,"
					+ " MAXINVENTORY, CIRCINVENTORY, DATEACTIVE) values (93, 92, 16, 12, 13, 4, 3, date '2026-01-01')");
		}
		InvoicingData.startSession();
	}

	@AfterAll
	static void stop() {
		AppServer.endNestedSession();
		TestServer.stop();
	}

	/** The status quo of this week, invoiced with the month: 3 shirts for 1 week at 2.00, rented from business unit 2. */
	@Test
	void itemsOfTheStatusQuoAreRented() throws Exception {
		PlantProcess process = new PlantProcess(1);
		process.setPlant(new Plant(1));
		// The status quo must be recorded before invoicing, since the rent is taken from it.
		Main.getBean(StatusQuoScheduledProcess.class).runSQ(process);
		LocalDate today = LocalDate.now();
		InvoiceParametersForPeriodicalInvoiceDTO dto = new InvoiceParametersForPeriodicalInvoiceDTO();
		dto.setMinCustomerNo(700);
		dto.setMaxCustomerNo(799);
		// The whole current month, which holds the week the status quo was just recorded for.
		dto.setFromDate(Date.valueOf(today.withDayOfMonth(1)));
		dto.setToDate(Date.valueOf(today.withDayOfMonth(today.lengthOfMonth())));
		Main.getBean(CustomerMgr.class).generatePeriodicalInvoice(dto);
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement();
				ResultSet rs = s.executeQuery("select IL.BILLEDQTY, IL.PRICE, IL.AMOUNT, IL.PROCESSINGBUSINESSUNIT_ID from INVOICELINE IL"
						+ " where IL.INVOICELINETYPE_ID = 1")) {
			rs.next();
			// 3 shirts for 1 week at 2.00 come to 6.00.
			assertEquals(3, rs.getDouble(1));
			assertEquals(2.0, rs.getDouble(2));
			assertEquals(6.0, rs.getDouble(3));
			assertEquals(2, rs.getLong(4));
		}
	}
}
