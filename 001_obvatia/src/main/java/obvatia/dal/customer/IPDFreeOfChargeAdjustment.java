package obvatia.dal.customer;

import java.sql.Date;
import obvatia.bl.customer.FreeOfChargeAdjustment;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of the free of charge adjustment objects.
 */
public interface IPDFreeOfChargeAdjustment extends IPersistenceDelegate<FreeOfChargeAdjustment> {

	FreeOfChargeAdjustment getMostRecentFOCA(Date deliveryDate, long p1) throws ServerArchipelException;

	int getSumQuantityPerDip(long p0, Date deliveryDate) throws ServerArchipelException;
}
