package obvatia.dal.customer;

import java.sql.Date;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.CustomerBgProtectionPrice;
import obvatia.dal.garment.MappedPD;
import obvatia.exceptions.ServerArchipelException;

/**
 * The customers' budget protection prices per product, size and price component (table CUSTOMERBGPROTECTIONPRICE).
 */
@Repository
public class PDCustomerBgProtectionPrice extends MappedPD<CustomerBgProtectionPrice> implements IPDCustomerBgProtectionPrice {

	public PDCustomerBgProtectionPrice() {
		super(CustomerBgProtectionPrice.class);
	}

	/**
	 * The customer's price of the product, size and component: the latest one, or with startedBefore
	 * the latest that starts before the date; with findFirst the earliest of them instead. Null when
	 * there is none.
	 */
	@Override
	public Object findCustomerBgProtectionPrice(long customerID, long productID, long sizeDefinitionID, Date date, boolean startedBefore,
			boolean findFirst, int priceComponent) throws ServerArchipelException {
		// The date filter applies only when the flag binds as something other than 'N'. The sort
		// direction decides whether the earliest or the latest start date comes first.
		return queryOne(getSelect() + " where CUSTOMER_ID = ? and PRODUCT_ID = ? and SIZEDEFINITION_ID = ? and PRICECOMPONENT = ? "
				+ "and (? = 'N' or STARTDATE < ?) order by STARTDATE " + (findFirst ? "asc" : "desc"), customerID, productID, sizeDefinitionID,
				priceComponent, startedBefore, date);
	}
}
