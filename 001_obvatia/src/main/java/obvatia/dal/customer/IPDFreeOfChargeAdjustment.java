/*
 * Reads free of charge adjustments for a product list per distribution point at a delivery date
 * given as java.sql.Date.
 */
package obvatia.dal.customer;

import java.sql.Date;
import obvatia.bl.customer.FreeOfChargeAdjustment;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of the free of charge adjustment objects.
 */
public interface IPDFreeOfChargeAdjustment extends IPersistenceDelegate<FreeOfChargeAdjustment> {

	FreeOfChargeAdjustment getMostRecentFOCA(Date deliveryDate, long productListPerDistributionPointID) throws ServerArchipelException;

	/**
	 * The parameters are in the reverse order of getMostRecentFOCA: ID first, then date.
	 */
	int getSumQuantityPerDip(long productListPerDistributionPointID, Date deliveryDate) throws ServerArchipelException;
}
