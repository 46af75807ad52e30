/*
 * Maps MBYO charge rows in table UNIQUEITEMMBYO, keyed by a unique item link id, to UniqueItemMBYO
 * objects and back. The constructor builds the insert, update, delete and single-row select SQL
 * once and puts them in the inherited CREATE, STORE, REMOVE and LOAD fields. createOrStore and
 * loadInfo bind and read that SQL and let SQLException escape; every other method takes its
 * connection from Transaction and passes any failure to ExceptionHandlerServer.handle.
 * getLinesToInvoice collects uninvoiced rows grouped by wearer inventory, and
 * updateMBYOInvoiceLine then writes the new invoice line ids back. The remaining delete and update
 * methods only touch rows whose INVOICELINE_ID is null.
 */
package obvatia.dal.scan;

import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.scan.UniqueItemMBYO;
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
import java.util.Map;

import org.springframework.stereotype.Repository;

@Repository
final public class PDUniqueItemMBYO extends PersistenceDelegate<UniqueItemMBYO> implements IPDUniqueItemMBYO {

	/**
	 * The placeholder order in the insert and update strings must match the binding order in
	 * createOrStore, and the column order of the single-row select must match the reads in
	 * loadInfo.
	 */
	@SuppressWarnings("deprecation")
	public PDUniqueItemMBYO() {
		this.CREATE = this.getSQLInsert();
		this.STORE = this.getSQLUpdate();
		this.REMOVE = this.getSQLDelete();
		this.LOAD = this.getSQLSelectOneRecord();
	}

