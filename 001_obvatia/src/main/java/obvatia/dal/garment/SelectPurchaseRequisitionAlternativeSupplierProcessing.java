package obvatia.dal.garment;

import java.util.List;
import obvatia.bl.garment.PurchaseRequisition;
import obvatia.bl.product.Supplier;
import obvatia.callback.CallbackObject;
import obvatia.exceptions.ServerArchipelException;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * SelectPurchaseRequisitionAlternativeSupplierProcessing.
 */
@Service
@Scope("prototype")
public class SelectPurchaseRequisitionAlternativeSupplierProcessing {

	/** Called from StockRoomMgr.java:2383. */
	public void selectPurchaseRequisitionAlternativeSupplier(CallbackObject pl, List<PurchaseRequisition> purchaseRequisitions, Supplier supplier) throws ServerArchipelException {
		throw new UnsupportedOperationException("FILL");
	}

}
