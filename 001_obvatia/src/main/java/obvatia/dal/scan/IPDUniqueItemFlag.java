/*
 * Declares persistence for UniqueItemFlag records keyed by a unique item ID and a flag ID. It
 * creates records on replacement or COG events and offers existence and single-record look-ups by
 * item and flag. It also provides bulk store and load per item, updates tied to replacement and
 * packing notes, and the flag options for a dialog code.
 */
package obvatia.dal.scan;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import obvatia.bl.scan.UniqueItemFlag;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of unique item flag.
 */
public interface IPDUniqueItemFlag extends IPersistenceDelegate<UniqueItemFlag> {

	/**
	 * Takes uniqueItemID as an int, unlike the long item IDs elsewhere in this interface, and
	 * returns an int.
	 */
	public int updateUniqueItemFlagWhenReplaced(long workOrderLineID, int uniqueItemID, int quantity, boolean value4, int flagType, Date date, boolean value6, boolean activate) throws ServerArchipelException;

	public void createUniqueItemFlagWhenForReplacedItems(long invoiceLineID, long flagID, Date date) throws ServerArchipelException;

	public void createUniqueItemFlagWhenMakeCOG(List list, long flagID, Date date) throws ServerArchipelException;

	public boolean existsFlagForUniqueItem(long flagID, long uniqueItemID) throws ServerArchipelException;

	public void removeUniqueItemFlagForFlag(long uniqueItemID, long flagID) throws ServerArchipelException;

	public void storeAll(long uniqueItemID, List<UniqueItemFlag> list) throws ServerArchipelException;

	/**
	 * Unlike the updateColumn of the unique item delegate, this one names the key column and takes
	 * an expectedRows count.
	 */
	public void updateColumn(String tableName, String keyColumn, Long keyValue, String columnName, Long value, int expectedRows) throws ServerArchipelException;

	public void updateUniqueItemFlagReplacementOnDeliveryNoteProcessing(long packingNoteID, Date deliveryDate) throws ServerArchipelException;

	public UniqueItemFlag getUniqueItemFlag(long uniqueItemID, long flagID) throws ServerArchipelException;

	/**
	 * Returns a raw ArrayList; activeOnly narrows the load for the item.
	 */
	public ArrayList loadAll(long uniqueItemID, boolean activeOnly) throws ServerArchipelException;

	/** The flags the scan dialog with the code may set. */
	public List<obvatia.bl.garment.Flag> getFlagOptionsForDialog(String dialogCode) throws ServerArchipelException;

}
