package obvatia.dal.garment;

import java.util.List;
import obvatia.bl.garment.PurchaseRequisition;
import obvatia.bl.product.DTOSupplierOrderingTerm;
import obvatia.callback.CallbackObject;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * PurchaseRequisitionProcessing.
 */
@Service
@Scope("prototype")
public class PurchaseRequisitionProcessing {

	/** Called from StockRoomMgr.java:1920. */
	public void generatePurchaseRequisitions(CallbackObject pl, SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("FILL");
	}

	/** Called from StockRoomMgr.java:2470. */
	public List<PurchaseRequisition> getAllPurchaseRequisitionsForAggregate(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("FILL");
	}

	/** Called from StockRoomMgr.java:1942. */
	public void saveManualPurchaseRequisition(PurchaseRequisition pr, boolean isUpdate) throws ServerArchipelException {
		throw new UnsupportedOperationException("FILL");
	}

	/** Called from StockRoomMgr.java:1979. */
	public boolean updateAggregatedPurchaseRequsionDeliveryTerms(List<DTOSupplierOrderingTerm> changedAggPurchaseReqList) throws ServerArchipelException {
		throw new UnsupportedOperationException("FILL");
	}

}
