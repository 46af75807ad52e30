/*
 * Declares lookups and updates for distribution-point product lines
 * (ProductListPerDistributionPoint) on top of the generic delegate, mostly keyed by distribution
 * point, product, size and finishing method.
 */
package obvatia.dal.customer;

import java.util.ArrayList;
import java.util.Date;
import obvatia.bl.customer.ProductListPerDistributionPoint;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of the product list per distribution point objects.
 */
public interface IPDProductListPerDistributionPoint extends IPersistenceDelegate<ProductListPerDistributionPoint> {

	/**
	 * Keyed by customer rather than by distribution point, unlike getPLPD.
	 */
	ProductListPerDistributionPoint getExistingPLPDForInventoryTriggerWithoutAdjustment(long productID, long sizeDefinitionID, long finishingMethodID, long customerID) throws ServerArchipelException;

	boolean isFreeOfChargePeriodFrequency(long dipID, long productID, long sizeDefinitionID, long finishingMethodID, Date date) throws ServerArchipelException;

	ArrayList getLinesToRecordLostCustomer(long customerID, Date lostDate) throws ServerArchipelException;

	int getMaxSequenceForDistributionPoint(long dipID) throws ServerArchipelException;

	/**
	 * Returns the whole line; getPLPDPID below takes the same four keys and returns only the id.
	 */
	ProductListPerDistributionPoint getPLPD(long dipID, long productID, long sizeDefinitionID, long finishingMethodID) throws ServerArchipelException;

	long getPLPDPID(long dipID, long productID, long sizeDefinitionID, long finishingMethodID) throws ServerArchipelException;

	/**
	 * A per-customer update with no result.
	 */
	void updatePLPDForPlannedDataByCustomer(long customerID) throws ServerArchipelException;
}