	@SuppressWarnings("deprecation")
	@Override
	public ArrayList<UniqueItemMBYO> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// The connection belongs to the current transaction, so the finally block closes only the
		// result set and statement and leaves the connection open.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<UniqueItemMBYO> al = null;
		UniqueItemMBYO uniqueItemMBYO;
		int index;
		try {
			String sqlStatement = this.getSQLSelectAll();
			// The base select ends in "where 0 = 0", so any criteria fragment can be appended with
			// " AND " without checking whether a where clause already exists.
			String sqlWhere = this.getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
			stmt = con.prepareStatement(sqlStatement);
			// Variables are bound only when a where fragment was produced, because without one the
			// statement has no placeholders.
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			// The fetch size only sets the list's starting capacity; a value of 0 still gives a
			// usable list that grows as rows are added.
			al = new ArrayList<>(rs.getFetchSize());
			while (rs.next()) {
				index = 1;
				// The select-all columns leave out REASONCODE_ID, so objects from this list never
				// get a reason code, unlike objects filled by loadInfo.
				uniqueItemMBYO = new UniqueItemMBYO(rs.getLong(index++));
				uniqueItemMBYO.setMBYOProtection("Y".equals(rs.getString(index++)));
				uniqueItemMBYO.setCustomerID(rs.getLong(index++));
				uniqueItemMBYO.setChargeAfterDate(rs.getDate(index++));
				// getLong returns 0 for SQL NULL, so wasNull is what separates a missing invoice
				// line from a real id; when it is null the invoice line stays unset.
				long invoiceId = rs.getLong(index++);
				if (!rs.wasNull())
					uniqueItemMBYO.setInvoiceLine(new InvoiceLineProduct(invoiceId));
				uniqueItemMBYO.setSystemUserID(rs.getLong(index++));
				uniqueItemMBYO.setTimestamp(rs.getTimestamp(index++));
				al.add(uniqueItemMBYO);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// If handle returns instead of throwing, the caller gets null when the failure came before
		// the list was created, or a partly filled list otherwise.
		return al;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void loadInfo(PreparedStatement stmt, UniqueItemMBYO uniqueItemMBYO) throws SQLException {
		int index = 1;
		ResultSet rs = null;
		try {
			// The only placeholder in the LOAD statement is the UNIQUEITEM_LINK_ID, so only the
			// key is bound.
			stmt.setLong(1, uniqueItemMBYO.getID());
			rs = stmt.executeQuery();
			// A missing row is reported as an SQLException whose vendor code is NO_DATA_FOUND,
			// which lets callers tell "not there" apart from other SQL errors.
			if (!rs.next())
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);

			// Reading starts at column 2 because column 1 is the key, which the object already
			// holds.
			index = 2;
			uniqueItemMBYO.setMBYOProtection("Y".equals(rs.getString(index++)));
			uniqueItemMBYO.setCustomerID(rs.getLong(index++));
			uniqueItemMBYO.setChargeAfterDate(rs.getDate(index++));
			long invoiceId = rs.getLong(index++);
			if (!rs.wasNull())
				uniqueItemMBYO.setInvoiceLine(new InvoiceLineProduct(invoiceId));
			uniqueItemMBYO.setSystemUserID(rs.getLong(index++));
			uniqueItemMBYO.setTimestamp(rs.getTimestamp(index++));
			// Column 8 is REASONCODE_ID; a NULL there sets the reason code to null explicitly, so
			// reloading an object clears a reason code it held before.
			long id = rs.getLong(index++);
			if (!rs.wasNull())
				uniqueItemMBYO.setReasonCode(new ReasonCode(id));
			else
				uniqueItemMBYO.setReasonCode(null);
		} finally {
			DbUtils.close(rs);
		}
	}

	@Override
	public void loadDetails(UniqueItemMBYO uniqueItemMBYO) throws ServerArchipelException {
		// Do nothing ...
	}

	@SuppressWarnings("deprecation")
	public long createOrStore(PreparedStatement stmt, UniqueItemMBYO uniqueItemMBYO, long sysUserID, boolean createOperation) throws SQLException {
		int index = 1;
		if (createOperation) // CREATE
			stmt.setLong(index++, uniqueItemMBYO.getID());
		// The flag is stored as "Y" or "N", and the readers treat only "Y" as true.
		stmt.setString(index++, uniqueItemMBYO.isMBYOProtection() ? "Y" : "N");
		stmt.setLong(index++, uniqueItemMBYO.getCustomerID());
		stmt.setDate(index++, uniqueItemMBYO.getChargeAfterDate());
		if (uniqueItemMBYO.getInvoiceLine() != null)
			stmt.setLong(index++, uniqueItemMBYO.getInvoiceLine().getID());
		else
			stmt.setNull(index++, Types.NUMERIC);
		stmt.setLong(index++, sysUserID);
		// The row gets the current time, not the object's own timestamp, and the object's
		// timestamp is not changed here.
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		if (uniqueItemMBYO.getReasonCode() != null)
			stmt.setLong(index++, uniqueItemMBYO.getReasonCode().getID());
		else
			stmt.setNull(index++, Types.NUMERIC);
		if (!createOperation)
			stmt.setLong(index++, uniqueItemMBYO.getID());

		int rows = stmt.executeUpdate();
		// An update that matches no row raises NO_DATA_FOUND. The returned id is the caller's own
		// key, not one the database generated.
		if (!createOperation && rows == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		return uniqueItemMBYO.getID();
	}

	@SuppressWarnings("static-method")
	@Override
	public long create(PreparedStatement stmt, UniqueItemMBYO uniqueItemMBYO, long sysUserID) throws SQLException {
		return this.createOrStore(stmt, uniqueItemMBYO, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, UniqueItemMBYO uniqueItemMBYO, long sysUserID) throws SQLException {
		this.createOrStore(stmt, uniqueItemMBYO, sysUserID, false);
	}

	private static String getSQLSelectAll() {
		return " select UNIQUEITEM_LINK_ID, MBYOPROTECTION, CUSTOMER_ID, CHARGEAFTERDATE, INVOICELINE_ID, SYSTEMUSER_ID, TIMESTAMP " +

		" from UNIQUEITEMMBYO " +

		" where 0 = 0 ";
	}

	/**
	 * Unlike the select-all query, this one also returns REASONCODE_ID as column 8 for loadInfo.
	 */
	private static String getSQLSelectOneRecord() {
		return " select UNIQUEITEM_LINK_ID, MBYOPROTECTION, CUSTOMER_ID, CHARGEAFTERDATE, INVOICELINE_ID, SYSTEMUSER_ID, TIMESTAMP, REASONCODE_ID " +

		" from UNIQUEITEMMBYO " +

		" where UNIQUEITEM_LINK_ID = ? ";
	}

	/**
	 * The 8 passed to getParams equals the number of columns listed in the insert.
	 */
	private static String getSQLInsert() {
		return " insert into UNIQUEITEMMBYO " +

		" (UNIQUEITEM_LINK_ID, MBYOPROTECTION, CUSTOMER_ID, CHARGEAFTERDATE, INVOICELINE_ID, SYSTEMUSER_ID, TIMESTAMP, REASONCODE_ID) " +

		" values ( " + getParams(8) + " )";
	}

	private static String getSQLUpdate() {
		return " update UNIQUEITEMMBYO " +

		" set  MBYOPROTECTION = ?, CUSTOMER_ID = ?, CHARGEAFTERDATE = ?, INVOICELINE_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?, REASONCODE_ID = ? " +

		" where UNIQUEITEM_LINK_ID = ? ";
	}

	private static String getSQLDelete() {
		return " delete from UNIQUEITEMMBYO where UNIQUEITEM_LINK_ID = ? ";
	}

	/**
	 * Returns all not yet invoiced UNIQUEITEMMBYO's Map per WearerInventory,
	 * or null when there are none.
	 */
	@Override
	public Map<WearerInventory, ArrayList<UniqueItemMBYO>> getLinesToInvoice(long customerID, Date invoiceDate) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		// Rows are grouped by looking up a freshly built WearerInventory on each row, so rows
		// share a list only if WearerInventory equality treats two instances with the same data as
		// equal.
		Map<WearerInventory, ArrayList<UniqueItemMBYO>> mapOfUniqueItemMBYOperWemp = new HashMap<>();
		try {
		// @formatter:off 

		/******CONDITIONS TO TAKE INTO ACCOUNT FROM UNIQUEITEMMBYO Point Of View******/
		// 1]	Charge progress reached And Covered?: CHARGEAFTERDATE <= ?
		// 2]	Customer:							  CUSTOMER_ID = ?
		String sqlStatement =
				"select NVL(UN.WEARERINVENTORY_ID,\r\n" + 
				"           (select WI.WEARERINVENTORY_ID\r\n" + 
				"              from WEARERINVENTORY WI\r\n" + 
				"             where WI.WEAREREMPLOYMENT_ID = RI.WEAREREMPLOYMENT_LINK_ID\r\n" + 
				"               and RI.PRODUCT_LINK_ID = WI.PRODUCT_ID\r\n" + 
				"               and RI.SIZEDEFINITION_LINK_ID = WI.SIZEDEFINITION_ID)) WEARERINVENTORY_ID, " + 
				"    NVL(UN.WEAREREMPLOYMENT_ID, RI.WEAREREMPLOYMENT_LINK_ID) WEAREREMPLOYMENT_ID, " +
				"       UMBYO.UNIQUEITEM_LINK_ID, " +
				"       UMBYO.MBYOPROTECTION, " +
				"       UMBYO.CUSTOMER_ID, " + 
				"       UMBYO.CHARGEAFTERDATE, "+
				"       UMBYO.INVOICELINE_ID, " + 
				"       UMBYO.SYSTEMUSER_ID, " + 
				"       UMBYO.TIMESTAMP, " + 
				"       UMBYO.REASONCODE_ID, " + 
				"       RC.CHARGEMBYO " +
				"  from UNIQUEITEMMBYO UMBYO " +
				"  left outer join UNIQUEITEMNONPOOL UN " +
				"    on UN.UNIQUEITEM_ID = UMBYO.UNIQUEITEM_LINK_ID " + 
				"  left outer join RAGGEDITEM RI " +
				"    on RI.RAGGEDITEM_ID = UMBYO.UNIQUEITEM_LINK_ID " +
				"\t left outer join REASONCODE RC " + 
				"    on RC.REASONCODE_ID = UMBYO.REASONCODE_ID " +
				" where CHARGEAFTERDATE <= ? " +
				"   and CUSTOMER_ID = ? " +
				"   and NVL(UMBYO.INVOICELINE_ID, 0) = 0 " + // only un-invoiced lines
				" order by WEAREREMPLOYMENT_ID ";
		// @formatter:on
			stmt = con.prepareStatement(sqlStatement);
			// The wearer inventory comes from UNIQUEITEMNONPOOL when the item is there; otherwise
			// it is looked up through RAGGEDITEM by employment, product and size.
			// NVL(INVOICELINE_ID, 0) = 0 treats both NULL and 0 as not yet invoiced. The invoice
			// date binds to CHARGEAFTERDATE <= ? and then the customer id.
			int idx = 1;
			stmt.setDate(idx++, invoiceDate);
			stmt.setLong(idx, customerID);
			rs = stmt.executeQuery();

			WearerInventory winv;
			WearerEmployment wemp;
			UniqueItemMBYO uniqueItemMBYO;
			ReasonCode reason;
			ArrayList<UniqueItemMBYO> al;
			while (rs.next()) {
				int index = 1;
				// Load into the Parent Wearer Inventory Object ALL the info needed AND Create
				// the Map if does not exists YET!
				long wInvID = rs.getLong(index++);
				winv = new WearerInventory(wInvID);
				if (wInvID > 0) // ORPHAN will have <= 0
					this.genericLoad(winv);
				// The employment is set after genericLoad, so the employment id from the query
				// overrides any loaded value.
				wemp = new WearerEmployment(rs.getLong(index++));
				winv.setWearerEmployment(wemp);

				al = mapOfUniqueItemMBYOperWemp.get(winv);
				if (al == null) {
					al = new ArrayList<>();
					mapOfUniqueItemMBYOperWemp.put(winv, al);
				}

				// UNIQUEITEM_LINK_ID, MBYOPROTECTION, CUSTOMER_ID, CHARGEAFTERDATE, INVOICELINE_ID,
				// SYSTEMUSER_ID, TIMESTAMP, REASONCODE_ID
				uniqueItemMBYO = new UniqueItemMBYO(rs.getLong(index++));
				uniqueItemMBYO.setMBYOProtection("Y".equals(rs.getString(index++)));
				uniqueItemMBYO.setCustomerID(rs.getLong(index++));
				uniqueItemMBYO.setChargeAfterDate(rs.getDate(index++));

				long invoiceId = rs.getLong(index++);
				if (!rs.wasNull())
					uniqueItemMBYO.setInvoiceLine(new InvoiceLineProduct(invoiceId));

				uniqueItemMBYO.setSystemUserID(rs.getLong(index++));
				uniqueItemMBYO.setTimestamp(rs.getTimestamp(index++));
				// REASONCODE_ID and CHARGEMBYO are read without wasNull, so a row with no reason
				// code still gets a ReasonCode with id 0 whose chargeMBYO flag is false.
				reason = new ReasonCode(rs.getLong(index++));
				reason.setChargeMBYO("Y".equals(rs.getString(index++)));
				uniqueItemMBYO.setReasonCode(reason);

				al.add(uniqueItemMBYO);
			}

			// No matching rows give null rather than an empty map, so callers must check for null.
			if(mapOfUniqueItemMBYOperWemp.isEmpty()) {
				return null;
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			// After a handled failure the method also returns null, the same result as having no
			// lines.
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
		return mapOfUniqueItemMBYOperWemp;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void updateMBYOInvoiceLine(ArrayList<UniqueItemMBYO> processedUniqueItemMBYO) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		// One timestamp is created before the loop, so every row updated in this call carries the
		// same time.
		Timestamp timestamp = new Timestamp(System.currentTimeMillis());
		try {
			if (processedUniqueItemMBYO == null || processedUniqueItemMBYO.isEmpty())
				return;

			String sqlStatement = "update UNIQUEITEMMBYO  " + "  set INVOICELINE_ID = ?,  " + "  \t\tSYSTEMUSER_ID = ?,  " + "  \t\tTIMESTAMP = ? " + " where UNIQUEITEMMBYO.UNIQUEITEM_LINK_ID = ? ";
			stmt = con.prepareStatement(sqlStatement);
			// Each item must already carry its invoice line; a null one throws inside the loop and
			// goes to the handler after the earlier items were updated. Rows are updated one at a
			// time and the row counts are not checked.
			for (UniqueItemMBYO u : processedUniqueItemMBYO) {
				stmt.setLong(1, u.getInvoiceLine().getID());
				stmt.setLong(2, this.getSysUserID());
				stmt.setTimestamp(3, timestamp);
				stmt.setLong(4, u.getID());
				stmt.executeUpdate();
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void deleteAllMBYOforWinv(long wearerInventoryID, Date dateInactive) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try {
			// Only uninvoiced rows are deleted, and only those whose item is a UNIQUEITEMNONPOOL
			// entry of the given inventory. A null dateInactive deletes all such rows; otherwise
			// only rows with exactly that charge-after date are deleted.
			String sqlStatement = "delete UNIQUEITEMMBYO UMBYO " + " where INVOICELINE_ID is null " + (dateInactive != null ? "		and CHARGEAFTERDATE = ? " : "") + "   and exists ( select 1 " + "                  from UNIQUEITEMNONPOOL UI " + "                 where UI.UNIQUEITEM_ID = UMBYO.UNIQUEITEM_LINK_ID  "
					+ "                  and UI.WEARERINVENTORY_ID = ? ) "

			;
			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;
			// Parameters are bound in the order they appear in the SQL text: the optional date
			// first, then the inventory id.
			if (dateInactive != null)
				stmt.setDate(idx++, dateInactive);
			stmt.setLong(idx++, wearerInventoryID);
			stmt.executeUpdate();

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void deleteAllMBYOforReplacementWorkOrder(long replacementWorkOrderID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try {
			// Deletes uninvoiced rows whose non-pool item points at a replacement work order line
			// belonging to the given work order.
			String sqlStatement = "delete UNIQUEITEMMBYO UMBYO " + " where INVOICELINE_ID is null " + "   and exists ( select 1 " + "           from UNIQUEITEMNONPOOL UI " + "           join WORKORDERLINE WOL" + "             on UI.REPLACEMENTWORKORDERLINE_ID = WOL.WORKORDERLINE_ID " + "         where UI.UNIQUEITEM_ID = UMBYO.UNIQUEITEM_LINK_ID  "
					+ "           and WOL.WORKORDER_ID = ? )";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, replacementWorkOrderID);
			stmt.executeUpdate();

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void updateAllMBYOforWinv(long wearerInventoryID, Date oldDateInactive, Date newDateInactive, boolean mbyoProtection) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try {
			// Moves uninvoiced rows from the old charge-after date to the new one and sets the
			// protection flag. Only rows whose item is a non-pool item of the inventory, or a
			// ragged item matching its employment, product, size and finishing method, are
			// changed. A null old date matches nothing, because SQL "= NULL" is never true.
			String sqlStatement = "update UNIQUEITEMMBYO UMBYO " + " 	set CHARGEAFTERDATE = ?, " + "				MBYOPROTECTION = ?, " + "				SYSTEMUSER_ID = ?, " + "				TIMESTAMP = ? " + " where INVOICELINE_ID is null "
					+ "		and CHARGEAFTERDATE = ? " + "   and exists  (select 1 " + "          from WEARERINVENTORY WI " + "          left outer join UNIQUEITEMNONPOOL UI " + "            on UI.WEARERINVENTORY_ID = WI.WEARERINVENTORY_ID " + "          left outer join RAGGEDITEM RI "
					+ "            on RI.WEAREREMPLOYMENT_LINK_ID = WI.WEAREREMPLOYMENT_ID  " + "           and WI.PRODUCT_ID = RI.PRODUCT_LINK_ID  " + "           and WI.SIZEDEFINITION_ID = RI.SIZEDEFINITION_LINK_ID   " + "           and WI.FINISHINGMETHOD_ID = RI.FINISHINGMETHOD_ID " + "         where WI.WEARERINVENTORY_ID = ? " + "           and NVL(UI.UNIQUEITEM_ID, RI.RAGGEDITEM_ID) = UMBYO.UNIQUEITEM_LINK_ID) ";

			stmt = con.prepareStatement(sqlStatement);

			// The binding order is new date, Y/N flag, user, current time, old date and inventory
			// id, matching the six placeholders in the SQL.
			int index = 1;
			stmt.setDate(index++, newDateInactive);
			stmt.setString(index++, mbyoProtection ? "Y" : "N");
			stmt.setLong(index++, this.getSysUserID());
			stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
			stmt.setDate(index++, oldDateInactive);
			stmt.setLong(index++, wearerInventoryID);
			
			stmt.executeUpdate();

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	/**
	 * Update all for a Uniqueitem MBYO GL and MBYO Protection charge
	 */
	@Override
	public void updateMBYO(long uniqueItemID, Date oldDateInactive, Date newDateInactive, boolean updateMbyoProtection, boolean mbyoProtection) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try {
			// The SQL text changes with both flags, so the index below skips exactly the
			// placeholders that were left out. For example, with updateMbyoProtection false and an
			// old date given, the order is new date 1, user 2, time 3, item id 4 and old date 5.
			String sqlStatement = "update UNIQUEITEMMBYO UMBYO " + " 	set CHARGEAFTERDATE = ?, " + (updateMbyoProtection ? "				MBYOPROTECTION = ?, " : "") + "				SYSTEMUSER_ID = ?, " + "				TIMESTAMP = ? " + " where INVOICELINE_ID is null " + "		and UNIQUEITEM_LINK_ID = ? "
					+ (oldDateInactive != null ? "		and CHARGEAFTERDATE = ? " : "");

			stmt = con.prepareStatement(sqlStatement);

			int index = 1;
			stmt.setDate(index++, newDateInactive);
			if (updateMbyoProtection)
				stmt.setString(index++, mbyoProtection ? "Y" : "N");
			stmt.setLong(index++, this.getSysUserID());
			stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(index++, uniqueItemID);
			if (oldDateInactive != null)
				stmt.setDate(index++, oldDateInactive);
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void updateReasonCode(long raggedItemId, long reasonCodeId) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try {
			// The raggedItemId argument is matched against UNIQUEITEM_LINK_ID, and only a row that
			// is still uninvoiced gets the new reason code.
			String sqlStatement = "update UNIQUEITEMMBYO UMBYO " + "   set UMBYO.REASONCODE_ID = ?, " + "       UMBYO.SYSTEMUSER_ID = ?, " + "       UMBYO.TIMESTAMP     = ? " + " where UMBYO.INVOICELINE_ID is null " + "   and UMBYO.UNIQUEITEM_LINK_ID = ?";

			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			stmt.setLong(index++, reasonCodeId);
			stmt.setLong(index++, this.getSysUserID());
			stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(index++, raggedItemId);
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}
}
