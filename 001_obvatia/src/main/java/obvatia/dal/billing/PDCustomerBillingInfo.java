/*
 * Reads and writes the one CUSTOMERBILLINGINFO row of a customer. The row is keyed by CUSTOMER_ID,
 * and the business object's ID is that customer ID. The CREATE, STORE, LOAD, REMOVE and lock
 * strings are set in the constructor for the inherited persistence flow, which hands prepared
 * statements to loadInfo, create and store. loadInfo and loadMinimalInfo share read, and create
 * and store share bind, so the column order of those strings must match the helpers. The remaining
 * queries run on the current transaction's connection and pass failures to
 * ExceptionHandlerServer.handle.
 */
package obvatia.dal.billing;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerBillingInfo;
import obvatia.bl.customer.PaymentTerms;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDCustomerBillingInfo;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

/**
 * The billing info of a customer (CUSTOMERBILLINGINFO, one row per customer; the business object
 * carries the customer's ID): who pays, payment terms, how invoices are sent, consolidated invoicing.
 */
@Repository
public class PDCustomerBillingInfo extends PersistenceDelegate<CustomerBillingInfo> implements IPDCustomerBillingInfo {

	/**
	 * read takes the columns by position in this order (customer, pay-by customer, payment terms,
	 * send-by, consolidated flag, pay-by type), so LOAD, which is built from this string, must
	 * keep it.
	 */
	private static final String SELECT = "select CUSTOMER_ID, PAYBYCUSTOMER_LINK_ID, PAYMENTTERMS_ID, SENDINVOICEBY, CONSOLIDATEDINVOICE, PAYBYCUSTOMERTYPE from CUSTOMERBILLINGINFO";

	public PDCustomerBillingInfo() {
		// bind fills the first eight placeholders, from CUSTOMER_ID to TIMESTAMP, and returns 9,
		// so the ninth placeholder, CUSTOMERBILLINGINFO_ID, gets the sequence value in create.
		CREATE = "insert into CUSTOMERBILLINGINFO (CUSTOMER_ID, PAYBYCUSTOMER_LINK_ID, PAYMENTTERMS_ID, SENDINVOICEBY, CONSOLIDATEDINVOICE, PAYBYCUSTOMERTYPE,"
				+ " SYSTEMUSER_ID, TIMESTAMP, CUSTOMERBILLINGINFO_ID) values (?, ?, ?, ?, ?, ?, ?, ?, ?)";
		// The row is found by CUSTOMER_ID, not by its own key: store binds the object's ID, which
		// is the customer ID, as the ninth parameter after the eight values bind sets.
		STORE = "update CUSTOMERBILLINGINFO set CUSTOMER_ID = ?, PAYBYCUSTOMER_LINK_ID = ?, PAYMENTTERMS_ID = ?, SENDINVOICEBY = ?, CONSOLIDATEDINVOICE = ?,"
				+ " PAYBYCUSTOMERTYPE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CUSTOMER_ID = ?";
		LOAD = SELECT + " where CUSTOMER_ID = ?";
		REMOVE = "delete from CUSTOMERBILLINGINFO where CUSTOMER_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from CUSTOMERBILLINGINFO where CUSTOMER_ID = ? for update";
	}

