/*
 * Static helpers that insert the shared fixtures of the invoicing tests through a caller's JDBC
 * statement and open the user session they run under. insertCustomerWithProductLine must come
 * first, since the delivery notes and most test rows refer to its ids. Each insert uses a fixed
 * id, so the helpers suit one fresh database per test class. startSession is called after the data
 * is in place, and the caller ends it with AppServer.endNestedSession.
 */
package obvatia.bl.invgen;

import java.sql.SQLException;
import java.sql.Statement;

import obvatia.bl.customer.Language;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;

/**
 * Test data of the invoicing tests: business unit 1 with the invoice statuses and the wash line
 * type, and customer 701 (its own debtor, paying cash; distribution point 82) with product line 21
 * (product 11, size 12, finishing 13) washed at 1.50.
 */
final class InvoicingData {

	/**
	 * Only static helpers, so no instance is made.
	 */
	private InvoicingData() {
	}

	/**
	 * Inserts plant 1 and the business unit, currency, statuses, payment terms, customer,
	 * distribution point and product line.
	 */
	static void insertCustomerWithProductLine(Statement s) throws SQLException {
		s.executeUpdate("insert into PLANT (PLANT_ID, CODE, NAME) values (1, 'P1', 'Plant')");
		s.executeUpdate("insert into BUSINESSUNIT (BUSINESSUNIT_ID, CODE, DESCRIPTION, PLANT_ID) values (1, 'BU1', 'BU', 1)");
		s.executeUpdate("insert into CURRENCY (CURRENCY_ID, CODE, DECIMALS, INVOICEAMOUNTDECIMALS) values (1, 'USD', 2, 2)");
		// Statuses 1 to 6 get type 'IN' and a code equal to their id; RouteDayUSTest expects a new
		// direct invoice to carry code '1'.
		for (int i = 1; i <= 6; i++) {
			s.executeUpdate("insert into STATUS (STATUS_ID, CODE, DESCRIPTION, STATUSTYPE) values (" + i + ", '" + i + "', 'Invoice " + i + "', 'IN')");
		}
		// Line type 2 is the wash line type; other tests attach a special charge or a turnover
		// group to it by this id.
		s.executeUpdate("insert into INVOICELINETYPE (INVOICELINETYPE_ID, DESCRIPTION, TYPE, INCLUDEINMINIMUMCALC) values (2, 'Wash', 2, 'N')");
		s.executeUpdate("insert into PAYMENTTERMS (PAYMENTTERMS_ID, CODE, NETPAYMENTDAYS, ACTIVE) values (61, 'N30', 30, 'Y')");
		s.executeUpdate("insert into CUSTOMERBILLINGINFO (CUSTOMERBILLINGINFO_ID, CUSTOMER_ID, PAYMENTTERMS_ID, SENDINVOICEBY) values (62, 701, 61, 1)");
		// The CUSTOMERGENERAL row takes the customer's id, 701, as its own id.
		s.executeUpdate("insert into CUSTOMERGENERAL (CUSTOMERGENERAL_ID) values (701)");
		s.executeUpdate("insert into CUSTOMEREXTRAINFO (CUSTOMEREXTRAINFO_ID, CUSTOMER_ID, CHARGEEXCHANGECHARGE) values (84, 701, 'N')");
		s.executeUpdate("insert into ADDRESS (ADDRESS_ID, STREET, HOUSENR, CITY, ZIPCODE) values (51, 'Main St', 5, 'Springfield', '12345')");
		// DEBTOR_ID is the customer's own id, so customer 701 is its own debtor.
		s.executeUpdate("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, ACTIVE, CURRENCY_ID, DEFAULTBUSINESSUNIT_ID, DEFAULTINVOICEBUSINESSUNIT_ID,"
				+ " INVOICEADDRESS_ID, DEBTOR_ID, PAYMENTMETHOD) values (701, 701, 'Diner', 'Y', 1, 1, 1, 51, 701, 1)");
		s.executeUpdate("insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER, DESCRIPTION, ACTIVE) values (81, 701, 1, 'Kitchen', 'Y')");
		s.executeUpdate("insert into COSTCENTER (COSTCENTER_ID, CUSTOMER_ID, CODE, DESCRIPTION) values (83, 701, 'CC', 'Main')");
		// Distribution point 82 belongs to department 81 and cost center 83, which were inserted
		// above it.
		s.executeUpdate("insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, COSTCENTER_ID, DISTRIBUTIONPOINTNUMBER, DESCRIPTION, ACTIVE)"
				+ " values (82, 81, 83, 1, 'Rack', 'Y')");
		s.executeUpdate("insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE, ACTIVE) values (11, 'TOWEL', 1, 'Y')");
		s.executeUpdate("insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (12, 'M')");
		s.executeUpdate("insert into FINISHINGMETHOD (FINISHINGMETHOD_ID, CODE) values (13, 'F')");
		// The product line is active from 2026-01-01 with no end date and billing method 1.
		s.executeUpdate("insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID,"
				+ " DATEACTIVE, BILLINGMETHOD, PRODUCTACTIVE, LOGENABLED) values (21, 701, 11, 12, 13, date '2026-01-01', 1, 'Y', 'Y')");
		// The wash price of 1.50 from 2026-01-01 gives 15.00 for the 10 pieces of each delivery
		// note.
		s.executeUpdate("insert into CUSTOMERWASHPRICE (CUSTOMERWASHPRICE_ID, PRODUCTLISTPERCUSTOMER_ID, PRICE, STARTDATE) values (22, 21, 1.5, date '2026-01-01')");
	}

	/** A delivery note of the customer with 10 of the product line's article delivered. */
	static void insertDeliveryNote(Statement s, long id, String date, long routeControlID, long stopID) throws SQLException {
		// The id also serves as the note number; a route control or stop id of 0 or less is
		// written as SQL null. The date must be in yyyy-mm-dd form, as it goes into a date
		// literal; LocalDate.toString gives that form.
		s.executeUpdate("insert into PACKINGNOTE (PACKINGNOTE_ID, CUSTOMER_ID, DISTRIBUTIONPOINT_ID, DELIVERYDATE, NOTENUMBER, ROUTECONTROL_ID, STOP_ID,"
				+ " INVOICEBUSINESSUNIT_ID, PROCESSBUSINESSUNIT_ID) values (" + id + ", 701, 82, date '" + date + "', " + id + ", "
				+ (routeControlID > 0 ? routeControlID : "null") + ", " + (stopID > 0 ? stopID : "null") + ", 1, 1)");
		s.executeUpdate("insert into PACKINGNOTELINE (PACKINGNOTELINE_ID, PACKINGNOTE_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, AMOUNT,"
				+ " DELIVEREDAMOUNT) values (" + (id + 1) + ", " + id + ", 11, 12, 13, 10, 10)");
	}

	/** A user's session in business unit 1 (English). */
	static void startSession() throws Exception {
		// A session for plant 1, set to business unit 1 and language EN before it is started.
		Session session = AppServer.getInstance().createDummySession(new Plant(1));
		BusinessUnit bu = new BusinessUnit(1, "BU1");
		bu.setPlant(new Plant(1));
		session.setBusinessUnit(bu);
		Language en = new Language(1);
		en.setCode("EN");
		session.setCurrentLanguage(en);
		// The session stays in effect until endNestedSession, which the tests call in their
		// @AfterAll methods.
		AppServer.startNestedSession(session);
	}
}
