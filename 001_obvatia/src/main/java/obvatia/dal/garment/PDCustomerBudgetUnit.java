package obvatia.dal.garment;

import java.util.List;

import org.springframework.stereotype.Repository;

import obvatia.bl.garment.CustomerBudgetUnit;
import obvatia.exceptions.ServerArchipelException;

/**
 * The budget units of the customers (CUSTOMERBUDGETUNIT).
 */
@Repository
public class PDCustomerBudgetUnit extends MappedPD<CustomerBudgetUnit> implements IPDCustomerBudgetUnit {

	public PDCustomerBudgetUnit() {
		super(CustomerBudgetUnit.class);
	}

	/** Makes the list the customer's budget units: new ones created, the others stored, those left out removed. */
	@Override
	public void storeAll(long customerID, List<CustomerBudgetUnit> budgetUnits) throws ServerArchipelException {
		// The customer is set on every unit first, so the stored rows carry the CUSTOMER_ID that
		// storeAllBy keys on.
		for (CustomerBudgetUnit unit : budgetUnits) {
			unit.setCustomerID(customerID);
		}
		storeAllBy("CUSTOMER_ID", customerID, budgetUnits);
	}
}
