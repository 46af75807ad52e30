/*
 * Declares persistence operations for NonUniqueItem records, mostly grouped around a wearer
 * inventory. It fetches items per wearer inventory ID and rags them in batches with a ReasonCode
 * and RagReason. It also updates charged-for-loss state over lists of WearerInventory. Several
 * methods take a raw List or return a raw ArrayList, so these signatures do not fix the element
 * types.
 */
package obvatia.dal.scan;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.pwb.Batch;
import obvatia.bl.scan.NonUniqueItem;
import obvatia.bl.scan.RagReason;
import obvatia.bl.scan.ScanProcesses;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * Persistence delegate of non unique item.
 */
public interface IPDNonUniqueItem extends IPersistenceDelegate<NonUniqueItem> {

	/**
	 * Takes an int quantity alongside the wearer inventory ID; the returned list is raw.
	 */
	public ArrayList getAllNonUniqueItemsPerWearerInv(long wearerInventoryID, int quantity) throws ServerArchipelException;

	public ArrayList<NonUniqueItem> getAllNonUniqueItemsPerWearerInvForMBYO(long wearerInventoryID) throws ServerArchipelException;

	public void loadInfo(NonUniqueItem nonUniqueItem) throws ServerArchipelException;

	/**
	 * Three ragInBatch overloads: the two that take a List return the resulting Batch, while the
	 * WearerInventory one with ScanProcesses returns an int.
	 */
	public Batch ragInBatch(List list, ReasonCode reasonCode, RagReason ragReason) throws ServerArchipelException;

	/** Rags the non-unique items of a wearer inventory; returns how many were ragged. */
	public int ragInBatch(WearerInventory wearerInventory, ReasonCode reasonCode, RagReason ragReason, ScanProcesses scanProcesses) throws ServerArchipelException;

	/**
	 * Adds onlyOlder with a date, plus a further boolean, to the list-based variant.
	 */
	public Batch ragInBatch(List list, ReasonCode reasonCode, RagReason ragReason, boolean onlyOlder, Date date, boolean value2) throws ServerArchipelException;

	public void updateChargedForLoss(List list, List<WearerInventory> list2, Date date) throws ServerArchipelException;

	public void updateChargedForLossDecreaseInv(List<WearerInventory> list, Date date) throws ServerArchipelException;

	/**
	 * Quantity is a double here, unlike the int quantities of the per-inventory look-up and the
	 * replacement flag update.
	 */
	public void updateChargedForLossToNo(List<WearerInventory> list, double quantity) throws ServerArchipelException;

	public void updateChargedForLossToNoForReplacementOrDecrease(List<WearerInventory> list, double quantity, Date date, int automaticFlagType) throws ServerArchipelException;

	/**
	 * Takes nonUniqueItemID as an int, while every other ID parameter in this interface is a long.
	 */
	public void updateNonUniqueItemFlagWhenReplaced(long workOrderLineID, int nonUniqueItemID, int quantity) throws ServerArchipelException;

	public void ragInBatchForMBYO(ReasonCode reasonCode, RagReason ragReason, long invoiceHeaderID) throws ServerArchipelException;

	public void updateNonUniqueItemFlagWhenMakeCOG(List list, long flagID, Date date) throws ServerArchipelException;

	public ArrayList getNonUniqueItemsToRag(SelectionCriteria selectionCriteria) throws ServerArchipelException;

}
