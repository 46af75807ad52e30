/*
 * Reads and writes invoice frequencies and finds the frequency that applies to a customer's
 * product. The constructor sets the inherited statement texts that loadInfo, create and store
 * receive as prepared statements: LOAD takes one ID, CREATE six values with the new ID first,
 * STORE six with the ID last. Descriptions go through a helper bound to INVOICEFREQUENCY_DESC.
 * They are loaded after each row is read and stored after each insert or update. getCollection
 * turns selection criteria into an optional where clause over the same SELECT.
 */
package obvatia.dal.billing;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.billing.InvoiceFrequency;
import obvatia.dal.DbUtils;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * Invoice frequencies (INVOICEFREQUENCY, descriptions in INVOICEFREQUENCY_DESC): weekly or monthly,
 * every so many weeks or months.
 */
@Repository
public class PDInvoiceFrequency extends PersistenceDelegate<InvoiceFrequency> implements IPDInvoiceFrequency {

	/**
	 * The column order here is the order read expects at indexes 1 to 6, and both LOAD and
	 * getCollection use this text.
	 */
	private static final String SELECT = "select INVOICEFREQUENCY_ID, WEEKLY, MONTHLY, INVOICEFREQUENCYNUMBER, SYSTEMUSER_ID, TIMESTAMP from INVOICEFREQUENCY";
	/** The frequency of the customer's product (its list entry), else the customer's own. */
	private static final String FOR_PRODUCT = "select nvl((select max(PLPC.INVOICEFREQUENCY_ID) from PRODUCTLISTPERCUSTOMER PLPC"
			+ " where PLPC.CUSTOMER_ID = C.CUSTOMER_ID and PLPC.PRODUCT_ID = ?), C.INVOICEFREQUENCY_ID) from CUSTOMER C where C.CUSTOMER_ID = ?";

	private final DescriptionObjectPDHelper descriptions = new DescriptionObjectPDHelper();

	public PDInvoiceFrequency() {
		CREATE = "insert into INVOICEFREQUENCY (INVOICEFREQUENCY_ID, WEEKLY, MONTHLY, INVOICEFREQUENCYNUMBER, SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, ?, ?, ?)";
		STORE = "update INVOICEFREQUENCY set WEEKLY = ?, MONTHLY = ?, INVOICEFREQUENCYNUMBER = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where INVOICEFREQUENCY_ID = ?";
		LOAD = SELECT + " where INVOICEFREQUENCY_ID = ?";
		REMOVE = "delete from INVOICEFREQUENCY where INVOICEFREQUENCY_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from INVOICEFREQUENCY where INVOICEFREQUENCY_ID = ? for update";
		descriptions.initialize("INVOICEFREQUENCY_DESC");
	}

	@Override
	public String getDBColumnByProperty(String property) {
		switch (property) {
		case "weekly":
			return "WEEKLY";
		case "monthly":
			return "MONTHLY";
		case "invoiceFrequencyNumber":
			return "INVOICEFREQUENCYNUMBER";
		default:
			// Properties match by exact, case-sensitive name, and any other name throws
			// IllegalArgumentException.
			throw new IllegalArgumentException("Wrong property : " + property);
		}
	}

	@Override
	public void loadInfo(PreparedStatement stmt, InvoiceFrequency po) throws Exception {
		stmt.setLong(1, po.getID());
		try (ResultSet rs = stmt.executeQuery()) {
			if (!rs.next()) {
				// A missing row is raised as an SQLException carrying the NO_DATA_FOUND code,
				// before read touches the result set.
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, po);
		}
		// Descriptions are loaded only after try-with-resources has closed the result set.
		po.setAllDescriptions(descriptions.loadDescriptions(po.getID()));
	}

	private static void read(ResultSet rs, InvoiceFrequency po) throws SQLException {
		po.setID(rs.getLong(1));
		// Flags are kept as "Y" or "N"; any other value, including NULL, reads as false.
		po.setWeekly("Y".equals(rs.getString(2)));
		po.setMonthly("Y".equals(rs.getString(3)));
		// getInt and getLong return 0 for SQL NULL, so a missing number or user reads as 0.
		po.setInvoiceFrequencyNumber(rs.getInt(4));
		po.setSystemUserID(rs.getLong(5));
		po.setTimestamp(rs.getTimestamp(6));
	}

	@Override
	public long create(PreparedStatement stmt, InvoiceFrequency po, long sysUserID) throws Exception {
		// The sequence value is both the row's key and the key the descriptions are stored under,
		// and it is returned to the caller.
		long id = getSequenceNextVal("SEQ_INVOICEFREQUENCY");
		stmt.setLong(1, id);
		stmt.setString(2, po.isWeekly() ? "Y" : "N");
		stmt.setString(3, po.isMonthly() ? "Y" : "N");
		stmt.setInt(4, po.getInvoiceFrequencyNumber());
		stmt.setLong(5, sysUserID);
		// The timestamp comes from the application server's clock, not the database's.
		stmt.setTimestamp(6, new Timestamp(System.currentTimeMillis()));
		stmt.executeUpdate();
		// Descriptions are written under the new ID only after the insert has run.
		descriptions.storeDescriptions(id, sysUserID, po.getAllDescriptions());
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, InvoiceFrequency po, long sysUserID) throws Exception {
		stmt.setString(1, po.isWeekly() ? "Y" : "N");
		stmt.setString(2, po.isMonthly() ? "Y" : "N");
		stmt.setInt(3, po.getInvoiceFrequencyNumber());
		stmt.setLong(4, sysUserID);
		stmt.setTimestamp(5, new Timestamp(System.currentTimeMillis()));
		// The ID goes last because it fills STORE's where clause.
		stmt.setLong(6, po.getID());
		stmt.executeUpdate();
		descriptions.storeDescriptions(po.getID(), sysUserID, po.getAllDescriptions());
	}

	@Override
	public ArrayList<InvoiceFrequency> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<InvoiceFrequency> result = new ArrayList<>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String where = getSQLWhere(sc);
			// getSQLWhere gives a where fragment or null. With null, every row is read in ID order
			// and nothing is bound.
			stmt = Transaction.getConnection().prepareStatement(SELECT + (where != null ? " where " + where : "") + " order by INVOICEFREQUENCY_ID");
			if (where != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				InvoiceFrequency f = new InvoiceFrequency();
				read(rs, f);
				// Each row costs one more description query, so N frequencies take N + 1 queries.
				f.setAllDescriptions(descriptions.loadDescriptions(f.getID()));
				result.add(f);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	@Override
	public int getInvoiceFrequencyForProduct(long customerID, long productID, boolean isPLPC) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(FOR_PRODUCT);
			// Without isPLPC the product ID bound is -1. Unless a list entry has that product ID,
			// the max is then NULL and nvl falls back to C.INVOICEFREQUENCY_ID.
			stmt.setLong(1, isPLPC ? productID : -1);
			stmt.setLong(2, customerID);
			rs = stmt.executeQuery();
			// Example: customer 5 has a list entry for product 12 with frequency 3, so the result
			// is 3. With no entry the customer's own frequency is returned. With no customer row
			// the result is -1. If both values are NULL, getInt returns 0.
			return rs.next() ? rs.getInt(1) : -1;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// This line is reached only if the exception handler returns.
		return -1;
	}
}
