package obvatia.dal.garment;

import java.util.ArrayList;
import obvatia.bl.garment.PurchaseOrderHeader;
import obvatia.bl.garment.PurchaseRequisition;
import obvatia.exceptions.ServerArchipelException;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * GeneratePurchaseOrdersFromPurchaseRequisitions.
 */
@Service
@Scope("prototype")
public class GeneratePurchaseOrdersFromPurchaseRequisitions {

	/** Called from StockRoomMgr.java:2217. */
	public ArrayList<PurchaseOrderHeader> generatePurchaseOrdersFromPRequisions(ArrayList<PurchaseRequisition> preqList, boolean allowCombinationOfPurchaseCategories) throws ServerArchipelException {
		throw new UnsupportedOperationException("FILL");
	}

}
