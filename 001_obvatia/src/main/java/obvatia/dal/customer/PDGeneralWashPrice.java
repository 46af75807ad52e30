package obvatia.dal.customer;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.GeneralWashPrice;

/**
 * The wash prices of the general price lists (table GENERALWASHPRICE).
 */
@Repository
public class PDGeneralWashPrice extends PDGenericPrice<GeneralWashPrice> implements IPDGeneralWashPrice {

	public PDGeneralWashPrice() {
		// Reading and storing are inherited from PDGenericPrice for wash prices.
		super(GeneralWashPrice.class);
	}
}
