package obvatia.bl.product;

import obvatia.callback.CallbackObject;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

/**
 * Contract of the product manager: products, sizes, suppliers and their settings.
 */
public interface IProductMgr
{
	/**
	 * The start date is passed as a long (lstartDate), not as a Date.
	 */
	void importSupplierCatalog(CallbackObject pl, long supplierID, int importFormat, String fileName,
			long lstartDate, ArrayList linesFile) throws ServerArchipelException;
}
