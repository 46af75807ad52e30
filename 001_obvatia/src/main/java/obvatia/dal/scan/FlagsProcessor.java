package obvatia.dal.scan;

import obvatia.bl.GenericService;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.scan.NonUniqueItem;
import obvatia.exceptions.ServerArchipelException;
import org.springframework.stereotype.Service;

/**
 * Service bean: flags processor.
 */
@Service
public class FlagsProcessor extends GenericService {

	public int attachOrRemoveFlagUniqueItem(WearerInventory wearerInventory, boolean value, boolean value2, Object value3, ProductListPerCustomer productListPerCustomer) throws ServerArchipelException {
		// TODO
		return 0;
	}

	public void attachOrRemoveOldestNewestItemsReturnFlag(WearerInventory wearerInventory, boolean value, ProductListPerCustomer productListPerCustomer) throws ServerArchipelException {
		// TODO
	}

	public int getNoOfItemsCustomerOwned(long value, boolean value2) throws ServerArchipelException {
		// TODO
		return 0;
	}

	public long getNoOfItemsForBothReplacementFlag(long value, boolean value2, Boolean value3) throws ServerArchipelException {
		// TODO
		return 0;
	}

	public int getNoOfUniqueItemNonPoolForFlag(long value, boolean value2) throws ServerArchipelException {
		// TODO
		return 0;
	}

	public NonUniqueItem attachDecreaseFlagNonUniqueItem(long value, int value2, ProductListPerCustomer productListPerCustomer) throws ServerArchipelException {
		// TODO
		return null;
	}

}
