package obvatia.bl.pwb;

import obvatia.dal.customer.IPDCustomerActivities;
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

	private IPDCustomerActivities pdCustomerActivities;

	/**
	 * The customer must not be null, since its ID is read without a check.
	 */
	public BusinessUnit calculateBusinessUnitForPrintingLabels(Customer customer, Product product) throws ServerArchipelException {
		// Labels are printed by the business unit processing the customer's product (its activity),
		// else by the customer's default business unit.
		BusinessUnit bu = pdCustomerActivities.getProcessingBUFOrWebLabelPrinter(customer.getID(), product == null ? -1L : product.getID());
		// A null from the activity lookup falls back to the customer's default business unit.
		return bu != null ? bu : customer.getDefaultBU();
	}

}
