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

	public void loadInfo(UniqueItemNonPool uniqueItemNonPool, boolean withWearer, boolean withFlags) throws ServerArchipelException;

	public void updateChargedForLoss(List list, List<WearerInventory> list2, Date date, boolean value) throws ServerArchipelException;

	public void updateChargedForLossDecreaseMaxInv(List<WearerInventory> list, Date date, boolean value) throws ServerArchipelException;

	public void updateChargedForLossToNoForReplacementOrDecrease(List<WearerInventory> list, boolean value, int value2, Date date, boolean value3, int value4) throws ServerArchipelException;

	public boolean isChargedForLossAndHasReplacement(long value) throws ServerArchipelException;

	public int updateChargedForLossToNo(long value, boolean value2, double value3) throws ServerArchipelException;

	public int updateUniqueItemsReturnedFromRA(long value) throws ServerArchipelException;

	public Customer moveGarmentToOriginalCustomer(PlantProcess plantProcess, ABSResourceBundle aBSResourceBundle) throws ServerArchipelException;

	public void storeInfo(UniqueItemNonPool uniqueItemNonPool) throws ServerArchipelException;

	public long getCustomerForUINP(long value) throws ServerArchipelException;

	public int getNextIdCodeSequenceNumber(String text, long value) throws ServerArchipelException;

	public void updateUniqueIemChargeForLoss(List<String> list) throws ServerArchipelException;

}
