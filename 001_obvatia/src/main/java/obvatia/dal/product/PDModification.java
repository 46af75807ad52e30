/*
 * Maps modification rows (code and inactive date) through the simple-table base and adds
 * product-related queries: the active modifications of a product's active groups, those of a
 * repair type, an activity check, a duplicate-code check within a group and the repair types of a
 * list. Activity is judged against the current date through the ACTIVE fragment, which each caller
 * binds to that date.
 */
package obvatia.dal.product;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

import obvatia.bl.product.Modification;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate for modifications (MODIFICATION), grouped in modification groups that are
 * linked to products (PRODUCTMODIFICATIONGROUP).
 */
@Repository
public class PDModification extends SimpleTablePD<Modification> implements IPDModification
{
	/**
	 * A null DATEINACTIVE is replaced by a far-future date, so an undated modification is always
	 * active; the comparison is strict, so a modification whose inactive date equals the bound
	 * date already counts as inactive.
	 */
	private static final String ACTIVE = " NVL(T.DATEINACTIVE, DATE '9999-12-31') > ? ";

	public PDModification()
	{
		super("MODIFICATION", "CODE", "DATEINACTIVE");
	}

	@Override
	protected Object[] values(Modification m)
	{
		return new Object[] {m.getModificationCode(), m.getDateInactive()};
	}

	@Override
	protected void fill(Modification m, Object[] row)
	{
		m.setModificationCode(SqlRows.str(row[1]));
		// Only the first ten characters of the value's text, the yyyy-mm-dd form Date.valueOf
		// parses, are used, so any time part is dropped.
		m.setDateInactive(row[2] == null ? null : Date.valueOf(row[2].toString().substring(0, 10)));
	}

	@Override
	protected Modification newPO(long id)
	{
		return new Modification(id);
	}

	/** The flag may change only while no product uses the modification's group. */
	@Override
	public boolean canChangeStockWithStandardSizeFlag(long modificationID, boolean stockWithStandardSize) throws ServerArchipelException
	{
		// True when the stored flag (null taken as 'N') already equals the requested one, or when
		// no product links the modification's group; any other change is refused.
		return SqlRows.exists("select 1 from MODIFICATION where MODIFICATION_ID = ? and NVL(STOCKWITHSTANDARDSIZE, 'N') = ?", modificationID, stockWithStandardSize)
				|| !SqlRows.exists("select 1 from MODIFICATION M, PRODUCTMODIFICATIONGROUP PMG where M.MODIFICATION_ID = ? and PMG.MODIFICATIONGROUP_ID = M.MODIFICATIONGROUP_ID",
						modificationID);
	}

	@Override
	public ArrayList getModificationsOfProduct(long productID, int productModificationSeqNr, boolean onlyWEB, long uniqueItemId) throws ServerArchipelException
	{
		// Bind order follows the placeholders: productID for the group subselect, then the current
		// date for ACTIVE; onlyWEB adds the WEB filter between them and the ordering.
		return list("where T.MODIFICATIONGROUP_ID in (select MODIFICATIONGROUP_ID from PRODUCTMODIFICATIONGROUP where PRODUCT_ID = ? and ACTIVE = 'Y') and"
				+ ACTIVE + (onlyWEB ? "and T.WEB = 'Y' " : "") + "order by T.CODE", productID, new Date(System.currentTimeMillis()));
	}

	@Override
	public ArrayList getModificationsByRepairType(long repairTypeID) throws ServerArchipelException
	{
		return list("where T.REPAIRTYPE_ID = ? order by T.CODE", repairTypeID);
	}

	@Override
	public boolean isModificationActive(long id) throws ServerArchipelException
	{
		// first() gives null when no row matched, so a missing or inactive modification both yield
		// false.
		return first("where T.MODIFICATION_ID = ? and" + ACTIVE, id, new Date(System.currentTimeMillis())) != null;
	}

	@Override
	public boolean existsModificationCodeInModificationGroup(long modificationGroupID, long modificationID) throws ServerArchipelException
	{
		// The self-join takes the code of modification O and looks for another modification M with
		// that code in the target group; excluding O itself keeps a modification from clashing
		// with its own row.
		return SqlRows.exists("select 1 from MODIFICATION M, MODIFICATION O where O.MODIFICATION_ID = ? and M.CODE = O.CODE and M.MODIFICATIONGROUP_ID = ?"
				+ " and M.MODIFICATION_ID <> O.MODIFICATION_ID", modificationID, modificationGroupID);
	}

	/** The repair type ids of the modifications (those that have one). */
	@Override
	public List getModificationRepair(List modifications, boolean customerOwned) throws ServerArchipelException
	{
		List<Long> repairTypes = new ArrayList<Long>();
		for (Object o : modifications)
		{
			// One query is run per modification in the list.
			long id = SqlRows.longValue("select REPAIRTYPE_ID from MODIFICATION where MODIFICATION_ID = ?", ((Modification) o).getID());
			// Only positive ids are kept and each only once, so the result follows the order in
			// which repair types first appear.
			if (id > 0 && !repairTypes.contains(id))
				repairTypes.add(id);
		}
		return repairTypes;
	}
}
