package obvatia.dal.customer;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.GeneralWeightPrice;

/**
 * The weight prices of the general price lists (table GENERALWEIGHTPRICE).
 */
@Repository
public class PDGeneralWeightPrice extends PDGenericPrice<GeneralWeightPrice> implements IPDGeneralWeightPrice {

	/**
	 * The price class is all this delegate adds; copying rows comes from PDGenericPrice.
	 */
	public PDGeneralWeightPrice() {
		super(GeneralWeightPrice.class);
	}
}
