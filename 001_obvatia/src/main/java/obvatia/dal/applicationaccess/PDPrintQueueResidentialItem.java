/*
 * Persists PRINTQUEUERESIDENTIALITEM rows, the print jobs for residential item labels, in the same
 * pattern as the general print queue. read and bind map the 18 selected columns and the nullable
 * foreign keys. create and store reuse bind at offsets 2 and 1, and select serves list queries.
 * Two further operations work on stored rows: loading the label printer a job points to, and
 * linking a residential item's unlinked labels to a client delivery note.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.PrintQueueResidentialItem;
import obvatia.bl.applicationaccess.LabelPrinter;
import obvatia.bl.garment.LabelLayout;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.pwb.UniqueResidentialItem;
import obvatia.bl.pwb.Client;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Persistence Delegator for <code>PrintQueueResidentialItem</code> (table PRINTQUEUERESIDENTIALITEM): the labels of residential items waiting to be printed.
 */
@Repository
public class PDPrintQueueResidentialItem extends PersistenceDelegate<PrintQueueResidentialItem> implements IPDPrintQueueResidentialItem {

	/**
	 * There are 15 names here, matched by getParams(15) and the 15 data values of bind. In read
	 * they sit at positions 2 to 16, with the user at 17 and the timestamp at 18.
	 */
	private static final String COLUMNS = "LABELPRINTER_ID, LABELLAYOUT_ID, UNIQUERESIDENTIALITEM_ID, CLIENT_ID, BUSINESSUNIT_ID, INVOICEDBUSINESSUNIT_ID, QUANTITY, STATIONNUMBER, CLIENTDELIVERYNOTE_ID, CHARGEABLE, PREPRINTED, PATCHING, PROCESSED, AMOUNT, CREATIONDATE";

	private static final String SELECT = "select PRINTQUEUERESIDENTIALITEM_ID, " + COLUMNS + ", SYSTEMUSER_ID, TIMESTAMP from PRINTQUEUERESIDENTIALITEM";

	public PDPrintQueueResidentialItem() {
		CREATE = "insert into PRINTQUEUERESIDENTIALITEM (PRINTQUEUERESIDENTIALITEM_ID, " + COLUMNS + ", SYSTEMUSER_ID, TIMESTAMP) values (?, " + getParams(15) + ", ?, systimestamp)";
		// STORE takes the 15 columns as parameters 1 to 15, the user as 16 and the id as 17.
		STORE = "update PRINTQUEUERESIDENTIALITEM set " + COLUMNS.replace(",", " = ?,") + " = ?, SYSTEMUSER_ID = ?, TIMESTAMP = systimestamp where PRINTQUEUERESIDENTIALITEM_ID = ?";
		REMOVE = "delete from PRINTQUEUERESIDENTIALITEM where PRINTQUEUERESIDENTIALITEM_ID = ?";
		LOAD = SELECT + " where PRINTQUEUERESIDENTIALITEM_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from PRINTQUEUERESIDENTIALITEM where PRINTQUEUERESIDENTIALITEM_ID = ? for update";
	}

