/*
 * Declares persistence for UniqueItemNonPool records. It loads and stores item info and runs
 * charged-for-loss updates over WearerInventory lists with a basedOnStay switch. It looks up an
 * item's customer and the next ID code sequence number, and moves a garment for a PlantProcess.
 */
package obvatia.dal.scan;

import java.sql.Date;
import java.util.List;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.customer.Customer;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;

/**
 * Persistence delegate of unique item non pool.
 */
public interface IPDUniqueItemNonPool extends IPersistenceDelegate<UniqueItemNonPool> {

	public void loadInfo(UniqueItemNonPool uniqueItemNonPool) throws ServerArchipelException;

	/**
	 * Adds withWearer and withFlags to the single-argument form of loadInfo.
	 */
	public void loadInfo(UniqueItemNonPool uniqueItemNonPool, boolean withWearer, boolean withFlags) throws ServerArchipelException;

	public void updateChargedForLoss(List list, List<WearerInventory> list2, Date date, boolean basedOnStay) throws ServerArchipelException;

	public void updateChargedForLossDecreaseMaxInv(List<WearerInventory> list, Date date, boolean basedOnStay) throws ServerArchipelException;

	public void updateChargedForLossToNoForReplacementOrDecrease(List<WearerInventory> list, boolean basedOnStay, int quantity, Date date, boolean value3, int automaticFlagType) throws ServerArchipelException;

	public boolean isChargedForLossAndHasReplacement(long uniqueItemID) throws ServerArchipelException;

	/**
	 * Takes one wearer inventory ID and a double quantity and returns an int.
	 */
	public int updateChargedForLossToNo(long wearerInventoryID, boolean basedOnStay, double quantity) throws ServerArchipelException;

	public int updateUniqueItemsReturnedFromRA(long wearerInventoryID) throws ServerArchipelException;

	/**
	 * Takes an ABSResourceBundle along with the PlantProcess and returns a Customer.
	 */
	public Customer moveGarmentToOriginalCustomer(PlantProcess plantProcess, ABSResourceBundle aBSResourceBundle) throws ServerArchipelException;

	public void storeInfo(UniqueItemNonPool uniqueItemNonPool) throws ServerArchipelException;

	public long getCustomerForUINP(long uniqueItemID) throws ServerArchipelException;

	/**
	 * Returns an int sequence number for a primary ID within a business unit.
	 */
	public int getNextIdCodeSequenceNumber(String primaryID, long businessUnitID) throws ServerArchipelException;

	/**
	 * Works on item ID codes as strings rather than numeric IDs.
	 */
	public void updateUniqueIemChargeForLoss(List<String> idCodes) throws ServerArchipelException;

}
