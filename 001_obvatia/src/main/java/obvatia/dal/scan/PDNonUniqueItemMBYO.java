/*
 * Reads and writes rows of the NONUNIQUEITEMMBYO table. Each row belongs to one non-unique item
 * and holds a protection flag, a customer, a charge-after date, an optional invoice line, an
 * optional reason code and the user and time of the last change. The constructor fills the
 * inherited CREATE, STORE, REMOVE and LOAD statements, which create, store and loadInfo then bind
 * in the same column order. The other methods each prepare their own SQL on the connection from
 * Transaction, pass any exception to ExceptionHandlerServer.handle and close what they opened in
 * finally. getLinesToInvoice selects the rows that still have no invoice line, and
 * updateMBYOInvoiceLine writes invoice lines onto rows.
 */
package obvatia.dal.scan;

import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.scan.NonUniqueItemMBYO;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;

import org.springframework.stereotype.Repository;

@Repository
public final class PDNonUniqueItemMBYO extends PersistenceDelegate<NonUniqueItemMBYO> implements IPDNonUniqueItemMBYO {
	
	/**
	 * The column order of these four statements is the bind and read order that createOrStore and
	 * loadInfo count through, so a column added to one must be added to the others at the same
	 * position.
	 */
	public PDNonUniqueItemMBYO() {
		CREATE = getSQLInsert();
		STORE = getSQLUpdate();
		REMOVE = getSQLDelete();
		LOAD = getSQLSelectOneRecord();
	}
	
