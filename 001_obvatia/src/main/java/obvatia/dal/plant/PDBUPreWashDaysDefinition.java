/*
 * Connects BUPreWashDaysDefinition to the SimpleTablePD base. The constructor names the table, and
 * newPO builds an instance for a given id; no column names are passed to super.
 */
package obvatia.dal.plant;

import obvatia.bl.plant.BUPreWashDaysDefinition;

import org.springframework.stereotype.Repository;

import obvatia.dal.product.SimpleTablePD;
import obvatia.dal.product.SqlRows;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate for the pre-wash days of a business unit (BUPREWASHDAYSDEFINITION).
 */
@Repository
public class PDBUPreWashDaysDefinition extends SimpleTablePD<BUPreWashDaysDefinition> implements IPDBUPreWashDaysDefinition
{
	public PDBUPreWashDaysDefinition()
	{
		super("BUPREWASHDAYSDEFINITION");
	}

	@Override
	protected Object[] values(BUPreWashDaysDefinition o)
	{
		return new Object[] {};
	}

	@Override
	protected void fill(BUPreWashDaysDefinition o, Object[] row)
	{
	}

	@Override
	protected BUPreWashDaysDefinition newPO(long id)
	{
		// The new object carries only the id it was built with.
		return new BUPreWashDaysDefinition(id);
	}
}
