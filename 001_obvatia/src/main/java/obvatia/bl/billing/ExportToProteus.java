package obvatia.bl.billing;

import org.springframework.stereotype.Service;

import obvatia.bl.customer.Customer;
import obvatia.dal.customer.IPDCustomer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ProxyCallbackProgressListener;

/**
 * The export of customers and departments to the Proteus system.
 */
@Service
public class ExportToProteus {

	private IPDCustomer pdCustomer;

	/**
	 * Stages the customers numbered minCustomerNo..maxCustomerNo (mode 1) and their departments
	 * (mode 2) for Proteus, for the company with extra number 1 selectedValue; the delegate writes
	 * the stage rows and returns the messages shown on the listener.
	 */
	public void exportCustomersDepartments(ProxyCallbackProgressListener pl, boolean expCust, boolean expDept,
			long minCustomerNo, long maxCustomerNo, int selectedValue) throws ServerArchipelException {
		// The range is capped at the highest customer number, so a large maxCustomerNo does not
		// loop past it.
		long max = Math.min(maxCustomerNo, pdCustomer.getMaxCustomerNumber());
		for (long nr = minCustomerNo; nr <= max; nr++) {
			Customer customer = pdCustomer.getCustomerInfoByNumber(nr);
			// A number with no customer is skipped, but the bar still advances once per number.
			for (int mode = 1; customer != null && mode <= 2; mode++) {
				if (mode == 1 ? expCust : expDept) {
					for (Object message : pdCustomer.exportCustomerToProteus(selectedValue, customer.getID(), mode)) {
						// pl must be non-null, since it takes every message and every bar step.
						pl.setMessage(String.valueOf(message));
					}
				}
			}
			pl.incrementBar();
		}
	}
}
