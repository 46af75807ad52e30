/*
 * Maps modification group rows through the simple-table base with only the table name, so no data
 * columns are written or read and a group is carried by its id alone.
 */
package obvatia.dal.product;

import org.springframework.stereotype.Repository;

import obvatia.bl.product.ModificationGroup;

/**
 * Persistence delegate for modification groups (MODIFICATIONGROUP).
 */
@Repository
public class PDModificationGroup extends SimpleTablePD<ModificationGroup> implements IPDModificationGroup
{
	public PDModificationGroup()
	{
		super("MODIFICATIONGROUP");
	}

	@Override
	protected Object[] values(ModificationGroup group)
	{
		// An empty array matches the empty column list given to the constructor.
		return new Object[0];
	}

	@Override
	protected void fill(ModificationGroup group, Object[] row)
	{
	}

	@Override
	protected ModificationGroup newPO(long id)
	{
		return new ModificationGroup(id);
	}
}
