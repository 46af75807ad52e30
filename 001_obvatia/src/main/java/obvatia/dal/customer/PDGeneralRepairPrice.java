package obvatia.dal.customer;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.GeneralRepairPrice;
import obvatia.exceptions.ServerArchipelException;

/**
 * The repair prices of the general price lists (table GENERALREPAIRPRICE).
 */
@Repository
public class PDGeneralRepairPrice extends PDGenericPrice<GeneralRepairPrice> implements IPDGeneralRepairPrice {

	public PDGeneralRepairPrice() {
		super(GeneralRepairPrice.class);
	}

	/** As the base class, with the price per minute of the object (a copied row keeps its own otherwise). */
	@Override
	public long createInfo(GeneralRepairPrice po) throws ServerArchipelException {
		long id = super.createInfo(po);
		// Runs after the insert because it needs the new id; it overwrites whatever price per
		// minute the insert stored.
		execute("update GENERALREPAIRPRICE set PRICEPERMINUTE = ? where GENERALREPAIRPRICE_ID = ?", po.getPricePerMinute(), id);
		return id;
	}
}
