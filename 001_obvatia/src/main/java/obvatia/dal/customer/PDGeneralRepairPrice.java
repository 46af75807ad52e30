package obvatia.dal.customer;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.GeneralRepairPrice;

/**
 * The repair prices of the general price lists (table GENERALREPAIRPRICE).
 */
@Repository
public class PDGeneralRepairPrice extends PDGenericPrice<GeneralRepairPrice> implements IPDGeneralRepairPrice {

	public PDGeneralRepairPrice() {
		super(GeneralRepairPrice.class);
	}
}
