/*
 * Stores and reads PurchaseOrderLineDetail objects through the generic MappedPD base, which gets
 * only the mapped class and adds no queries here.
 */
package obvatia.dal.garment;

import org.springframework.stereotype.Repository;

import obvatia.bl.garment.PurchaseOrderLineDetail;

/**
 * PurchaseOrderLineDetail rows (table PURCHASEORDERLINEDETAIL).
 */
@Repository
public class PDPurchaseOrderLineDetail extends MappedPD<PurchaseOrderLineDetail> implements IPDPurchaseOrderLineDetail {

	public PDPurchaseOrderLineDetail() {
		super(PurchaseOrderLineDetail.class);
	}
}