	@Override
	public void loadInfo(PreparedStatement stmt, CustomerBillingInfo po) throws Exception {
		// A customer without a row fails here with NO_DATA_FOUND; loadMinimalInfo instead leaves
		// the object's defaults.
		stmt.setLong(1, po.getID());
		try (ResultSet rs = stmt.executeQuery()) {
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, po);
		}
	}

	private static void read(ResultSet rs, CustomerBillingInfo po) throws SQLException {
		po.setID(rs.getLong(1));
		// wasNull must follow the getLong it checks, because getLong returns 0 for SQL NULL; a
		// NULL link becomes a null reference rather than a Customer with ID 0.
		long payBy = rs.getLong(2);
		po.setPayByCustomer(rs.wasNull() ? null : new Customer(payBy));
		long terms = rs.getLong(3);
		po.setPaymentTerms(rs.wasNull() ? null : new PaymentTerms(terms));
		po.setSendInvoiceBy(rs.getInt(4));
		// Only the exact text "Y" counts as consolidated; NULL or any other value reads as false.
		po.setConsolidatedInvoice("Y".equals(rs.getString(5)));
		po.setPayByCustomerType(rs.getInt(6));
	}

	@Override
	public long create(PreparedStatement stmt, CustomerBillingInfo po, long sysUserID) throws Exception {
		// The sequence only supplies the row's own key. The method returns the object's ID, which
		// is the customer ID, not that key.
		long id = getSequenceNextVal("CUSTOMERBILLINGINFO_SEQ");
		stmt.setLong(bind(stmt, po, sysUserID), id);
		stmt.executeUpdate();
		return po.getID();
	}

	@Override
	public void store(PreparedStatement stmt, CustomerBillingInfo po, long sysUserID) throws Exception {
		stmt.setLong(bind(stmt, po, sysUserID), po.getID());
		stmt.executeUpdate();
	}

	private static int bind(PreparedStatement stmt, CustomerBillingInfo po, long sysUserID) throws SQLException {
		int i = 1;
		stmt.setLong(i++, po.getID());
		// A missing pay-by customer or payment terms is passed as 0, and setID writes 0 or less as
		// SQL NULL.
		setID(stmt, i++, po.getPayByCustomer() == null ? 0 : po.getPayByCustomer().getID());
		setID(stmt, i++, po.getPaymentTerms() == null ? 0 : po.getPaymentTerms().getID());
		stmt.setInt(i++, po.getSendInvoiceBy());
		stmt.setString(i++, po.isConsolidatedInvoice() ? "Y" : "N");
		stmt.setInt(i++, po.getPayByCustomerType());
		stmt.setLong(i++, sysUserID);
		// The timestamp comes from the application server's clock, not from the database.
		stmt.setTimestamp(i++, new java.sql.Timestamp(System.currentTimeMillis()));
		return i;
	}

	private static void setID(PreparedStatement stmt, int i, long id) throws SQLException {
		if (id > 0) {
			stmt.setLong(i, id);
		} else {
			stmt.setNull(i, Types.NUMERIC);
		}
	}

	/** Reads the row of the customer into the object; a customer without a row keeps its defaults. */
	@Override
	public void loadMinimalInfo(CustomerBillingInfo cbi) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(LOAD);
			stmt.setLong(1, cbi.getID());
			rs = stmt.executeQuery();
			if (rs.next()) {
				read(rs, cbi);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public ArrayList getAllPayByCustomersForComboPerBU(long customerID, boolean sendPayByList, String minBUCode, String maxBUCode) throws ServerArchipelException {
		ArrayList<Customer> customers = new ArrayList<>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Lists every customer except the given one whose default business unit code lies
			// between the bounds. A null bound compares the code with itself, which leaves that
			// side open; for example, min "A" with max null keeps codes from "A" upward. With
			// sendPayByList, a customer is kept only when some billing info already names it as
			// its pay-by customer.
			stmt = Transaction.getConnection().prepareStatement("select C.CUSTOMER_ID, C.CUSTOMERNUMBER, C.NAME from CUSTOMER C"
					+ " join BUSINESSUNIT BU on BU.BUSINESSUNIT_ID = C.DEFAULTBUSINESSUNIT_ID"
					+ " where C.CUSTOMER_ID <> ? and BU.CODE between NVL(?, BU.CODE) and NVL(?, BU.CODE)"
					+ " and (? = 'N' or exists (select 1 from CUSTOMERBILLINGINFO CBI where CBI.PAYBYCUSTOMER_LINK_ID = C.CUSTOMER_ID))"
					+ " order by C.CUSTOMERNUMBER");
			stmt.setLong(1, customerID);
			stmt.setString(2, minBUCode);
			stmt.setString(3, maxBUCode);
			stmt.setString(4, sendPayByList ? "Y" : "N");
			rs = stmt.executeQuery();
			while (rs.next()) {
				Customer c = new Customer(rs.getLong(1));
				c.setNumber(rs.getLong(2));
				c.setName(rs.getString(3));
				customers.add(c);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return customers;
	}

	@Override
	public int getSendInvoiceByFromCustomerID(long custID) throws ServerArchipelException {
		// max over the customer's row, wrapped in NVL, gives 0 both when there is no row and when
		// the column is NULL.
		return (int) number("select NVL(max(SENDINVOICEBY), 0) from CUSTOMERBILLINGINFO where CUSTOMER_ID = ?", custID);
	}

	@Override
	public boolean existsCBIForCustomer(long customerID) throws ServerArchipelException {
		return number("select count(*) from CUSTOMERBILLINGINFO where CUSTOMER_ID = ?", customerID) > 0;
	}

	@Override
	public boolean existsCustomerWithStatementLayout(long fromLayoutID) throws ServerArchipelException {
		return number("select count(*) from CUSTOMERBILLINGINFO where STATEMENTLAYOUT_ID = ?", fromLayoutID) > 0;
	}

	@Override
	public int retrievePayByCustomerType(long debtorID) throws ServerArchipelException {
		return (int) number("select NVL(max(PAYBYCUSTOMERTYPE), 0) from CUSTOMERBILLINGINFO where CUSTOMER_ID = ?", debtorID);
	}

	/** Gives the customers paid by the customer its payment terms; returns the number of customers changed. */
	@Override
	public Object updatePaymentTermForTheCustomerPaidBy(long payByCustomerID, long paymentTermsID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			// Every billing info row whose pay-by link is the customer gets the terms; the update
			// count is returned boxed, and 0 when the handler returns after a failure.
			stmt = Transaction.getConnection().prepareStatement("update CUSTOMERBILLINGINFO set PAYMENTTERMS_ID = ? where PAYBYCUSTOMER_LINK_ID = ?");
			stmt.setLong(1, paymentTermsID);
			stmt.setLong(2, payByCustomerID);
			return Integer.valueOf(stmt.executeUpdate());
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return Integer.valueOf(0);
		} finally {
			DbUtils.close(stmt);
		}
	}

	/**
	 * Runs a query with one long parameter and returns its first column from the first row; no
	 * row, or a failure the handler returns from, gives 0.
	 */
	private static long number(String sql, long id) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sql);
			stmt.setLong(1, id);
			rs = stmt.executeQuery();
			return rs.next() ? rs.getLong(1) : 0;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return 0;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}
}