	/**
	 * Appends the criteria's WHERE text after the fixed "where 0 = 0" with AND, and binds its
	 * variables only when there is such text. REASONCODE_ID is not selected here, so the loaded
	 * objects keep no reason code. If handle returns after a failure, the list is null when the
	 * failure came before it was created, or holds only the rows read so far.
	 */
	public ArrayList<NonUniqueItemMBYO> getCollection(SelectionCriteria p_SC) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<NonUniqueItemMBYO> al = null;
		try {
			String sqlStatement = getSQLSelectAll();
			String sqlWhere = getSQLWhere(p_SC);
			if (sqlWhere != null)
				sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
			stmt = con.prepareStatement(sqlStatement);
			if (sqlWhere != null) {
				doBindVariables(stmt, p_SC);
			}
			rs = stmt.executeQuery();
			// The fetch size is only a starting capacity; a driver that reports 0 still gives a
			// list that grows as rows are added.
			al = new ArrayList<NonUniqueItemMBYO>(rs.getFetchSize());
			while (rs.next()) {
				int i = 1;
				NonUniqueItemMBYO nonUniqueItemMBYO = new NonUniqueItemMBYO(rs.getLong(i++));
				nonUniqueItemMBYO.setMBYOProtection("Y".equals(rs.getString(i++)));
				nonUniqueItemMBYO.setCustomerID(rs.getLong(i++));
				nonUniqueItemMBYO.setChargeAfterDate(rs.getDate(i++));
				long invoiceId = rs.getLong(i++);
				// getLong returns 0 for a SQL null, so wasNull is what tells an empty
				// INVOICELINE_ID apart from a real id; in that case the invoice line is left
				// unset.
				if (!rs.wasNull()) {
					nonUniqueItemMBYO.setInvoiceLine(new InvoiceLineProduct(invoiceId));
				}
				nonUniqueItemMBYO.setSystemUserID(rs.getLong(i++));
				nonUniqueItemMBYO.setTimestamp(rs.getTimestamp(i++));
				al.add(nonUniqueItemMBYO);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}
	
	/**
	 * Binds the object's ID to the single placeholder of the LOAD statement and copies the one
	 * matching row into the same object. If there is no row, it throws a SQLException carrying
	 * NO_DATA_FOUND. Only the result set is closed here, because the statement belongs to the
	 * caller.
	 */
	public void loadInfo(PreparedStatement p_Stmt, NonUniqueItemMBYO nonUniqueItemMBYO) throws SQLException {
		int i = 1;
		ResultSet rs = null;
		try {
			p_Stmt.setLong(1, nonUniqueItemMBYO.getID());
			rs = p_Stmt.executeQuery();
			if (rs.next()) {
				// Column 1 is NONUNIQUEITEM_ID, which the object already holds, so reading starts
				// at column 2.
				i = 2;
				nonUniqueItemMBYO.setMBYOProtection("Y".equals(rs.getString(i++)));
				nonUniqueItemMBYO.setCustomerID(rs.getLong(i++));
				nonUniqueItemMBYO.setChargeAfterDate(rs.getDate(i++));
				long invoiceId = rs.getLong(i++);
				if (!rs.wasNull()) {
					nonUniqueItemMBYO.setInvoiceLine(new InvoiceLineProduct(invoiceId));
				}
				nonUniqueItemMBYO.setSystemUserID(rs.getLong(i++));
				nonUniqueItemMBYO.setTimestamp(rs.getTimestamp(i++));
				long id = rs.getLong(i++);
				if (!rs.wasNull()) {
					nonUniqueItemMBYO.setReasonCode(new ReasonCode(id));
				} else {
					// Setting null on purpose clears a reason code left from earlier, so reloading
					// an object whose row lost its reason code does not keep the stale one.
					nonUniqueItemMBYO.setReasonCode(null);
				}
			} else {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
		} finally {
			DbUtils.close(rs);
		}
	}
	
	public void loadDetails(NonUniqueItemMBYO nonUniqueItemMBYO) throws ServerArchipelException {
	}
	
	/**
	 * Insert and update use the same values and differ only in where the ID goes. For an insert it
	 * is placeholder 1, before the seven values, so the reason code lands at 8. For an update it
	 * comes after the seven SET values, also at 8, to match the WHERE clause. An update that
	 * changes no row throws NO_DATA_FOUND, while an insert's row count is not checked. The
	 * returned id is 0 in every case; the row key is the ID taken from the object.
	 */
	public long createOrStore(PreparedStatement p_Stmt, NonUniqueItemMBYO nonUniqueItemMBYO, long sysUserID, boolean createOperation) throws SQLException {
		long id = 0;
		int i = 1; // index of bind variables in SQL statement
		if (createOperation) {
			p_Stmt.setLong(i++, nonUniqueItemMBYO.getID());
		}
		p_Stmt.setString(i++, nonUniqueItemMBYO.isMBYOProtection() ? "Y" : "N");
		p_Stmt.setLong(i++, nonUniqueItemMBYO.getCustomerID());
		p_Stmt.setDate(i++, nonUniqueItemMBYO.getChargeAfterDate());
		if (nonUniqueItemMBYO.getInvoiceLine() != null) {
			p_Stmt.setLong(i++, nonUniqueItemMBYO.getInvoiceLine().getID());
		} else {
			p_Stmt.setNull(i++, Types.NUMERIC);
		}
		p_Stmt.setLong(i++, sysUserID);
		// Each write stamps the current server time, not a time carried on the object.
		p_Stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
		if (nonUniqueItemMBYO.getReasonCode() != null) {
			p_Stmt.setLong(i++, nonUniqueItemMBYO.getReasonCode().getID());
		} else {
			p_Stmt.setNull(i++, Types.NUMERIC);
		}
		
		if (!createOperation) {
			p_Stmt.setLong(i++, nonUniqueItemMBYO.getID());
		}
		int rows = p_Stmt.executeUpdate();
		if (!createOperation) {
			if (rows == 0) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
		}
		return id;
	}
	
	public long create(PreparedStatement p_Stmt, NonUniqueItemMBYO nonUniqueItemMBYO, long sysUserID) throws SQLException {
		return createOrStore(p_Stmt, nonUniqueItemMBYO, sysUserID, true);
	}
	
	public void store(PreparedStatement p_Stmt, NonUniqueItemMBYO nonUniqueItemMBYO, long sysUserID) throws SQLException {
		createOrStore(p_Stmt, nonUniqueItemMBYO, sysUserID, false);
	}
	
	/**
	 * Selects the seven columns read by getCollection, in that order. "where 0 = 0" lets callers
	 * append any condition with " AND " without checking whether a WHERE is already there.
	 */
	private static String getSQLSelectAll() {
		return
			" select " +
			"NONUNIQUEITEM_ID, " +
			"MBYOPROTECTION, " +
			"CUSTOMER_ID, " +
			"CHARGEAFTERDATE, " +
			"INVOICELINE_ID, " +
			"SYSTEMUSER_ID, " +
			"TIMESTAMP " +
			" from NONUNIQUEITEMMBYO " +
			" where 0 = 0 ";
	}
	
	/**
	 * The eight columns are in the order loadInfo reads them, with REASONCODE_ID last.
	 */
	private static String getSQLSelectOneRecord() {
		return
			" select " +
			"NONUNIQUEITEM_ID, " +
			"MBYOPROTECTION, " +
			"CUSTOMER_ID, " +
			"CHARGEAFTERDATE, " +
			"INVOICELINE_ID, " +
			"SYSTEMUSER_ID, " +
			"TIMESTAMP, " +
			"REASONCODE_ID " +
			" from NONUNIQUEITEMMBYO " +
			" where NONUNIQUEITEM_ID = ? ";
	}
	
	/**
	 * The count passed to getParams must equal the eight columns listed, in the order the create
	 * path of createOrStore binds them.
	 */
	private static String getSQLInsert() {
		return
			" insert into NONUNIQUEITEMMBYO " +
			" (" +
			"NONUNIQUEITEM_ID, " +
			"MBYOPROTECTION, " +
			"CUSTOMER_ID, " +
			"CHARGEAFTERDATE, " +
			"INVOICELINE_ID, " +
			"SYSTEMUSER_ID, " +
			"TIMESTAMP, " +
			"REASONCODE_ID" +
			") " +
			" values ( " +
			getParams(8) +
			" )";
	}
	
	/**
	 * Seven SET placeholders followed by the key as the eighth, matching the store path of
	 * createOrStore.
	 */
	private static String getSQLUpdate() {
		return
			" update NONUNIQUEITEMMBYO " +
			" set  " +
			"MBYOPROTECTION = ?, " +
			"CUSTOMER_ID = ?, " +
			"CHARGEAFTERDATE = ?, " +
			"INVOICELINE_ID = ?, " +
			"SYSTEMUSER_ID = ?, " +
			"TIMESTAMP = ?, " +
			"REASONCODE_ID = ? " +
			" where NONUNIQUEITEM_ID = ? ";
	}
	
	private static String getSQLDelete() {
		return " delete from NONUNIQUEITEMMBYO where NONUNIQUEITEM_ID = ? ";
	}
	
	/**
	 * Collects a customer's rows whose charge-after date is on or before invoiceDate and that have
	 * no invoice line (NVL counts null and 0 alike). They are joined to NONUNIQUEITEM to find
	 * their wearer inventory and grouped into one list per inventory. Two rows share a list only
	 * if WearerInventory objects built from the same ID are equal map keys. Returns null rather
	 * than an empty map when nothing matches, and also when handle returns after a failure.
	 */
	public HashMap<WearerInventory, ArrayList<NonUniqueItemMBYO>> getLinesToInvoice(long customerID, Date invoiceDate) throws
			ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		HashMap<WearerInventory, ArrayList<NonUniqueItemMBYO>> mapOfNonUniqueItemMBYOperWemp = new HashMap<>();
		try {
			String sqlStatement = "select N.WEARERINVENTORY_ID, " +
				"       NONMBYO.NONUNIQUEITEM_ID, " +
				"       NONMBYO.MBYOPROTECTION, " +
				"       NONMBYO.CUSTOMER_ID, " +
				"       NONMBYO.CHARGEAFTERDATE, " +
				"       NONMBYO.INVOICELINE_ID, " +
				"       NONMBYO.SYSTEMUSER_ID, " +
				"       NONMBYO.TIMESTAMP, " +
				"       NONMBYO.REASONCODE_ID, " +
				"       RC.CHARGEMBYO " +
				"  from NONUNIQUEITEMMBYO NONMBYO " +
				"  join NONUNIQUEITEM N " +
				"    on NONMBYO.NONUNIQUEITEM_ID = N.NONUNIQUEITEM_ID " +
				"\t left outer join REASONCODE RC " +
				"    on RC.REASONCODE_ID = NONMBYO.REASONCODE_ID " +
				" where NONMBYO.CHARGEAFTERDATE <= ? " +
				"   and NONMBYO.CUSTOMER_ID = ? " +
				"   and NVL(NONMBYO.INVOICELINE_ID, 0) = 0 " +
				" order by N.WEARERINVENTORY_ID ";
			
			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;
			stmt.setDate(idx++, invoiceDate);
			stmt.setLong(idx, customerID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				int i = 1;
				WearerInventory wInv = new WearerInventory(rs.getLong(i++));
				// Runs once per row, so an inventory with three matching items is loaded three
				// times before the map lookup.
				genericLoadInfo(wInv);
				ArrayList<NonUniqueItemMBYO> al = mapOfNonUniqueItemMBYOperWemp.get(wInv);
				if (al == null) {
					al = new ArrayList<>();
					mapOfNonUniqueItemMBYOperWemp.put(wInv, al);
				}
				
				NonUniqueItemMBYO nonUniqueItemMBYO = new NonUniqueItemMBYO(rs.getLong(i++));
				nonUniqueItemMBYO.setMBYOProtection("Y".equals(rs.getString(i++)));
				nonUniqueItemMBYO.setCustomerID(rs.getLong(i++));
				nonUniqueItemMBYO.setChargeAfterDate(rs.getDate(i++));
				long invoiceId = rs.getLong(i++);
				if (!rs.wasNull()) {
					nonUniqueItemMBYO.setInvoiceLine(new InvoiceLineProduct(invoiceId));
				}
				nonUniqueItemMBYO.setSystemUserID(rs.getLong(i++));
				nonUniqueItemMBYO.setTimestamp(rs.getTimestamp(i++));
				// A reason code is always attached. When REASONCODE_ID is null, getLong gives 0
				// and the outer join gives a null CHARGEMBYO, so the row gets ReasonCode(0) with
				// chargeMBYO false, because "Y".equals(null) is false.
				ReasonCode reasonCode = new ReasonCode(rs.getLong(i++));
				reasonCode.setChargeMBYO("Y".equals(rs.getString(i++)));
				nonUniqueItemMBYO.setReasonCode(reasonCode);
				al.add(nonUniqueItemMBYO);
			}
			
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		}
		finally {
			DbUtils.close(rs, stmt);
		}
		if (mapOfNonUniqueItemMBYOperWemp.isEmpty()) {
			return null;
		} else {
			return mapOfNonUniqueItemMBYOperWemp;
		}
	}
	
	/**
	 * Stops before preparing anything when the list is null or empty. Every item passed in must
	 * already carry an invoice line, because its ID is read without a null check. All rows in one
	 * call get the same timestamp, and update counts are not checked.
	 */
	public void updateMBYOInvoiceLine(ArrayList<NonUniqueItemMBYO> processedNonUniqueItemMBYO) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		Timestamp timestamp = new Timestamp(System.currentTimeMillis());
		try {
			if (processedNonUniqueItemMBYO == null || processedNonUniqueItemMBYO.isEmpty()) {
				return;
			}
			String sqlStatement = "update NONUNIQUEITEMMBYO " +
				"   set INVOICELINE_ID = ?, " +
				"   \t\tSYSTEMUSER_ID = ?, " +
				"   \t\tTIMESTAMP = ? " +
				" where NONUNIQUEITEMMBYO.NONUNIQUEITEM_ID = ? ";
			stmt = con.prepareStatement(sqlStatement);
			for (NonUniqueItemMBYO u : processedNonUniqueItemMBYO) {
				stmt.setLong(1, u.getInvoiceLine().getID());
				stmt.setLong(2, getSysUserID());
				stmt.setTimestamp(3, timestamp);
				stmt.setLong(4, u.getID());
				stmt.executeUpdate();
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		finally {
			DbUtils.close(stmt);
		}
	}
	
	/**
	 * Deletes only rows with no invoice line whose charge-after date is exactly dateInactive and
	 * whose item belongs to the given wearer inventory, so rows that are already invoiced are
	 * kept.
	 */
	public void deleteAllMBYOforWinv(long wearerInventoryID, Date dateInactive) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try {
			String sqlStatement = "delete NONUNIQUEITEMMBYO UMBYO " +
				" where INVOICELINE_ID is null " +
				"\t\tand CHARGEAFTERDATE = ? " +
				"   and exists ( select 1 " +
				"                  from NONUNIQUEITEM UI join WEARERINVENTORY WI on  UI.WEARERINVENTORY_ID = WI.WEARERINVENTORY_ID " +
				"                 where UI.NONUNIQUEITEM_ID = UMBYO.NONUNIQUEITEM_ID " +
				"                   and WI.WEARERINVENTORY_ID = ? ) ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setDate(1, dateInactive);
			stmt.setLong(2, wearerInventoryID);
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		finally {
			DbUtils.close(stmt);
		}
	}
	
	/**
	 * Deletes the rows with no invoice line whose item points, through its replacement work order
	 * line, to the given work order.
	 */
	public void deleteAllMBYOforReplacementWorkOrder(long replacementWorkOrderID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try {
			String sqlStatement = "delete NONUNIQUEITEMMBYO UMBYO " +
				" where INVOICELINE_ID is null " +
				"   and exists ( select 1 " +
				"          from NONUNIQUEITEM NUI " +
				"          join WORKORDERLINE WOL " +
				"            on NUI.REPLACEMENTWORKORDERLINE_ID = WOL.WORKORDERLINE_ID " +
				"         where NUI.NONUNIQUEITEM_ID = UMBYO.NONUNIQUEITEM_ID " +
				"           and WOL.WORKORDER_ID = ? )";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, replacementWorkOrderID);
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		finally {
			DbUtils.close(stmt);
		}
	}
	
	/**
	 * Moves the rows with no invoice line for the inventory's items from oldDateInactive to
	 * newDateInactive and sets the protection flag on them. For example, old date 1 and new date 2
	 * changes only rows dated exactly 1. The four SET values are bound first, then the two WHERE
	 * values.
	 */
	public void updateAllMBYOforWinv(long wearerInventoryID, Date oldDateInactive, Date newDateInactive, boolean mbyoProtection) throws
			ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try {
			String sqlStatement = "update NONUNIQUEITEMMBYO UMBYO " +
				" \tset CHARGEAFTERDATE = ?, " +
				"\t\t\t\tMBYOPROTECTION = ?, " +
				"\t\t\t\tSYSTEMUSER_ID = ?, " +
				"\t\t\t\tTIMESTAMP = ? " +
				" where INVOICELINE_ID is null " +
				"\t\tand CHARGEAFTERDATE = ? " +
				"   and exists ( select 1 " +
				"                  from NONUNIQUEITEM UI join WEARERINVENTORY WI on  UI.WEARERINVENTORY_ID = WI.WEARERINVENTORY_ID " +
				"                 where UI.NONUNIQUEITEM_ID = UMBYO.NONUNIQUEITEM_ID " +
				"                   and WI.WEARERINVENTORY_ID = ? ) ";
			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			stmt.setDate(index++, newDateInactive);
			stmt.setString(index++, mbyoProtection ? "Y" : "N");
			stmt.setLong(index++, getSysUserID());
			stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
			stmt.setDate(index++, oldDateInactive);
			stmt.setLong(index++, wearerInventoryID);
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		finally {
			DbUtils.close(stmt);
		}
	}
	
	/**
	 * The SQL changes with the two options, so the bind index must follow the same conditions.
	 * With updateMbyoProtection false and oldDateInactive null there are four placeholders: new
	 * date, user, time and item. With both options in use there are six, the flag coming second
	 * and the old date last. Rows that already have an invoice line are never changed.
	 */
	public void updateMBYO(long nonUniqueItemID, Date oldDateInactive, Date newDateInactive, boolean updateMbyoProtection,
	                       boolean mbyoProtection) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try {
			String sqlStatement = "update NONUNIQUEITEMMBYO UMBYO " +
				" \tset CHARGEAFTERDATE = ?, " +
				(updateMbyoProtection ? "\t\t\t\tMBYOPROTECTION = ?, " : "") +
				"\t\t\t\tSYSTEMUSER_ID = ?, " +
				"\t\t\t\tTIMESTAMP = ? " +
				" where INVOICELINE_ID is null " +
				"\t\tand NONUNIQUEITEM_ID = ? " +
				(oldDateInactive != null ? "\t\tand CHARGEAFTERDATE = ? " : "");
			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			stmt.setDate(index++, newDateInactive);
			if (updateMbyoProtection) {
				stmt.setString(index++, mbyoProtection ? "Y" : "N");
			}
			stmt.setLong(index++, getSysUserID());
			stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(index++, nonUniqueItemID);
			if (oldDateInactive != null) {
				stmt.setDate(index++, oldDateInactive);
			}
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		finally {
			DbUtils.close(stmt);
		}
	}
	
	/**
	 * Returns true when the item has at least one row with no invoice line that either has no
	 * reason code or has a reason code whose CHARGEMBYO is 'Y'. It also returns false when handle
	 * returns after a failure.
	 */
	public boolean hasMBYONotCharged(long nonUniqueItemID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		boolean result = false;
		try {
			String sqlStatement = "select 1 " +
				"\t from NONUNIQUEITEMMBYO NONMBYO " +
				"\t left outer join REASONCODE RC " +
				"    on RC.REASONCODE_ID = NONMBYO.REASONCODE_ID " +
				" where NONMBYO.NONUNIQUEITEM_ID = ? " +
				"\t\tand NONMBYO.INVOICELINE_ID is null " +
				"\t\tand (NONMBYO.REASONCODE_ID is null or RC.CHARGEMBYO = ?)";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, nonUniqueItemID);
			stmt.setString(2, "Y");
			rs = stmt.executeQuery();
			if (rs.next()) {
				result = true;
			}
			
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}
	
}
