/*
 * Declares persistence operations for NonUniqueItemMBYO records: statement-based create or store,
 * and an invoice-line update over processed records. It also provides deletes by wearer inventory
 * or replacement work order, and inactive-date updates that take both the old and the new date.
 */
package obvatia.dal.scan;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;

import obvatia.bl.scan.NonUniqueItemMBYO;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of non unique item mbyo.
 */
public interface IPDNonUniqueItemMBYO extends IPersistenceDelegate<NonUniqueItemMBYO> {

	/**
	 * Works on a PreparedStatement the caller passes in and throws SQLException rather than
	 * ServerArchipelException.
	 */
	public long createOrStore(PreparedStatement p_Stmt, NonUniqueItemMBYO nonUniqueItemMBYO, long sysUserID, boolean createOperation) throws SQLException;

	public void updateMBYOInvoiceLine(ArrayList<NonUniqueItemMBYO> processedNonUniqueItemMBYO) throws ServerArchipelException;

	public void deleteAllMBYOforWinv(long wearerInventoryID, Date dateInactive) throws ServerArchipelException;

	public void deleteAllMBYOforReplacementWorkOrder(long replacementWorkOrderID) throws ServerArchipelException;

	public void updateMBYO(long nonUniqueItemID, Date oldDateInactive, Date newDateInactive, boolean updateMbyoProtection, boolean mbyoProtection) throws ServerArchipelException;

	public boolean hasMBYONotCharged(long nonUniqueItemID) throws ServerArchipelException;

	public void updateAllMBYOforWinv(long wearerInventoryID, Date oldDateInactive, Date newDateInactive, boolean mbyoProtection) throws ServerArchipelException;

}
