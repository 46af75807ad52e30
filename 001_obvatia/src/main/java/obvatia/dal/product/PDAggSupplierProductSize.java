/*
 * Reads the supplier product sizes that match a laundry product size, either for a back order
 * entry and supplier or for a given supplier product, and passes selection criteria to the
 * inherited getCollection. In both queries the link between laundry and supplier sizes goes
 * through PRODSIZEAGGSUPPLPRODSIZE.
 */
package obvatia.dal.product;

import java.util.ArrayList;
import java.util.List;

import obvatia.bl.product.AggSupplierProductSize;

import org.springframework.stereotype.Repository;

import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * Persistence delegate for the sizes of an aggregated supplier product (AGGSUPPLIERPRODUCTSIZE), linked to the laundry product sizes (PRODSIZEAGGSUPPLPRODSIZE).
 */
@Repository
public class PDAggSupplierProductSize extends SimpleTablePD<AggSupplierProductSize> implements IPDAggSupplierProductSize
{
	public PDAggSupplierProductSize()
	{
		super("AGGSUPPLIERPRODUCTSIZE");
	}

	@Override
	protected Object[] values(AggSupplierProductSize o)
	{
		return new Object[] {};
	}

	@Override
	protected void fill(AggSupplierProductSize o, Object[] row)
	{
	}

	@Override
	protected AggSupplierProductSize newPO(long id)
	{
		return new AggSupplierProductSize(id);
	}

	/** The supplier product size linked to the product size of the back order entry (BACKORDERENTRY) of the supplier. */
	@Override
	public long getAggSupplierProductSizeForBackOrderWOLE(long boeID, long supplierID) throws ServerArchipelException
	{
		// The back order entry supplies the product and size; if several sizes of the supplier
		// link to them, min picks the lowest id, so the result is fixed but not chosen by any
		// other rule.
		return SqlRows.longValue("select min(T.AGGSUPPLIERPRODUCTSIZE_ID) from AGGSUPPLIERPRODUCTSIZE T, AGGSUPPLIERPRODUCT P, PRODSIZEAGGSUPPLPRODSIZE PS, BACKORDERENTRY B"
				+ " where B.BACKORDERENTRY_ID = ? and PS.PRODUCT_ID = B.PRODUCT_ID and PS.SIZEDEFINITION_ID = B.SIZEDEFINITION_ID"
				+ " and PS.AGGSUPPLIERPRODUCTSIZE_ID = T.AGGSUPPLIERPRODUCTSIZE_ID and T.AGGSUPPLIERPRODUCT_ID = P.AGGSUPPLIERPRODUCT_ID and P.SUPPLIER_ID = ?", boeID, supplierID);
	}

	@Override
	public long getAggSupplierProductSizeForBackOrderWOL(long boeID, long supplierID) throws ServerArchipelException
	{
		// Gives the same answer as the method above for the same arguments.
		return getAggSupplierProductSizeForBackOrderWOLE(boeID, supplierID);
	}

	@Override
	public ArrayList<AggSupplierProductSize> getAllAggSupplierProductSizes(SelectionCriteria sc) throws ServerArchipelException
	{
		return getCollection(sc);
	}

	@Override
	public ArrayList<AggSupplierProductSize> getAggSupplierProductSizeCollectionForPurchaseOrderLine(SelectionCriteria condition) throws ServerArchipelException
	{
		return getCollection(condition);
	}

	/** The sizes of the supplier product linked to the laundry product size. */
	@Override
	public List<AggSupplierProductSize> getAggSupplierProductSizesForManualPREQ(long aggSupplierProductID, long laundryProductID, long laundrySizeID)
			throws ServerArchipelException
	{
		// The subselect restricts the supplier product's sizes to those linked to the laundry
		// product and size; order by 1 sorts on the first column of the select that list builds.
		return list("where T.AGGSUPPLIERPRODUCT_ID = ? and T.AGGSUPPLIERPRODUCTSIZE_ID in (select AGGSUPPLIERPRODUCTSIZE_ID from PRODSIZEAGGSUPPLPRODSIZE"
				+ " where PRODUCT_ID = ? and SIZEDEFINITION_ID = ?) order by 1", aggSupplierProductID, laundryProductID, laundrySizeID);
	}
}
