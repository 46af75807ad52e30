/*
 * Maps pack content rows (pack, content product, size, finishing method, amount) through the
 * simple-table base and adds date-bound queries. A row counts on a date when its active date, if
 * set, is on or before it and its inactive date, if set, is after it; date() turns the caller's
 * date object into that bound value, using the current time for anything that is not a date.
 * getAggregateContent merges the active rows of one product, size and finishing method by adding
 * their amounts.
 */
package obvatia.dal.product;

import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.PackContents;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * Persistence delegate for the contents of a pack (PACKCONTENTS: the pack product, a content
 * product, size and finishing method with its amount, active from DATEACTIVE until DATEINACTIVE).
 */
@Repository
public class PDPackContents extends SimpleTablePD<PackContents> implements IPDPackContents
{
	/**
	 * All three placeholders take the same date; NVL with that date makes a null DATEACTIVE pass,
	 * and a DATEINACTIVE equal to the date excludes the row.
	 */
	private static final String ACTIVE_ON = " and NVL(T.DATEACTIVE, ?) <= ? and NVL(T.DATEINACTIVE, DATE '9999-12-31') > ? ";

	public PDPackContents()
	{
		super("PACKCONTENTS", "PACK_ID", "PRODUCT_ID", "SIZEDEFINITION_ID", "FINISHINGMETHOD_ID", "AMOUNT");
	}

	@Override
	protected Object[] values(PackContents pc)
	{
		return new Object[] {pc.getPackID(), pc.getProduct(), pc.getSizeDefinition(), pc.getFinishingMethod(), pc.getAmount()};
	}

	@Override
	protected void fill(PackContents pc, Object[] row)
	{
		pc.setPackID(SqlRows.toLong(row[1]));
		pc.setProduct(row[2] == null ? null : new Product(SqlRows.toLong(row[2])));
		pc.setSizeDefinition(row[3] == null ? null : new SizeDefinition(SqlRows.toLong(row[3])));
		pc.setFinishingMethod(row[4] == null ? null : new FinishingMethod(SqlRows.toLong(row[4])));
		// The stored amount is narrowed to int.
		pc.setAmount((int) SqlRows.toLong(row[5]));
	}

	@Override
	protected PackContents newPO(long id)
	{
		return new PackContents(id);
	}

	private static java.sql.Date date(Object date)
	{
		// Any value that is not a java.util.Date, null included, falls back to the current time.
		return date instanceof java.util.Date ? new java.sql.Date(((java.util.Date) date).getTime()) : new java.sql.Date(System.currentTimeMillis());
	}

	/** The contents of the pack active on the date, amounts summed per product, size and finishing method. */
	@Override
	public ArrayList getAggregateContent(long packID, Object deliveryDate) throws ServerArchipelException
	{
		ArrayList<PackContents> al = new ArrayList<PackContents>();
		for (PackContents pc : loadAllActive(packID, deliveryDate, 0))
		{
			// Linear search of the result so far, with null sizes and finishing methods compared
			// as 0; each row needs a product here. Example: rows (P1, S1, F1, 2) and (P1, S1, F1,
			// 3) give one entry with amount 5, the first row's object changed in place.
			PackContents same = al.stream().filter(o -> o.getProduct().getID() == pc.getProduct().getID() && id(o.getSizeDefinition()) == id(pc.getSizeDefinition())
					&& id(o.getFinishingMethod()) == id(pc.getFinishingMethod())).findFirst().orElse(null);
			if (same == null)
				al.add(pc);
			else
				same.setAmount(same.getAmount() + pc.getAmount());
		}
		return al;
	}

	private static long id(obvatia.bl.PersistentObject po)
	{
		// Null maps to 0, so two rows without a size match each other.
		return po == null ? 0 : po.getID();
	}

	@Override
	public boolean isProductaPackContent(long productID) throws ServerArchipelException
	{
		return SqlRows.exists("select 1 from PACKCONTENTS where PRODUCT_ID = ?", productID);
	}

	@Override
	public ArrayList getPackContentsWithNoPLPC(long packID, long customerID) throws ServerArchipelException
	{
		return list("where T.PACK_ID = ? and T.PRODUCT_ID not in (select PRODUCT_ID from PRODUCTLISTPERCUSTOMER where CUSTOMER_ID = ?) order by 1", packID, customerID);
	}

	@Override
	public ArrayList<PackContents> loadAllActive(long productID, Object date, int packType) throws ServerArchipelException
	{
		java.sql.Date d = date(date);
		// The id is matched against PACK_ID; the date is bound three times for ACTIVE_ON.
		return list("where T.PACK_ID = ?" + ACTIVE_ON + "order by 1", productID, d, d, d);
	}

	@Override
	public ArrayList loadAllPackContents(long productID, Object date, int packType) throws ServerArchipelException
	{
		// No date filter: every content row of the pack is returned, active or not.
		return list("where T.PACK_ID = ? order by 1", productID);
	}

	@Override
	public ArrayList getCollectionForAssembleOrPack(SelectionCriteria sc) throws ServerArchipelException
	{
		return getCollection(sc);
	}

	@Override
	public boolean isParentPack(long productID, long packID) throws ServerArchipelException
	{
		// productID is bound to PACK_ID and packID to PRODUCT_ID, so the result is true when
		// productID is a pack that contains packID.
		return SqlRows.exists("select 1 from PACKCONTENTS where PACK_ID = ? and PRODUCT_ID = ?", productID, packID);
	}

	/** The weight of the pack's active contents (amount times the size's theoretical weight). */
	@Override
	public double getMTheoreticalWeightForPack(long packID, long prodID, long sizeID, Object date) throws ServerArchipelException
	{
		java.sql.Date d = date(date);
		// The join drops content rows that have no PRODUCTSIZE for their product and size;
		// example: 2 pieces of weight 0.5 and 3 of weight 1.0 sum to 4.0.
		Object weight = SqlRows.value("select sum(T.AMOUNT * PS.THEORETICALWEIGHT) from PACKCONTENTS T, PRODUCTSIZE PS where PS.PRODUCT_ID = T.PRODUCT_ID"
				+ " and PS.SIZEDEFINITION_ID = T.SIZEDEFINITION_ID and T.PACK_ID = ?" + ACTIVE_ON, packID, d, d, d);
		// A sum over no rows is null, which becomes 0.
		return weight == null ? 0 : ((Number) weight).doubleValue();
	}
}
