package obvatia.dal.customer;

import java.sql.Date;
import obvatia.bl.customer.FreeOfChargeAdjustment;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * I p d free of charge adjustment.
 */
public interface IPDFreeOfChargeAdjustment extends IPersistenceDelegate<FreeOfChargeAdjustment> {

	FreeOfChargeAdjustment getMostRecentFOCA(Date p0, long p1) throws ServerArchipelException;

	int getSumQuantityPerDip(long p0, Date p1) throws ServerArchipelException;
}