	@Override
	public void loadInfo(PreparedStatement stmt, PrintQueueResidentialItem po) throws Exception {
		stmt.setLong(1, po.getID());
		try (ResultSet rs = stmt.executeQuery()) {
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, po);
		}
	}

	private static PrintQueueResidentialItem read(ResultSet rs, PrintQueueResidentialItem po) throws SQLException {
		po.setID(rs.getLong(1));
		long labelPrinterId = rs.getLong(2);
		// Unlike the general print queue, the label printer is always rebuilt from the column
		// here, and any printer object already on the record is dropped.
		po.setLabelPrinter(rs.wasNull() ? null : new LabelPrinter(labelPrinterId));
		long labelLayoutId = rs.getLong(3);
		po.setLabelLayout(rs.wasNull() ? null : new LabelLayout(labelLayoutId));
		long uniqueResidentialItemId = rs.getLong(4);
		po.setUniqueResidentialItem(rs.wasNull() ? null : new UniqueResidentialItem(uniqueResidentialItemId));
		long clientId = rs.getLong(5);
		po.setClient(rs.wasNull() ? null : new Client(clientId));
		long businessUnitId = rs.getLong(6);
		po.setBusinessUnit(rs.wasNull() ? null : new BusinessUnit(businessUnitId));
		long invoicedBusinessUnitId = rs.getLong(7);
		po.setInvoicedBusinessUnit(rs.wasNull() ? null : new BusinessUnit(invoicedBusinessUnitId));
		po.setQuantity(rs.getInt(8));
		po.setStationNumber(rs.getString(9));
		// The delivery note id is kept as a bare long, so NULL reads as 0. bind writes 0 back as
		// NULL, so an unlinked row stays NULL after a store.
		po.setClientDeliveryNoteID(rs.getLong(10));
		po.setChargeable(rs.getInt(11) == 1);
		po.setPreprinted(rs.getInt(12) == 1);
		// PATCHING is kept as a plain number, not turned into a 1/0 flag like the columns around
		// it.
		po.setPatching(rs.getInt(13));
		po.setProcessed(rs.getInt(14) == 1);
		po.setAmount(rs.getDouble(15));
		po.setCreationDate(rs.getTimestamp(16));
		po.setSystemUserID(rs.getLong(17));
		po.setTimestamp(rs.getTimestamp(18));
		return po;
	}

	/**
	 * Fills 16 values from i and returns the next index. From 2 in create it covers 2 to 17. From
	 * 1 in store it covers 1 to 16 and returns 17 for the id.
	 */
	private static int bind(PreparedStatement stmt, int i, PrintQueueResidentialItem po, long sysUserID) throws SQLException {
		if (po.getLabelPrinter() == null) {
			stmt.setNull(i++, Types.NUMERIC);
		} else {
			stmt.setLong(i++, po.getLabelPrinter().getID());
		}
		if (po.getLabelLayout() == null) {
			stmt.setNull(i++, Types.NUMERIC);
		} else {
			stmt.setLong(i++, po.getLabelLayout().getID());
		}
		if (po.getUniqueResidentialItem() == null) {
			stmt.setNull(i++, Types.NUMERIC);
		} else {
			stmt.setLong(i++, po.getUniqueResidentialItem().getID());
		}
		if (po.getClient() == null) {
			stmt.setNull(i++, Types.NUMERIC);
		} else {
			stmt.setLong(i++, po.getClient().getID());
		}
		if (po.getBusinessUnit() == null) {
			stmt.setNull(i++, Types.NUMERIC);
		} else {
			stmt.setLong(i++, po.getBusinessUnit().getID());
		}
		if (po.getInvoicedBusinessUnit() == null) {
			stmt.setNull(i++, Types.NUMERIC);
		} else {
			stmt.setLong(i++, po.getInvoicedBusinessUnit().getID());
		}
		stmt.setInt(i++, po.getQuantity());
		stmt.setString(i++, po.getStationNumber());
		// 0 is the value for "no delivery note" and is written as NULL, matching how read turns
		// NULL into 0.
		if (po.getClientDeliveryNoteID() == 0) {
			stmt.setNull(i++, Types.NUMERIC);
		} else {
			stmt.setLong(i++, po.getClientDeliveryNoteID());
		}
		stmt.setInt(i++, po.isChargeable() ? 1 : 0);
		stmt.setInt(i++, po.isPreprinted() ? 1 : 0);
		stmt.setInt(i++, po.getPatching());
		stmt.setInt(i++, po.isProcessed() ? 1 : 0);
		stmt.setDouble(i++, po.getAmount());
		stmt.setTimestamp(i++, po.getCreationDate());
		stmt.setLong(i++, sysUserID);
		return i;
	}

	@Override
	public long create(PreparedStatement stmt, PrintQueueResidentialItem po, long sysUserID) throws Exception {
		// The key is taken from getTableNextID and bound as parameter 1, ahead of the bind block.
		long id = getTableNextID("PRINTQUEUERESIDENTIALITEM");
		stmt.setLong(1, id);
		bind(stmt, 2, po, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, PrintQueueResidentialItem po, long sysUserID) throws Exception {
		int i = bind(stmt, 1, po, sysUserID);
		stmt.setLong(i, po.getID());
		stmt.executeUpdate();
	}

	@Override
	public String getDBColumnByProperty(String property) {
		String column = property.toUpperCase();
		// Only whole column names match. For example, "clientDeliveryNote_ID" becomes
		// CLIENTDELIVERYNOTE_ID and is used as is.
		if (("," + COLUMNS.replace(" ", "") + ",PRINTQUEUERESIDENTIALITEM_ID,").contains("," + column + ",")) {
			return column;
		}
		return super.getDBColumnByProperty(property);
	}

	@Override
	public ArrayList<PrintQueueResidentialItem> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		return select(getSQLWhere(sc), sc);
	}

	protected ArrayList<PrintQueueResidentialItem> select(String where, SelectionCriteria sc, Object... params) throws ServerArchipelException {
		ArrayList<PrintQueueResidentialItem> result = new ArrayList<>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(SELECT + (where == null ? "" : " where " + where) + " order by PRINTQUEUERESIDENTIALITEM_ID");
			int i = 1;
			if (sc != null) {
				i = doBindVariables(1, stmt, sc);
			}
			for (Object p : params) {
				bindValue(stmt, i++, p);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				result.add(read(rs, new PrintQueueResidentialItem()));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/** Loads what the label shows besides the queue row: the label printer. */
	@Override
	public void loadAdditionalPrintInformation(PrintQueueResidentialItem printQueue) throws ServerArchipelException {
		// With no printer on the record nothing is loaded. Otherwise the printer object is passed
		// to the label printer delegate found by class.
		if (printQueue.getLabelPrinter() != null) {
			getPersistenceDelegateByPO(LabelPrinter.class).load(printQueue.getLabelPrinter());
		}
	}

	/** The labels of the residential item are charged on the client delivery note. */
	@Override
	public void updateClientDeliveryNote(long uniqueResidentialItemID, long clientDeliveryNoteID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			// The "is null" condition touches only labels not yet on a note. Rows already linked
			// keep their note, so repeating the call with another note changes nothing. Every
			// unlinked row of the item is updated in one statement. No matching row is not treated
			// as an error, because the update count is never checked.
			stmt = Transaction.getConnection().prepareStatement("update PRINTQUEUERESIDENTIALITEM set CLIENTDELIVERYNOTE_ID = ? "
					+ "where UNIQUERESIDENTIALITEM_ID = ? and CLIENTDELIVERYNOTE_ID is null");
			stmt.setLong(1, clientDeliveryNoteID);
			stmt.setLong(2, uniqueResidentialItemID);
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}
}
