/*
 * Maps WEIGHINGCATEGORY rows through SimpleTablePD: code, legacy code and an optional turnover
 * group. Adds an EAN uniqueness check and a single-row load, both of which query the same table.
 */
package obvatia.dal.product;

import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.billing.TurnoverGroup;
import obvatia.bl.product.WeighingCategory;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * Persistence delegate for weighing categories (WEIGHINGCATEGORY).
 */
@Repository
public class PDWeighingCategory extends SimpleTablePD<WeighingCategory> implements IPDWeighingCategory
{
	public PDWeighingCategory()
	{
		// Row positions for fill: CODE at row[1], LEGACYWEIGHINGCATEGORYCODE at row[2],
		// TURNOVERGROUP_ID at row[3].
		super("WEIGHINGCATEGORY", "CODE", "LEGACYWEIGHINGCATEGORYCODE", "TURNOVERGROUP_ID");
	}

	@Override
	protected Object[] values(WeighingCategory wc)
	{
		// If the turnover group is a PersistentObject, store binds it as its id.
		return new Object[] {wc.getCode(), wc.getLegacyWeighingCategoryCode(), wc.getTurnoverGroup()};
	}

	@Override
	protected void fill(WeighingCategory wc, Object[] row)
	{
		wc.setCode(SqlRows.str(row[1]));
		wc.setLegacyWeighingCategoryCode(SqlRows.str(row[2]));
		// A null column leaves no turnover group, rather than one with id 0 as toLong would give.
		wc.setTurnoverGroup(row[3] == null ? null : new TurnoverGroup(SqlRows.toLong(row[3])));
	}

	@Override
	protected WeighingCategory newPO(long id)
	{
		return new WeighingCategory(id);
	}

	@Override
	public ArrayList getAllLinkWeighingCategorys(SelectionCriteria sc) throws ServerArchipelException
	{
		return getCollection(sc);
	}

	@Override
	public boolean isEANNumberUnique(long wcID, long eanNumber) throws ServerArchipelException
	{
		// The category's own row is excluded, so saving it again with an unchanged number still
		// counts as unique. Category 5 holding EAN 123 checks only the other rows with EAN 123.
		return !SqlRows.exists("select 1 from WEIGHINGCATEGORY where EANNUMBER = ? and WEIGHINGCATEGORY_ID <> ?", eanNumber, wcID);
	}

	@Override
	public ArrayList<WeighingCategory> getCollectionForCombo(SelectionCriteria sc) throws ServerArchipelException
	{
		return getCollection(sc);
	}

	@Override
	public WeighingCategory loadWeighingCategoryForWeighingCategoryDialog(long weighingCategoryID) throws ServerArchipelException
	{
		// null when no row has that id.
		return first("where T.WEIGHINGCATEGORY_ID = ?", weighingCategoryID);
	}
}
