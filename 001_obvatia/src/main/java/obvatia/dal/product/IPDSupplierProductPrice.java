package obvatia.dal.product;

import java.sql.Date;
import obvatia.bl.product.SupplierProductPrice;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence contract for the purchase prices of a supplier product, each valid from its start date.
 */
public interface IPDSupplierProductPrice extends IPDPOChild<SupplierProductPrice>
{
	/** The price valid at the date: the one with the latest start date not after it; null when none. */
	SupplierProductPrice getActualPrice(long supplierProductID, Date date) throws ServerArchipelException;
}
