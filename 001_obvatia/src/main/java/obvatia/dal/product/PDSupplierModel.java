/*
 * Persists supplier models through the generic single-table delegate for SUPPLIERMODEL and reports
 * whether the model's aggregated supplier products have ordering or price terms.
 */
package obvatia.dal.product;

import java.util.ArrayList;

import obvatia.bl.product.SupplierModel;

import org.springframework.stereotype.Repository;

import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * Persistence delegate for supplier models (SUPPLIERMODEL), the models aggregated supplier products belong to.
 */
@Repository
public class PDSupplierModel extends SimpleTablePD<SupplierModel> implements IPDSupplierModel
{
	public PDSupplierModel()
	{
		super("SUPPLIERMODEL");
	}

	@Override
	protected Object[] values(SupplierModel o)
	{
		// No column values are given to the generic table code for this type.
		return new Object[] {};
	}

	@Override
	protected void fill(SupplierModel o, Object[] row)
	{
	}

	@Override
	protected SupplierModel newPO(long id)
	{
		return new SupplierModel(id);
	}

	@Override
	public ArrayList<SupplierModel> getSupplierModelCollectionForPurchaseOrderLine(SelectionCriteria condition) throws ServerArchipelException
	{
		// Passes the criteria straight to the generic collection query with nothing added for
		// purchase order lines.
		return getCollection(condition);
	}

	@Override
	public boolean hasOrderingTermsLinkedToSupplierProducts(long supplierModelID) throws ServerArchipelException
	{
		// True when any aggregated supplier product of the model owns at least one ordering terms
		// row.
		return SqlRows.exists("select 1 from AGGSUPPLIERORDERINGTERMS O, AGGSUPPLIERPRODUCT P where O.PARENT_ID = P.AGGSUPPLIERPRODUCT_ID and P.SUPPLIERMODEL_ID = ?",
				supplierModelID);
	}

	@Override
	public boolean hasPriceTermsLinkedToSupplierProducts(long supplierModelID) throws ServerArchipelException
	{
		// True when any aggregated supplier product of the model owns at least one price terms
		// row.
		return SqlRows.exists("select 1 from AGGSUPPLIERPRICETERMS T2, AGGSUPPLIERPRODUCT P where T2.PARENT_ID = P.AGGSUPPLIERPRODUCT_ID and P.SUPPLIERMODEL_ID = ?",
				supplierModelID);
	}
}
