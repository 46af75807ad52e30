/*
 * Declares persistence for UniqueItemMBYO records. It covers statement-based create or store, and
 * invoicing that groups lines per WearerInventory for a customer and invoice date. Processed
 * records get their invoice line recorded through updateMBYOInvoiceLine. It also provides deletes
 * and inactive-date updates by wearer inventory, replacement work order or unique item.
 */
package obvatia.dal.scan;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Map;

import obvatia.bl.garment.WearerInventory;
import obvatia.bl.scan.UniqueItemMBYO;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of unique item mbyo.
 */
public interface IPDUniqueItemMBYO extends IPersistenceDelegate<UniqueItemMBYO> {

	/**
	 * Works on a PreparedStatement the caller passes in and throws SQLException rather than
	 * ServerArchipelException.
	 */
	public long createOrStore(PreparedStatement stmt, UniqueItemMBYO uniqueItemMBYO, long sysUserID, boolean createOperation) throws SQLException;

	/**
	 * Returns a Map keyed by WearerInventory, each value holding the UniqueItemMBYO lines for that
	 * key.
	 */
	public Map<WearerInventory, ArrayList<UniqueItemMBYO>> getLinesToInvoice(long customerID, Date invoiceDate) throws ServerArchipelException;

	public void updateMBYOInvoiceLine(ArrayList<UniqueItemMBYO> processedUniqueItemMBYO) throws ServerArchipelException;

	public void deleteAllMBYOforWinv(long wearerInventoryID, Date dateInactive) throws ServerArchipelException;

	public void deleteAllMBYOforReplacementWorkOrder(long replacementWorkOrderID) throws ServerArchipelException;

	public void updateAllMBYOforWinv(long wearerInventoryID, Date oldDateInactive, Date newDateInactive, boolean mbyoProtection) throws ServerArchipelException;

	public void updateMBYO(long uniqueItemID, Date oldDateInactive, Date newDateInactive, boolean updateMbyoProtection, boolean mbyoProtection) throws ServerArchipelException;

	public void updateReasonCode(long raggedItemId, long reasonCodeId) throws ServerArchipelException;
}
