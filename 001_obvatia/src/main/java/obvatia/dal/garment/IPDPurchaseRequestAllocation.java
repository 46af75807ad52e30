package obvatia.dal.garment;

import obvatia.exceptions.ServerArchipelException;
import obvatia.bl.garment.PurchaseRequestAllocation;
import obvatia.dal.IPersistenceDelegate;

/**
 * Persistence delegate for PurchaseRequestAllocation rows.
 */
public interface IPDPurchaseRequestAllocation extends IPersistenceDelegate<PurchaseRequestAllocation> {


}
