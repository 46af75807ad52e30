package obvatia.dal.garment;

import org.springframework.stereotype.Repository;

import obvatia.bl.garment.PurchaseRequisition;
import obvatia.exceptions.ServerArchipelException;

/**
 * Purchase requisitions (PURCHASEREQUISITION): what a stock room needs of a product size, before it
 * is aggregated into purchase orders.
 */
@Repository
public class PDPurchaseRequisition extends MappedPD<PurchaseRequisition> implements IPDPurchaseRequisition {

	public PDPurchaseRequisition() {
		super(PurchaseRequisition.class);
	}

	/** Whether another user aggregated requisitions for the supplier's ordering term and stock room. */
	@Override
	public boolean existsAggregatedPurchaseRequisitionOtherUser(long supplierOrderingTermID, long stockRoomID, long supplierID, int deliveryDays)
			throws ServerArchipelException {
		// NVL turns a missing creator into -1, so such rows still count as another user's; a null
		// would make the comparison unknown and drop the row.
		return queryLong("select count(*) from PURCHASEREQUISITION where SUPPLIERORDERINGTERM_ID = ? and STOCKROOM_ID = ? and SUPPLIER_ID = ?"
				+ " and DELIVERYDAYS = ? and AGGREGATED = 'Y' and NVL(CREATEDBYUSER_ID, -1) <> ?", supplierOrderingTermID, stockRoomID, supplierID,
				deliveryDays, getSysUserID()) > 0;
	}
}
