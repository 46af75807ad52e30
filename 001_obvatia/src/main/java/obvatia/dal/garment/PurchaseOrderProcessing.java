package obvatia.dal.garment;

import obvatia.bl.garment.PurchaseOrderLine;
import obvatia.bl.product.AggSupplierOrderingTerms;
import obvatia.bl.product.AggSupplierPriceTerms;
import obvatia.bl.product.AggSupplierProductSize;
import obvatia.exceptions.ServerArchipelException;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * PurchaseOrderProcessing.
 */
@Service
@Scope("prototype")
public class PurchaseOrderProcessing {

	/** On the generated internal purchase order, what is not for direct issue is ordered for stock (replenishment); returns the lines changed. */
	public int putGeneratedDiffPurchaseOrderQuantityOnReplenishment(long purchaseOrderHeaderID) throws ServerArchipelException {
		return MappedPD.execute("update PURCHASEORDERLINE set QUANTITYORDEREDSTOCK = QUANTITYORDERED - NVL(QUANTITYORDEREDDIRRECTISSUE, 0)"
				+ " where PURCHASEORDERHEADER_ID = ? and NVL(QUANTITYORDEREDSTOCK, 0) <> QUANTITYORDERED - NVL(QUANTITYORDEREDDIRRECTISSUE, 0)",
				purchaseOrderHeaderID);
	}

	/** Called from StockRoomMgr.java:2424. */
	public AggSupplierOrderingTerms getAggSupplierOrderingTerm(AggSupplierProductSize supplierProductSize) throws ServerArchipelException {
		throw new UnsupportedOperationException("FILL");
	}

	/** Called from StockRoomMgr.java:2413. */
	public AggSupplierPriceTerms getAggSupplierPriceTerm(PurchaseOrderLine pol) throws ServerArchipelException {
		throw new UnsupportedOperationException("FILL");
	}

}
