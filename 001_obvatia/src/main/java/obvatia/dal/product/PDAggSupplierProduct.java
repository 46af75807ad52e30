/*
 * Finds which suppliers' product sizes are linked to a laundry product size, optionally only those
 * active on a reference date, and answers existence checks on supplier products and the terms or
 * modification groups tied to them. Both lookups for a product size append their own filter to the
 * shared PER_SIZE query and hand it to dtos, which adds the sort and maps each row to a DTO.
 * Objects of the table itself are read through the inherited getCollection.
 */
package obvatia.dal.product;

import java.sql.Date;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.product.AggSupplierProduct;
import obvatia.dto.product.DTOSupplierPerProductSizes;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * Persistence delegate for aggregated supplier products (AGGSUPPLIERPRODUCT: a supplier's product,
 * of a supplier model, active from DATEACTIVE until DATEINACTIVE).
 */
@Repository
public class PDAggSupplierProduct extends SimpleTablePD<AggSupplierProduct> implements IPDAggSupplierProduct
{
	/** Supplier product sizes linked to the product size: supplier, supplier product and its size. */
	private static final String PER_SIZE = "select P.SUPPLIER_ID, P.AGGSUPPLIERPRODUCT_ID, S.AGGSUPPLIERPRODUCTSIZE_ID from AGGSUPPLIERPRODUCT P,"
			+ " AGGSUPPLIERPRODUCTSIZE S, PRODSIZEAGGSUPPLPRODSIZE PS, SUPPLIER SU where S.AGGSUPPLIERPRODUCT_ID = P.AGGSUPPLIERPRODUCT_ID"
			+ " and PS.AGGSUPPLIERPRODUCTSIZE_ID = S.AGGSUPPLIERPRODUCTSIZE_ID and SU.SUPPLIER_ID = P.SUPPLIER_ID and PS.PRODUCT_ID = ? and PS.SIZEDEFINITION_ID = ?"
			+ " and (? = 'N' or (NVL(P.DATEACTIVE, ?) <= ? and NVL(P.DATEINACTIVE, DATE '9999-12-31') > ?)) ";

	public PDAggSupplierProduct()
	{
		super("AGGSUPPLIERPRODUCT");
	}

	@Override
	protected Object[] values(AggSupplierProduct o)
	{
		return new Object[0];
	}

	@Override
	protected void fill(AggSupplierProduct o, Object[] row)
	{
	}

	@Override
	protected AggSupplierProduct newPO(long id)
	{
		return new AggSupplierProduct(id);
	}

	private static ArrayList<DTOSupplierPerProductSizes> dtos(String sql, Object... params) throws ServerArchipelException
	{
		ArrayList<DTOSupplierPerProductSizes> al = new ArrayList<DTOSupplierPerProductSizes>();
		// Sorting by the three selected columns gives a fixed order of supplier, supplier product,
		// then size; the SQL passed in must therefore end in a where condition, not an order
		// clause.
		for (Object[] r : SqlRows.rows(sql + " order by 1, 2, 3", params))
		{
			DTOSupplierPerProductSizes dto = new DTOSupplierPerProductSizes();
			dto.setSupplierID(SqlRows.toLong(r[0]));
			dto.setAggSupplierProductID(SqlRows.toLong(r[1]));
			dto.setAggSupplierProductSizeID(SqlRows.toLong(r[2]));
			al.add(dto);
		}
		return al;
	}

	@Override
	public boolean existSupplierProductsForSupplierModel(long supplierModelID) throws ServerArchipelException
	{
		return SqlRows.exists("select 1 from AGGSUPPLIERPRODUCT where SUPPLIERMODEL_ID = ?", supplierModelID);
	}

