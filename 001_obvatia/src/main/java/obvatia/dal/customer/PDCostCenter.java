/*
 * Reads and writes COSTCENTER rows: the constructor sets the inherited SQL texts for the generic
 * operations, loadInfo, create and store bind the statement they are given, and every read maps
 * rows through fill in the column order of SELECT. The finder methods run fixed SQL through the
 * private query helper, and single-number lookups go through count; both open statements on
 * Transaction.getConnection, pass failures to ExceptionHandlerServer.handle and close resources in
 * finally.
 */
package obvatia.dal.customer;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.Address;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence of the cost centers of the customers (table COSTCENTER), which their distribution
 * points are charged to; with split invoices per cost center group they belong to a group.
 */
@Repository
public class PDCostCenter extends PersistenceDelegate<CostCenter> implements IPDCostCenter {

	/**
	 * Six columns in the order bind writes them, after the id on insert.
	 */
	private static final String COLUMNS = "CUSTOMER_ID, CODE, DESCRIPTION, ADDRESS_ID, SPECIFICSPECIALCHARGE, TRANSFER_ID";
	/**
	 * Seven columns, read by position in fill; the trailing space lets a where clause be appended
	 * directly.
	 */
	private static final String SELECT = "select CC.COSTCENTER_ID, CC.CUSTOMER_ID, CC.CODE, CC.DESCRIPTION, CC.ADDRESS_ID, CC.SPECIFICSPECIALCHARGE, "
			+ "CC.TRANSFER_ID from COSTCENTER CC ";
	/**
	 * -1 disables a filter, and each value is bound twice. Example: customer 7 with group -1 gives
	 * all of customer 7's cost centers.
	 */
	private static final String OF_CUSTOMER_AND_GROUP = SELECT + "where (? = -1 or CC.CUSTOMER_ID = ?) and (? = -1 or CC.COSTCENTERGROUP_ID = ?) order by CC.CODE";
	/**
	 * A web user with no WEBUSERDEPARTMENT rows sees all the customer's cost centers; otherwise it
	 * sees only those used by distribution points of its departments.
	 */
	private static final String FOR_WEB = SELECT + "where CC.CUSTOMER_ID = ? and (not exists (select 1 from WEBUSERDEPARTMENT WD where WD.WEBUSER_ID = ?) "
			+ "or CC.COSTCENTER_ID in (select DP.COSTCENTER_ID from DISTRIBUTIONPOINT DP, WEBUSERDEPARTMENT WD "
			+ "where WD.DEPARTMENT_ID = DP.DEPARTMENT_ID and WD.WEBUSER_ID = ?)) order by CC.CODE";
	private static final String OF_CUSTOMER_NUMBER = SELECT + "where CC.CUSTOMER_ID in (select CUSTOMER_ID from CUSTOMER where CUSTOMERNUMBER = ?) order by CC.CODE";
	/**
	 * Cost centers of distribution points in the customer's departments whose product list holds
	 * the product.
	 */
	private static final String FIRST_FOR_PLPC = SELECT + "where CC.COSTCENTER_ID in (select DP.COSTCENTER_ID from PRODUCTLISTPERDISTRIBPOINT PLPD, "
			+ "DISTRIBUTIONPOINT DP, DEPARTMENT D where PLPD.DISTRIBUTIONPOINT_ID = DP.DISTRIBUTIONPOINT_ID and D.DEPARTMENT_ID = DP.DEPARTMENT_ID "
			+ "and D.CUSTOMER_ID = ? and PLPD.PRODUCT_ID = ?) order by CC.CODE";
	/**
	 * Joins through the distribution point and keeps only customers in CUSTOMER_LINK with the link
	 * id.
	 */
	private static final String HISTORY = "select CC.CODE, CC.DESCRIPTION from DISTRIBUTIONPOINT DP, COSTCENTER CC where DP.DISTRIBUTIONPOINT_ID = ? "
			+ "and CC.COSTCENTER_ID = DP.COSTCENTER_ID and CC.CUSTOMER_ID in (select CUSTOMER_ID from CUSTOMER_LINK where CUSTOMER_LINK_ID = ?)";
	/**
	 * Read through count, so a NULL visit address comes back as 0.
	 */
	private static final String DEFAULT_ADDRESS = "select VISITADDRESS_ID from CUSTOMER where CUSTOMER_ID = ?";
	/**
	 * Takes the lowest group id of the customer; when the customer has no group, the subquery
	 * yields NULL and the cost centers stay ungrouped.
	 */
	private static final String CONNECT_TO_GROUP = "update COSTCENTER set COSTCENTERGROUP_ID = (select min(COSTCENTERGROUP_ID) from COSTCENTERGROUP "
			+ "where CUSTOMER_ID = ?) where CUSTOMER_ID = ? and COSTCENTERGROUP_ID is null";
	private static final String COUNT_SPECIFIC = "select count(*) from COSTCENTER where CUSTOMER_ID = ? and SPECIFICSPECIALCHARGE = 'Y'";
	private static final String COUNT_WITH_ADDRESS = "select count(*) from COSTCENTER where ADDRESS_ID = ?";

