package obvatia.dal.customer;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.GeneralSalesPrice;

/**
 * The sales prices of the general price lists (table GENERALSALESPRICE).
 */
@Repository
public class PDGeneralSalesPrice extends PDGenericPrice<GeneralSalesPrice> implements IPDGeneralSalesPrice {

	public PDGeneralSalesPrice() {
		// Reading and storing are inherited from PDGenericPrice for sales prices.
		super(GeneralSalesPrice.class);
	}
}