	@Override
	public ArrayList<DTOSupplierPerProductSizes> getAllAggSupplierProductsForProductSize(long productID, long sizeDefinitionID, Date referenceDate,
			boolean checkDate, long supplierID) throws ServerArchipelException
	{
		// Binding follows PER_SIZE's placeholders: product, size, the date check flag (compared
		// with 'N', which skips the date filter), then the reference date three times, since a
		// null DATEACTIVE falls back to it and counts as already active. The two supplier binds
		// make a supplierID of 0 or below match every supplier, e.g. 0 gives all, 42 only supplier
		// 42.
		return dtos(PER_SIZE + "and (? <= 0 or P.SUPPLIER_ID = ?)", productID, sizeDefinitionID, checkDate, referenceDate, referenceDate, referenceDate,
				supplierID, supplierID);
	}

	/** For external suppliers only those of supplier type above 0 (the others are the laundry's own). */
	@Override
	public ArrayList<DTOSupplierPerProductSizes> getAllAggSupplierProductsForProductSize(long productID, long sizeDefinitionID, Date referenceDate,
			boolean checkDate, boolean forExternalSuppliers) throws ServerArchipelException
	{
		// Only the six PER_SIZE placeholders are bound here; the external filter is literal SQL,
		// so without it the suppliers are not filtered at all.
		return dtos(PER_SIZE + (forExternalSuppliers ? "and SU.SUPPLIERTYPE > 0" : ""), productID, sizeDefinitionID, checkDate, referenceDate, referenceDate,
				referenceDate);
	}

	@Override
	public ArrayList<AggSupplierProduct> getAggSupplierProductCollectionForPurchaseOrderLine(SelectionCriteria condition) throws ServerArchipelException
	{
		return getCollection(condition);
	}

	@Override
	public boolean hasOrderingTermsLinkedToSupplierProductSizes(long supplierProductID) throws ServerArchipelException
	{
		// Checks only terms at level 4, whose parent is a size of the supplier product; terms at
		// the level of the product itself are not counted.
		return SqlRows.exists("select 1 from AGGSUPPLIERORDERINGTERMS O, AGGSUPPLIERPRODUCTSIZE S where O.LEVELTYPE = 4 and O.PARENT_ID = S.AGGSUPPLIERPRODUCTSIZE_ID"
				+ " and S.AGGSUPPLIERPRODUCT_ID = ?", supplierProductID);
	}

	@Override
	public boolean hasPriceTermsLinkedToSupplierProductSizes(long supplierProductID) throws ServerArchipelException
	{
		// Same level 4 check as for ordering terms, made against the price terms.
		return SqlRows.exists("select 1 from AGGSUPPLIERPRICETERMS T2, AGGSUPPLIERPRODUCTSIZE S where T2.LEVELTYPE = 4 and T2.PARENT_ID = S.AGGSUPPLIERPRODUCTSIZE_ID"
				+ " and S.AGGSUPPLIERPRODUCT_ID = ?", supplierProductID);
	}

	/** Whether an active product of the supplier is a laundry product that has modification groups. */
	@Override
	public boolean existsActiveSuppProdWithModificationsForSupplier(long supplierID) throws ServerArchipelException
	{
		// Only DATEINACTIVE is checked, against the current moment, so a product whose DATEACTIVE
		// lies ahead still counts. A match needs at least one modification group row for a linked
		// laundry product.
		return SqlRows.exists("select 1 from AGGSUPPLIERPRODUCT P, AGGSUPPLIERPRODUCTSIZE S, PRODSIZEAGGSUPPLPRODSIZE PS, PRODUCTMODIFICATIONGROUP PMG"
				+ " where P.SUPPLIER_ID = ? and S.AGGSUPPLIERPRODUCT_ID = P.AGGSUPPLIERPRODUCT_ID and PS.AGGSUPPLIERPRODUCTSIZE_ID = S.AGGSUPPLIERPRODUCTSIZE_ID"
				+ " and PMG.PRODUCT_ID = PS.PRODUCT_ID and NVL(P.DATEINACTIVE, DATE '9999-12-31') > ?", supplierID, new Date(System.currentTimeMillis()));
	}
}
