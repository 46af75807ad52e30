package obvatia.dal.garment;

import java.util.List;
import obvatia.bl.garment.PurchaseRequisition;
import obvatia.callback.CallbackObject;
import obvatia.exceptions.ServerArchipelException;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * LinkPurchaseRequisitionsToReplenishmentPOProcessing.
 */
@Service
@Scope("prototype")
public class LinkPurchaseRequisitionsToReplenishmentPOProcessing {

	/** Called from StockRoomMgr.java:2352. */
	public void linkPurchaseRequisitionsToReplenishmentPO(CallbackObject pl, List<PurchaseRequisition> purchaseRequisitions) throws ServerArchipelException {
		throw new UnsupportedOperationException("FILL");
	}

}
