package obvatia.bl.invgen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.invgen.cust.CustomerInvoiceGeneratorSalesOrder;
import obvatia.bl.invgen.cust.InvoiceSettingAndModulesReader;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.session.AppServer;
import obvatia.dal.Transaction;
import obvatia.dal.delivery.IPDPackingNote;
import obvatia.dto.invgen.InvoiceParametersForGlobalUseDTO;

/**
 * Job 28: the sales order invoice of a customer is made from its delivery note: the filled line
 * of the delivery note's sales note becomes a sales line at its sales price.
 */
class CustomerInvoiceGeneratorSalesOrderTest {

	private static final String URL = TestServer.dbUrl(CustomerInvoiceGeneratorSalesOrderTest.class);

	@BeforeAll
	static void start() throws Exception {
		TestServer.start(CustomerInvoiceGeneratorSalesOrderTest.class);
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement()) {
			InvoicingData.insertCustomerWithProductLine(s);
			s.executeUpdate("insert into INVOICELINETYPE (INVOICELINETYPE_ID, DESCRIPTION, TYPE, INCLUDEINMINIMUMCALC) values (5, 'Sales', 5, 'N')");
			// a sales note (origin 6)
			s.executeUpdate("insert into WORKORDER (WORKORDER_ID, WORKORDERNUMBER, CUSTOMER_ID, ORIGIN, COMPLETIONDATE, INVOICEBUSINESSUNIT_ID, BUSINESSUNIT_ID,"
					+ " DISTRIBUTIONPOINT_ID) values (91, 9100, 701, 6, date '2026-03-02', 1, 1, 82)");
			s.executeUpdate("insert into WORKORDERLINE (WORKORDERLINE_ID, WORKORDER_ID, PRODUCT_LINK_ID, SIZEDEFINITION_LINK_ID, FINISHINGMETHOD_ID,"
					+ " QUANTITYORDERED, QUANTITYFILLED, SALESPRICE) values (92, 91, 11, 12, 13, 4, 4, 5)");
			InvoicingData.insertDeliveryNote(s, 41, "2026-03-02", 0, 0);
			s.executeUpdate("update PACKINGNOTE set SALESNOTE_ID = 91 where PACKINGNOTE_ID = 41");
		}
		InvoicingData.startSession();
	}

	@AfterAll
	static void stop() {
		AppServer.endNestedSession();
		TestServer.stop();
	}

	@Test
	void deliveryNoteOfSalesOrderIsInvoiced() throws Exception {
		Date day = Date.valueOf("2026-03-02");
		InvoiceParametersForGlobalUseDTO global = new InvoiceParametersForGlobalUseDTO();
		global.setInvoiceDate(day);
		global.setForSalesOrder(true);
		global.setInvoiceBU(new BusinessUnit(1, "BU1"));
		InvoiceHeader ih;
		Transaction t = Transaction.begin();
		try {
			ArrayList<PackingNote> notes = Main.getBean(IPDPackingNote.class).getNotesToInvoice(701, day, day, 0);
			InvoiceEntities entities = Main.getBean(InvoiceEntities.class);
			entities.initialize(Main.getContext().getBean("invoiceSettingAndModulesReader", InvoiceSettingAndModulesReader.class), global);
			InvoiceParametersForCustomerDTO params = new InvoiceParametersForCustomerDTO();
			params.setCustomer(new Customer(701));
			params.setStartDate(day);
			params.setEndDate(day);
			params.setInvoiceBU(global.getInvoiceBU());
			params.setDeliveryNotes(notes);
			CustomerInvoiceGeneratorSalesOrder generator = Main.getBean(CustomerInvoiceGeneratorSalesOrder.class);
			generator.setGlobalParam(global);
			ih = generator.doGenerate(params.getCustomer(), entities, params);
			t.end(true);
		} catch (Exception e) {
			t.end(false);
			throw e;
		}
		assertNotNull(ih);
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement();
				ResultSet rs = s.executeQuery("select IL.BILLEDQTY, IL.AMOUNT, IH.INVOICETYPE from INVOICELINE IL join INVOICEHEADER IH"
						+ " on IH.INVOICEHEADER_ID = IL.INVOICEHEADER_ID")) {
			rs.next();
			assertEquals(4, rs.getDouble(1));
			assertEquals(20.0, rs.getDouble(2));
			assertEquals(4, rs.getInt(3));
		}
	}
}
