package obvatia.dal.garment;

import obvatia.bl.Main;
import obvatia.bl.garment.PurchaseOrderLine;
import obvatia.bl.product.AggSupplierOrderingTerms;
import obvatia.bl.product.AggSupplierPriceTerms;
import obvatia.bl.product.AggSupplierProductSize;
import obvatia.bl.wof.DTOAggPriceTerm;
import obvatia.dal.product.IPDAggSupplierOrderingTerms;
import obvatia.dal.product.IPDAggSupplierPriceTerms;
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
		// Lines already right are skipped, so the count covers only lines really changed. A null
		// direct issue counts as 0: ordered 10 with 4 direct issue gives 6 for stock.
		return MappedPD.execute("update PURCHASEORDERLINE set QUANTITYORDEREDSTOCK = QUANTITYORDERED - NVL(QUANTITYORDEREDDIRRECTISSUE, 0)"
				+ " where PURCHASEORDERHEADER_ID = ? and NVL(QUANTITYORDEREDSTOCK, 0) <> QUANTITYORDERED - NVL(QUANTITYORDEREDDIRRECTISSUE, 0)",
				purchaseOrderHeaderID);
	}

	/**
	 * The active ordering term of the supplier product size: the most specific of its size, its
	 * product, its model and its supplier; null when there is none.
	 */
	public AggSupplierOrderingTerms getAggSupplierOrderingTerm(AggSupplierProductSize supplierProductSize) throws ServerArchipelException {
		// A null DATEINACTIVE counts as never inactive. Sorting by LEVELTYPE descending puts size
		// (4) before product (3), model (2) and supplier (1).
		long id = MappedPD.queryLong("select O.AGGSUPPLIERORDERINGTERMS_ID from AGGSUPPLIERORDERINGTERMS O, AGGSUPPLIERPRODUCTSIZE S, AGGSUPPLIERPRODUCT P"
				+ " where S.AGGSUPPLIERPRODUCTSIZE_ID = ? and P.AGGSUPPLIERPRODUCT_ID = S.AGGSUPPLIERPRODUCT_ID and NVL(O.DATEINACTIVE, DATE '9999-12-31') > SYSDATE"
				+ " and ((O.LEVELTYPE = 4 and O.PARENT_ID = S.AGGSUPPLIERPRODUCTSIZE_ID) or (O.LEVELTYPE = 3 and O.PARENT_ID = P.AGGSUPPLIERPRODUCT_ID)"
				+ " or (O.LEVELTYPE = 2 and O.PARENT_ID = P.SUPPLIERMODEL_ID) or (O.LEVELTYPE = 1 and O.PARENT_ID = P.SUPPLIER_ID)) order by O.LEVELTYPE desc",
				supplierProductSize.getID());
		// 0 stands for no matching term.
		if (id == 0) {
			return null;
		}
		AggSupplierOrderingTerms term = new AggSupplierOrderingTerms(id);
		Main.getBean(IPDAggSupplierOrderingTerms.class).load(term);
		return term;
	}

	/** The active price term of the order line's product size at the order's supplier (the most specific level); null when there is none. */
	public AggSupplierPriceTerms getAggSupplierPriceTerm(PurchaseOrderLine pol) throws ServerArchipelException {
		IPDAggSupplierPriceTerms pd = Main.getBean(IPDAggSupplierPriceTerms.class);
		DTOAggPriceTerm level = pd.getAggSuppProdPriceTermPerSuppAndLaundryProd(pol.getPurchaseOrderHeader().getSupplier().getID(),
				pol.getProduct().getID(), pol.getSizeDefinition().getID());
		// No price term level gives null.
		return level == null ? null : pd.getPriceTermForPurchaseRequisition(level.getPriceTermsLevel(), level.getPriceTermsParentID(), 0, 0, 0, 0);
	}

}
