package obvatia.bl.product;

import obvatia.bl.session.Session;
import obvatia.callback.CallbackObject;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;

/**
 * Contract of the supplier catalogue import: reads the lines of a supplier's catalogue file
 * into supplier products, sizes and prices.
 */
public interface IImportSupplierCatalog
{
	/**
	 * Takes the start date as a java.sql.Date, while IProductMgr takes it as a long. The catalogue
	 * lines arrive in linesFile.
	 */
	void initialize(CallbackObject pl, long supplierID, int importFormat, String fileName, Date startDate,
			ArrayList linesFile, Session session) throws ServerArchipelException;
}
