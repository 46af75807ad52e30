package obvatia.dal.customer;

import java.util.ArrayList;
import java.util.Date;
import obvatia.bl.customer.ProductConvWrInventory;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * I p d product conv wr inventory.
 */
public interface IPDProductConvWrInventory extends IPersistenceDelegate<ProductConvWrInventory> {

	boolean existsWearerInventoryChanesForPhaseInProducts(long p0) throws ServerArchipelException;

	ArrayList<ProductConvWrInventory> loadAllIncludingWearerDetails(long p0, int p1, long p2, long p3, Date p4) throws ServerArchipelException;
}
