/*
 * Stores and reads PurchaseRequestAllocation objects through the generic MappedPD base, which gets
 * only the mapped class and adds no queries here.
 */
package obvatia.dal.garment;

import org.springframework.stereotype.Repository;

import obvatia.bl.garment.PurchaseRequestAllocation;

/**
 * PurchaseRequestAllocation rows (table PURCHASEREQUESTALLOCATION).
 */
@Repository
public class PDPurchaseRequestAllocation extends MappedPD<PurchaseRequestAllocation> implements IPDPurchaseRequestAllocation {

	public PDPurchaseRequestAllocation() {
		super(PurchaseRequestAllocation.class);
	}
}
