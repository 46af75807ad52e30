package obvatia.dal.garment;

import org.springframework.stereotype.Repository;

import obvatia.bl.garment.WearerInvPrice;

/**
 * WearerInvPrice rows (table WEARERINVPRICE).
 */
@Repository
public class PDWearerInvPrice extends MappedPD<WearerInvPrice> implements IPDWearerInvPrice {

	public PDWearerInvPrice() {
		super(WearerInvPrice.class);
	}
}
