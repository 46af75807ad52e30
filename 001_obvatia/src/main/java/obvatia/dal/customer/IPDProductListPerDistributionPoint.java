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

	ProductListPerDistributionPoint getExistingPLPDForInventoryTriggerWithoutAdjustment(long p0, long p1, long p2, long p3) throws ServerArchipelException;

	boolean isFreeOfChargePeriodFrequency(long p0, long p1, long p2, long p3, Date p4) throws ServerArchipelException;

	ArrayList getLinesToRecordLostCustomer(long p0, Date lostDate) throws ServerArchipelException;

	int getMaxSequenceForDistributionPoint(long p0) throws ServerArchipelException;

	ProductListPerDistributionPoint getPLPD(long dipID, long productID, long sizeDefintionID, long finishingMethodID) throws ServerArchipelException;

	long getPLPDPID(long p0, long p1, long p2, long p3) throws ServerArchipelException;

	void updatePLPDForPlannedDataByCustomer(long p0) throws ServerArchipelException;
}
