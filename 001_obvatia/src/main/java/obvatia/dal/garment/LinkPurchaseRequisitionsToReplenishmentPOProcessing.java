package obvatia.dal.garment;

import java.util.List;
import obvatia.bl.garment.PurchaseRequisition;
import obvatia.callback.CallbackObject;
import obvatia.exceptions.ServerArchipelException;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Links purchase requisitions to replenishment purchase orders already open.
 */
@Service
@Scope("prototype")
public class LinkPurchaseRequisitionsToReplenishmentPOProcessing {

	private IPDPurchaseRequisition pdPurchaseRequisition;

	/** Each requisition is covered by the open replenishment purchase order line of its stock room, product and size, if any. */
	public void linkPurchaseRequisitionsToReplenishmentPO(CallbackObject pl, List<PurchaseRequisition> requisitions) throws ServerArchipelException {
		for (PurchaseRequisition pr : requisitions) {
			// A line is open while received plus cancelled, with null counted as 0, is below the
			// quantity ordered. The lowest line id is taken, and 0 comes back when there is none.
			long line = MappedPD.queryLong("select L.PURCHASEORDERLINE_ID from PURCHASEORDERLINE L join PURCHASEORDERHEADER H"
					+ " on H.PURCHASEORDERHEADER_ID = L.PURCHASEORDERHEADER_ID where H.STOCKROOM_ID = ? and L.PRODUCT_ID = ? and L.SIZEDEFINITION_ID = ?"
					+ " and NVL(L.QUANTITYRECEIVED, 0) + NVL(L.QUANTITYCANCELLED, 0) < L.QUANTITYORDERED order by L.PURCHASEORDERLINE_ID",
					pr.getStockRoom().getID(), pr.getProduct().getID(), pr.getSizeDefinition().getID());
			// A requisition without an open line is left as it was. Several requisitions can be
			// linked to the same line.
			if (line > 0) {
				pr.setPurchaseOrderLineID(line);
				pdPurchaseRequisition.store(pr);
			}
		}
	}
}
