package obvatia.dal.customer;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.GeneralInsurancePrice;

/**
 * The insurance prices of the general price lists (table GENERALINSURANCEPRICE).
 */
@Repository
public class PDGeneralInsurancePrice extends PDGenericPrice<GeneralInsurancePrice> implements IPDGeneralInsurancePrice {

	public PDGeneralInsurancePrice() {
		// Reading and storing are inherited from PDGenericPrice for insurance prices.
		super(GeneralInsurancePrice.class);
	}
}
