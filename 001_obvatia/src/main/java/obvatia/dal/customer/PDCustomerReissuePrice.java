package obvatia.dal.customer;

import java.util.Date;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.CustomerReissuePrice;
import obvatia.exceptions.ServerArchipelException;

/**
 * The prices of reissuing garments per product of the customer's list (table CUSTOMERREISSUEPRICE).
 */
@Repository
public class PDCustomerReissuePrice extends PDGenericPrice<CustomerReissuePrice> implements IPDCustomerReissuePrice {

	public PDCustomerReissuePrice() {
		super(CustomerReissuePrice.class);
	}

	/** The price of the customer's product started latest on the date and not ended before it; null when there is none. */
	@Override
	public CustomerReissuePrice getActualPrice(long productListPerCustomerID, Date date) throws ServerArchipelException {
		// Keyed by the customer's product list entry, not by customer. A null ENDDATE counts as
		// still running, and the date is bound twice.
		return queryOne(getSelect() + " where PRODUCTLISTPERCUSTOMER_ID = ? and STARTDATE <= ? and (ENDDATE is null or ENDDATE >= ?) order by STARTDATE desc",
				productListPerCustomerID, date, date);
	}
}
