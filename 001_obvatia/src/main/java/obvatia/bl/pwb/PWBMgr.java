package obvatia.bl.pwb;

import obvatia.bl.customer.Customer;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.Product;
import obvatia.exceptions.ServerArchipelException;

import obvatia.bl.GenericManager;
import org.springframework.stereotype.Service;

/**
 * PWBMgr.
 */
@Service
public class PWBMgr extends GenericManager {

	// generated-members
	public BusinessUnit calculateBusinessUnitForPrintingLabels(Customer customer, Product product) throws ServerArchipelException {
		// TODO
		return null;
	}

}