	private IPDAddress pdAddress;

	public PDCostCenter() {
		// Nine placeholders: the id, the six COLUMNS, the system user and the timestamp.
		CREATE = "insert into COSTCENTER (COSTCENTER_ID, " + COLUMNS + ", SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(9) + ")";
		// The id is parameter 9, the index bind returns when started at 1.
		STORE = "update COSTCENTER set CUSTOMER_ID = ?, CODE = ?, DESCRIPTION = ?, ADDRESS_ID = ?, SPECIFICSPECIALCHARGE = ?, TRANSFER_ID = ?, "
				+ "SYSTEMUSER_ID = ?, TIMESTAMP = ? where COSTCENTER_ID = ?";
		// LOAD reuses SELECT so that fill can read its result.
		LOAD = SELECT + "where CC.COSTCENTER_ID = ?";
		REMOVE = "delete from COSTCENTER where COSTCENTER_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from COSTCENTER where COSTCENTER_ID = ? for update";
	}

	@Override
	public void loadInfo(PreparedStatement stmt, CostCenter cc) throws Exception {
		stmt.setLong(1, cc.getID());
		try (ResultSet rs = stmt.executeQuery()) {
			if (!rs.next()) {
				// The vendor code NO_DATA_FOUND marks a missing row.
				throw new SQLException("No COSTCENTER " + cc.getID(), "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			fill(rs, cc);
		}
	}

	private static CostCenter fill(ResultSet rs, CostCenter cc) throws SQLException {
		cc.setID(rs.getLong(1));
		cc.setCustomer(new Customer(rs.getLong(2)));
		cc.setCode(rs.getString(3));
		cc.setDescription(rs.getString(4));
		long addressID = rs.getLong(5);
		// wasNull tells a NULL address from the 0 getLong returns for it, so no address becomes
		// null rather than an Address with id 0.
		cc.setInvoiceAddress(rs.wasNull() ? null : new Address(addressID));
		// Only 'Y' is true; NULL and any other value are false.
		cc.setSpecificSpecialCharge("Y".equals(rs.getString(6)));
		// A NULL transfer id reads as 0.
		cc.setTransferId(rs.getLong(7));
		return cc;
	}

	@Override
	public long create(PreparedStatement stmt, CostCenter cc, long sysUserID) throws Exception {
		long id = getTableNextID("COSTCENTER");
		stmt.setLong(1, id);
		bind(stmt, 2, cc, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, CostCenter cc, long sysUserID) throws Exception {
		stmt.setLong(bind(stmt, 1, cc, sysUserID), cc.getID());
		stmt.executeUpdate();
	}

	private static int bind(PreparedStatement stmt, int i, CostCenter cc, long sysUserID) throws SQLException {
		// The cost center must have a customer; a null one fails here.
		stmt.setLong(i++, cc.getCustomer().getID());
		stmt.setString(i++, cc.getCode());
		stmt.setString(i++, cc.getDescription());
		// A missing address or an id of 0 or less is written as NULL, the counterpart of the
		// wasNull check in fill.
		stmt.setObject(i++, cc.getInvoiceAddress() == null || cc.getInvoiceAddress().getID() <= 0 ? null : cc.getInvoiceAddress().getID());
		stmt.setString(i++, cc.isSpecificSpecialCharge() ? "Y" : "N");
		stmt.setLong(i++, cc.getTransferId());
		stmt.setLong(i++, sysUserID);
		// The timestamp comes from the server clock at bind time.
		stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
		return i;
	}

	/** The cost centers of the customer, by code. */
	@Override
	public ArrayList<CostCenter> getInfoCollection(long customerID) throws ServerArchipelException {
		// Group -1 means any group, and invoice addresses are not loaded.
		return getInfoCollection(customerID, false, -1);
	}

	/** The cost centers of the customer and of the group (-1: any); with withAddress their invoice addresses loaded. */
	@Override
	public ArrayList<CostCenter> getInfoCollection(long customerID, boolean withAddress, long costCenterGroupID) throws ServerArchipelException {
		ArrayList<CostCenter> list = query(OF_CUSTOMER_AND_GROUP, customerID, customerID, costCenterGroupID, costCenterGroupID);
		for (CostCenter cc : list) {
			if (withAddress && cc.getInvoiceAddress() != null) {
				// Each address costs one more query through pdAddress, so n cost centers with
				// addresses run n+1 queries.
				pdAddress.loadInfo(cc.getInvoiceAddress());
			}
		}
		return list;
	}

	@Override
	public ArrayList<CostCenter> getAllCostCentersPerCustomerAndCostCenterGroup(long customerID, long costCenterGroupID) throws ServerArchipelException {
		return getInfoCollection(customerID, false, costCenterGroupID);
	}

	/** The customer's cost centers the web user sees: those of its departments, all when it has none. */
	@Override
	public ArrayList<CostCenter> getAllCostCentersForCustomerForWeb(long customerID, long webUserID) throws ServerArchipelException {
		// The web user id fills both web-user placeholders of FOR_WEB.
		return query(FOR_WEB, customerID, webUserID, webUserID);
	}

	/** The cost centers of the customer with the number (for the transparency overview; the type does not narrow them). */
	@Override
	public ArrayList getCostCenterOverview(long customerNumber, int custType) throws ServerArchipelException {
		// Matches through CUSTOMERNUMBER, so every customer row with the number contributes.
		return query(OF_CUSTOMER_NUMBER, customerNumber);
	}

	@Override
	public boolean existsCostCenterOverview(long customerNumber, int custType) throws ServerArchipelException {
		return !getCostCenterOverview(customerNumber, custType).isEmpty();
	}

	/** The address a new cost center of the customer is invoiced at: the customer's own address, or null. */
	@Override
	public Address getDefaultAddressForCostCenter(long customerID) throws ServerArchipelException {
		// count returns the first column as a long, here VISITADDRESS_ID; 0 (no row or NULL) gives
		// null.
		long id = count(DEFAULT_ADDRESS, customerID);
		return id > 0 ? new Address(id) : null;
	}

	/** Code and description of the cost center of the distribution point at the customer (by their link ids); empty when none. */
	@Override
	public ArrayList getHistoryCostCenter(long distributionPointLinkID, long customerLinkID) throws ServerArchipelException {
		ArrayList<String> result = new ArrayList<>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(HISTORY);
			stmt.setLong(1, distributionPointLinkID);
			stmt.setLong(2, customerLinkID);
			rs = stmt.executeQuery();
			// Only the first row counts; the list holds the code, then the description, or stays
			// empty.
			if (rs.next()) {
				result.add(rs.getString(1));
				result.add(rs.getString(2));
			}
		} catch (Exception e) {
			// If the handler returns, the possibly empty list is still returned.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/** Puts the customer's cost centers without a group into its first cost center group. */
	@Override
	public void connectUnlinkedCostCentersToCostCenterGroup(long customerID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			// Both placeholders take the customer id: one for the group subquery and one for the
			// rows to update.
			stmt = Transaction.getConnection().prepareStatement(CONNECT_TO_GROUP);
			stmt.setLong(1, customerID);
			stmt.setLong(2, customerID);
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	@Override
	public boolean customerHasCostCenterSpecificSpecialCharge(long customerID) throws ServerArchipelException {
		// Counts the customer's cost centers flagged 'Y' for specific special charge.
		return count(COUNT_SPECIFIC, customerID) > 0;
	}

	@Override
	public boolean existsCostCenterWithAddress(long addressID) throws ServerArchipelException {
		// Tells whether any cost center uses the address as its invoice address.
		return count(COUNT_WITH_ADDRESS, addressID) > 0;
	}

	/** The first cost center (by code) of a distribution point of the customer that has the product of the row; null when none. */
	@Override
	public CostCenter getFirstCostCenterForPLPC(ProductListPerCustomer plpc) throws ServerArchipelException {
		// The product of the row must be set; all matches are loaded and the first by code is
		// kept.
		ArrayList<CostCenter> list = query(FIRST_FOR_PLPC, plpc.getCustomerID(), plpc.getProduct().getID());
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * Runs sql with params bound in order by setObject and maps each row through fill into a new
	 * CostCenter; after a handled failure it returns the rows read so far.
	 */
	private ArrayList<CostCenter> query(String sql, Object... params) throws ServerArchipelException {
		ArrayList<CostCenter> list = new ArrayList<>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sql);
			for (int i = 0; i < params.length; i++) {
				stmt.setObject(i + 1, params[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				list.add(fill(rs, new CostCenter()));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return list;
	}

	/** The number in the first column of the query's first row, 0 when there is none. */
	private long count(String sql, long id) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sql);
			stmt.setLong(1, id);
			rs = stmt.executeQuery();
			// getLong returns 0 for NULL, so a NULL value and no row look the same.
			return rs.next() ? rs.getLong(1) : 0;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// Reached only when the handler returns instead of throwing.
		return 0;
	}
}
