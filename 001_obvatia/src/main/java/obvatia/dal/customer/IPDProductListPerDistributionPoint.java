package obvatia.dal.customer;

import java.util.ArrayList;
import java.util.Date;
import obvatia.bl.customer.ProductListPerDistributionPoint;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * I p d product list per distribution point.
 */
public interface IPDProductListPerDistributionPoint extends IPersistenceDelegate<ProductListPerDistributionPoint> {

	ProductListPerDistributionPoint getExistingPLPDForInventoryTriggerWithoutAdjustment(long p0, long p1, long p2, long p3) throws ServerArchipelException;

	boolean isFreeOfChargePeriodFrequency(long p0, long p1, long p2, long p3, Date p4) throws ServerArchipelException;

	ArrayList getLinesToRecordLostCustomer(long p0, Date p1) throws ServerArchipelException;

	int getMaxSequenceForDistributionPoint(long p0) throws ServerArchipelException;

	ProductListPerDistributionPoint getPLPD(long p0, long p1, long p2, long p3) throws ServerArchipelException;

	long getPLPDPID(long p0, long p1, long p2, long p3) throws ServerArchipelException;

	void updatePLPDForPlannedDataByCustomer(long p0) throws ServerArchipelException;
}
