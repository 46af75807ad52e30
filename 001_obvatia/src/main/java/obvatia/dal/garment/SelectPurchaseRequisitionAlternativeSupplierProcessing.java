/*
 * Sets the given supplier on each requisition in the list and stores each one at once through the
 * requisition persistence object. Requisitions handled before a failure have already been stored.
 */
package obvatia.dal.garment;

import java.util.List;
import obvatia.bl.garment.PurchaseRequisition;
import obvatia.bl.product.Supplier;
import obvatia.callback.CallbackObject;
import obvatia.exceptions.ServerArchipelException;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Gives purchase requisitions another supplier.
 */
@Service
@Scope("prototype")
public class SelectPurchaseRequisitionAlternativeSupplierProcessing {

	private IPDPurchaseRequisition pdPurchaseRequisition;

	/** The requisitions are to be ordered from the supplier given. */
	public void selectPurchaseRequisitionAlternativeSupplier(CallbackObject pl, List<PurchaseRequisition> requisitions, Supplier supplier)
			throws ServerArchipelException {
		// An empty list changes nothing, and the supplier is set exactly as passed, including
		// null.
		for (PurchaseRequisition pr : requisitions) {
			pr.setSupplier(supplier);
			pdPurchaseRequisition.store(pr);
		}
	}
}
