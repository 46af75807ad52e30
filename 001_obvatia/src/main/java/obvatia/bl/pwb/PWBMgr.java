package obvatia.bl.pwb;

import obvatia.bl.GenericManager;
import obvatia.bl.customer.Customer;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.Product;
import obvatia.exceptions.ServerArchipelException;
import org.springframework.stereotype.Service;

/**
 * Service bean: pwb mgr.
 */
@Service
public class PWBMgr extends GenericManager {

	public BusinessUnit calculateBusinessUnitForPrintingLabels(Customer customer, Product product) throws ServerArchipelException {
		// TODO
		return null;
	}

}
