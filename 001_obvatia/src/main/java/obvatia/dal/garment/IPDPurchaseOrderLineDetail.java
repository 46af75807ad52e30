package obvatia.dal.garment;

import java.util.ArrayList;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import obvatia.bl.garment.PurchaseOrderLineDetail;
import obvatia.dal.IPersistenceDelegate;

/**
 * Persistence delegate for PurchaseOrderLineDetail rows.
 */
public interface IPDPurchaseOrderLineDetail extends IPersistenceDelegate<PurchaseOrderLineDetail> {


}
