package obvatia.dal.customer;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.GeneralEmblemPrice;

/**
 * The emblem prices of the general price lists (table GENERALEMBLEMPRICE).
 */
@Repository
public class PDGeneralEmblemPrice extends PDGenericPrice<GeneralEmblemPrice> implements IPDGeneralEmblemPrice {

	public PDGeneralEmblemPrice() {
		// Reading and storing are inherited from PDGenericPrice for this price.
		super(GeneralEmblemPrice.class);
	}
}
