package obvatia.dal.customer;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.GeneralSpecialChargePrice;

/**
 * The special charge prices of the general price lists (table GENERALSPECIALCHARGEPRICE).
 */
@Repository
public class PDGeneralSpecialChargePrice extends PDGenericPrice<GeneralSpecialChargePrice> implements IPDGeneralSpecialChargePrice {

	public PDGeneralSpecialChargePrice() {
		// Reading and storing are inherited from PDGenericPrice for this special charge price
		// class.
		super(GeneralSpecialChargePrice.class);
	}
}
