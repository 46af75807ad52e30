package obvatia.dal.customer;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.CustomerRepairPrice;
import obvatia.exceptions.ServerArchipelException;

/**
 * The customer repair prices (table CUSTOMERREPAIRPRICE).
 */
@Repository
public class PDCustomerRepairPrice extends PDGenericPrice<CustomerRepairPrice> implements IPDCustomerRepairPrice {

	public PDCustomerRepairPrice() {
		super(CustomerRepairPrice.class);
	}

	/** As the base class, with the price per minute of the object (a copied row keeps its own otherwise). */
	@Override
	public long createInfo(CustomerRepairPrice po) throws ServerArchipelException {
		long id = super.createInfo(po);
		// This needs the id the base create returns, so it can only run after the insert.
		execute("update CUSTOMERREPAIRPRICE set PRICEPERMINUTE = ? where CUSTOMERREPAIRPRICE_ID = ?", po.getPricePerMinute(), id);
		return id;
	}
}
