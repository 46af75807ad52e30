/*
 * Maps WearerInvPrice objects and lists the price rows of one wearer inventory line.
 */
package obvatia.dal.garment;

import java.util.List;

import org.springframework.stereotype.Repository;

import obvatia.exceptions.ServerArchipelException;

import obvatia.bl.garment.WearerInvPrice;

/**
 * WearerInvPrice rows (table WEARERINVPRICE).
 */
@Repository
public class PDWearerInvPrice extends MappedPD<WearerInvPrice> implements IPDWearerInvPrice {

	public PDWearerInvPrice() {
		super(WearerInvPrice.class);
	}

	/** The prices of the wearer inventory line. */
	@Override
	public List<WearerInvPrice> loadAll(long wearerInventoryID) throws ServerArchipelException {
		// Price rows come back in id order.
		return query(getSelect() + " where WEARERINVENTORY_ID = ? order by WEARERINVPRICE_ID", wearerInventoryID);
	}
}
