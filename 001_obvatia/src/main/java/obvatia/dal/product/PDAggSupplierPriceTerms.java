package obvatia.dal.product;

import java.util.List;

import org.springframework.stereotype.Repository;

import obvatia.bl.product.AggSupplierPriceTerms;
import obvatia.bl.wof.DTOAggPriceTerm;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate for the purchase price terms of suppliers (AGGSUPPLIERPRICETERMS) at a level
 * (1 supplier, 2 model, 3 supplier product, 4 supplier product size) and its parent.
 */
@Repository
public class PDAggSupplierPriceTerms extends SimpleTablePD<AggSupplierPriceTerms> implements IPDAggSupplierPriceTerms
{
	/**
	 * A null DATEINACTIVE counts as active. One ending today counts as inactive. The surrounding
	 * spaces let it be concatenated without extra padding.
	 */
	private static final String ACTIVE = " NVL(DATEINACTIVE, DATE '9999-12-31') > ? ";

	public PDAggSupplierPriceTerms()
	{
		super("AGGSUPPLIERPRICETERMS", "PURCHASEPRICE");
	}

	@Override
	protected Object[] values(AggSupplierPriceTerms o)
	{
		return new Object[] {o.getPurchasePrice()};
	}

	@Override
	protected void fill(AggSupplierPriceTerms o, Object[] row)
	{
		// A null price is read as 0.
		o.setPurchasePrice(row[1] == null ? 0 : ((Number) row[1]).doubleValue());
	}

	@Override
	protected AggSupplierPriceTerms newPO(long id)
	{
		return new AggSupplierPriceTerms(id);
	}

	private static java.sql.Date today()
	{
		return new java.sql.Date(System.currentTimeMillis());
	}

	/**
	 * The most specific level with an active price term for the supplier's product size linked to
	 * the laundry product size: size, product, model, then supplier.
	 */
	@Override
	public DTOAggPriceTerm getAggSuppProdPriceTermPerSuppAndLaundryProd(long supplierID, long productID, long sizeID) throws ServerArchipelException
	{
		// The descending sort on LEVELTYPE puts size (4) before product (3), model (2) and
		// supplier (1), so the first row is the most specific level.
		List<Object[]> rows = SqlRows.rows("select T.LEVELTYPE, T.PARENT_ID from AGGSUPPLIERPRICETERMS T, AGGSUPPLIERPRODUCTSIZE S, AGGSUPPLIERPRODUCT P,"
				+ " PRODSIZEAGGSUPPLPRODSIZE PS where PS.PRODUCT_ID = ? and PS.SIZEDEFINITION_ID = ? and PS.AGGSUPPLIERPRODUCTSIZE_ID = S.AGGSUPPLIERPRODUCTSIZE_ID"
				+ " and S.AGGSUPPLIERPRODUCT_ID = P.AGGSUPPLIERPRODUCT_ID and P.SUPPLIER_ID = ? and NVL(T.DATEINACTIVE, DATE '9999-12-31') > ?"
				+ " and ((T.LEVELTYPE = 4 and T.PARENT_ID = S.AGGSUPPLIERPRODUCTSIZE_ID) or (T.LEVELTYPE = 3 and T.PARENT_ID = P.AGGSUPPLIERPRODUCT_ID)"
				+ " or (T.LEVELTYPE = 2 and T.PARENT_ID = P.SUPPLIERMODEL_ID) or (T.LEVELTYPE = 1 and T.PARENT_ID = P.SUPPLIER_ID)) order by T.LEVELTYPE desc",
				productID, sizeID, supplierID, today());
		// Null when no level has an active term for this supplier and product size.
		if (rows.isEmpty())
			return null;
		DTOAggPriceTerm dto = new DTOAggPriceTerm();
		// LEVELTYPE holds only 1 to 4, so narrowing it to int loses nothing.
		dto.setPriceTermsLevel((int) SqlRows.toLong(rows.get(0)[0]));
		dto.setPriceTermsParentID(SqlRows.toLong(rows.get(0)[1]));
		return dto;
	}

	/** The active price term of the level and parent (the lowest price when there are several). */
	@Override
	public AggSupplierPriceTerms getPriceTermForPurchaseRequisition(Object priceTermsLevel, long priceTermsParentID, int p3, int p4, int p5, int p6)
			throws ServerArchipelException
	{
		// The column is qualified with T to match the alias used in the where clause. The
		// ascending price sort makes first() return the lowest.
		return first("where T.LEVELTYPE = ? and T.PARENT_ID = ? and" + ACTIVE.replace("DATEINACTIVE", "T.DATEINACTIVE") + "order by T.PURCHASEPRICE",
				priceTermsLevel, priceTermsParentID, today());
	}

	@Override
	public boolean existActivePriceTermsForLevelParent(int level, long parentID) throws ServerArchipelException
	{
		// Unqualified ACTIVE, since only one table is queried.
		return SqlRows.exists("select 1 from AGGSUPPLIERPRICETERMS where LEVELTYPE = ? and PARENT_ID = ? and" + ACTIVE, level, parentID, today());
	}

	@Override
	public boolean existsSupplierPriceTermsForDelDay(long id) throws ServerArchipelException
	{
		// Counts every term on the delivery day, active or not.
		return SqlRows.exists("select 1 from AGGSUPPLIERPRICETERMS where DELIVERYDAY_ID = ?", id);
	}
}
