/*
 * Maps WearerEmpPrice objects through the mapped base, adding no query of its own.
 */
package obvatia.dal.garment;

import org.springframework.stereotype.Repository;

import obvatia.bl.garment.WearerEmpPrice;

/**
 * WearerEmpPrice rows (table WEAREREMPPRICE).
 */
@Repository
public class PDWearerEmpPrice extends MappedPD<WearerEmpPrice> implements IPDWearerEmpPrice {

	public PDWearerEmpPrice() {
		super(WearerEmpPrice.class);
	}
}
