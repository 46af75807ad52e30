/*
 * Answers existence checks on supplier ordering terms through direct SQL on
 * AGGSUPPLIERORDERINGTERMS: whether an active term is set for a level and parent, and whether any
 * term refers to a delivery day.
 */
package obvatia.dal.product;

import obvatia.bl.product.AggSupplierOrderingTerms;

import org.springframework.stereotype.Repository;

import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * Persistence delegate for the ordering terms of suppliers (AGGSUPPLIERORDERINGTERMS) at a level (supplier, model, product, size) and parent.
 */
@Repository
public class PDAggSupplierOrderingTerms extends SimpleTablePD<AggSupplierOrderingTerms> implements IPDAggSupplierOrderingTerms
{
	public PDAggSupplierOrderingTerms()
	{
		super("AGGSUPPLIERORDERINGTERMS");
	}

	@Override
	protected Object[] values(AggSupplierOrderingTerms o)
	{
		return new Object[] {};
	}

	@Override
	protected void fill(AggSupplierOrderingTerms o, Object[] row)
	{
	}

	@Override
	protected AggSupplierOrderingTerms newPO(long id)
	{
		return new AggSupplierOrderingTerms(id);
	}

	@Override
	public boolean existActiveOrderingTermsForLevelParent(int level, long parentID) throws ServerArchipelException
	{
		// A null DATEINACTIVE is replaced by a far-future date, so a term without an end date
		// counts as active; the value bound against it is today's date.
		return SqlRows.exists("select 1 from AGGSUPPLIERORDERINGTERMS where LEVELTYPE = ? and PARENT_ID = ? and NVL(DATEINACTIVE, DATE '9999-12-31') > ?", level, parentID,
				new java.sql.Date(System.currentTimeMillis()));
	}

	@Override
	public boolean existsSupplierOrderingTermsForDelDay(long id) throws ServerArchipelException
	{
		return SqlRows.exists("select 1 from AGGSUPPLIERORDERINGTERMS where DELIVERYDAY_ID = ?", id);
	}
}
