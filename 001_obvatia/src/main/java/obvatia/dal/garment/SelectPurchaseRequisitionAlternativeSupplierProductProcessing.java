package obvatia.dal.garment;

import obvatia.bl.garment.PurchaseRequisition;
import obvatia.exceptions.ServerArchipelException;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Gives a purchase requisition another product of its supplier.
 */
@Service
@Scope("prototype")
public class SelectPurchaseRequisitionAlternativeSupplierProductProcessing {

	private IPDPurchaseRequisition pdPurchaseRequisition;

	/** The requisition is to be ordered as the supplier's product size given (AGGSUPPLIERPRODUCTSIZE). */
	public void selectPurchaseRequisitionAlternativeSupplierProduct(PurchaseRequisition requisition, long aggSupplierProductSizeID)
			throws ServerArchipelException {
		// Only the supplier product size changes and the supplier is left as it is, so the id
		// given is meant to belong to the requisition's supplier.
		requisition.setAggSupplierProductSizeID(aggSupplierProductSizeID);
		pdPurchaseRequisition.store(requisition);
	}
}
