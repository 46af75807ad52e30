package obvatia.dal.customer;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.GeneralBgProtectionPrice;

/**
 * The budget protection prices of the general price lists (table GENERALBGPROTECTIONPRICE).
 */
@Repository
public class PDGeneralBgProtectionPrice extends PDGenericPrice<GeneralBgProtectionPrice> implements IPDGeneralBgProtectionPrice {

	public PDGeneralBgProtectionPrice() {
		// Reading and storing are inherited from PDGenericPrice for this price class.
		super(GeneralBgProtectionPrice.class);
	}
}
