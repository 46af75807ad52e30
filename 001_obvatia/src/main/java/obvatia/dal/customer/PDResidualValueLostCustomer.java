package obvatia.dal.customer;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.ResidualValueLostCustomer;
import obvatia.dal.garment.MappedPD;
import obvatia.exceptions.ServerArchipelException;

/**
 * The garments of a lost customer with their replacement price and residual value percentage
 * (table RESIDUALVALUELOSTCUSTOMER), from which its residual value invoice is made.
 */
@Repository
public class PDResidualValueLostCustomer extends MappedPD<ResidualValueLostCustomer> implements IPDResidualValueLostCustomer {

	public PDResidualValueLostCustomer() {
		super(ResidualValueLostCustomer.class);
	}

	/** The residual value of the customer's garments: per garment price times percentage, rounded to the decimals. */
	@Override
	public double getCustomerResidualValue(long customerID, int decimals) throws ServerArchipelException {
		// Each garment is rounded before summing, so the total is a sum of rounded amounts, not a
		// rounded sum. With no rows, nvl gives 0 instead of null. Example: 12.99 at 33% with 2
		// decimals is 4.2867, which is counted as 4.29.
		return queryDouble("select nvl(sum(round(PRICE * RESIDUALVALUEPERCENTAGE / 100, ?)), 0) from RESIDUALVALUELOSTCUSTOMER where CUSTOMER_ID = ?",
				decimals, customerID);
	}

	/**
	 * Removes every garment row of the customer; a customer without rows is not an error.
	 */
	@Override
	public void deleteRecordsForCustomer(long customerID) throws ServerArchipelException {
		execute("delete from RESIDUALVALUELOSTCUSTOMER where CUSTOMER_ID = ?", customerID);
	}
}
