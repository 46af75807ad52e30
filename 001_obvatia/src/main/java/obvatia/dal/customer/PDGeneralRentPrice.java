package obvatia.dal.customer;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.GeneralRentPrice;

/**
 * The rent prices of the general price lists (table GENERALRENTPRICE).
 */
@Repository
public class PDGeneralRentPrice extends PDGenericPrice<GeneralRentPrice> implements IPDGeneralRentPrice {

	public PDGeneralRentPrice() {
		// Reading and storing are inherited from PDGenericPrice for rent prices.
		super(GeneralRentPrice.class);
	}
}
