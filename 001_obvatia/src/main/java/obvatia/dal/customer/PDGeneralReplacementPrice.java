package obvatia.dal.customer;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.GeneralReplacementPrice;

/**
 * The replacement prices of the general price lists (table GENERALREPLACEMENTPRICE).
 */
@Repository
public class PDGeneralReplacementPrice extends PDGenericPrice<GeneralReplacementPrice> implements IPDGeneralReplacementPrice {

	public PDGeneralReplacementPrice() {
		// Reading and storing are inherited from PDGenericPrice for replacement prices.
		super(GeneralReplacementPrice.class);
	}
}
