package obvatia.dal.garment;

import obvatia.bl.garment.PurchaseRequisition;
import obvatia.exceptions.ServerArchipelException;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * SelectPurchaseRequisitionAlternativeSupplierProductProcessing.
 */
@Service
@Scope("prototype")
public class SelectPurchaseRequisitionAlternativeSupplierProductProcessing {

	/** Called from StockRoomMgr.java:2437. */
	public void selectPurchaseRequisitionAlternativeSupplierProduct(PurchaseRequisition purchaseRequisition, long aggSupplierProductSizeID) throws ServerArchipelException {
		throw new UnsupportedOperationException("FILL");
	}

}
