package obvatia.dal.billing;

import java.sql.Date;

import org.springframework.stereotype.Repository;

import obvatia.bl.billing.PLPCInsurancePrice;
import obvatia.exceptions.ServerArchipelException;

/**
 * The insurance prices of the product list lines of the customers (table PLPCINSURANCEPRICE), each
 * from its STARTDATE on until the next one of the line starts.
 */
@Repository
public class PDPLPCInsurancePrice extends BillingMappedPD<PLPCInsurancePrice> implements IPDPLPCInsurancePrice {

	public PDPLPCInsurancePrice() {
		super(PLPCInsurancePrice.class);
	}

	/**
	 * The insurance price of the customer's product (and size): with newPrice the first one that
	 * starts after the date, with activeOnly the one that holds on the date, otherwise the one that
	 * starts last (also after the date); null when there is none.
	 */
	@Override
	public PLPCInsurancePrice findPLPCInsurancePrice(long customerID, long productID, long sizeDefinitionID, Date date, boolean activeOnly,
			boolean newPrice) throws ServerArchipelException {
		// The sub-select covers all product list lines of this customer, product and size
		// together.
		String sql = getSelect() + " where PRODUCTLISTPERCUSTOMER_ID in (select PRODUCTLISTPERCUSTOMER_ID from PRODUCTLISTPERCUSTOMER"
				+ " where CUSTOMER_ID = ? and PRODUCT_ID = ? and SIZEDEFINITION_ID = ?)";
		if (newPrice) {
			// The earliest start after the date comes first. Among equal start dates, the most
			// recently created row wins.
			return queryOne(sql + " and STARTDATE > ? order by STARTDATE, CREATIONTIMESTAMP desc", customerID, productID, sizeDefinitionID, date);
		}
		if (activeOnly) {
			// Example: with prices starting on day 10 and day 40, asking for day 25 gives the day
			// 10 price. Asking for day 40 gives the day 40 price.
			return queryOne(sql + " and STARTDATE <= ? order by STARTDATE desc, CREATIONTIMESTAMP desc", customerID, productID, sizeDefinitionID, date);
		}
		// The date is not bound here, so a price that starts in the future can be returned.
		return queryOne(sql + " order by STARTDATE desc, CREATIONTIMESTAMP desc", customerID, productID, sizeDefinitionID);
	}
}
