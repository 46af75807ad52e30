/*
 * Stores form layouts as a code and a type in table FORMLAYOUT. getMapByFormLayoutType runs the
 * criteria through getCollection and groups the matching layouts by type.
 */
package obvatia.dal.plant;

import java.util.HashMap;
import java.util.Map;

import obvatia.bl.plant.FormLayout;
import obvatia.util.SelectionCriteria;

import org.springframework.stereotype.Repository;

import obvatia.dal.product.SimpleTablePD;
import obvatia.dal.product.SqlRows;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate for form layouts (FORMLAYOUT).
 */
@Repository
public class PDFormLayout extends SimpleTablePD<FormLayout> implements IPDFormLayout
{
	public PDFormLayout()
	{
		// CODE and TYPE must stay in the order that values returns and that fill reads back from
		// row[1] and row[2].
		super("FORMLAYOUT", "CODE", "TYPE");
	}

	@Override
	protected Object[] values(FormLayout o)
	{
		return new Object[] {o.getCode(), o.getType()};
	}

	@Override
	protected void fill(FormLayout o, Object[] row)
	{
		o.setCode(SqlRows.str(row[1]));
		o.setType(SqlRows.str(row[2]));
	}

	@Override
	protected FormLayout newPO(long id)
	{
		return new FormLayout(id);
	}

	/** The layouts of the criteria by their type. */
	@Override
	public Object getMapByFormLayoutType(SelectionCriteria sc) throws ServerArchipelException
	{
		Map<String, java.util.List<FormLayout>> map = new HashMap<String, java.util.List<FormLayout>>();
		for (FormLayout layout : getCollection(sc))
			map.computeIfAbsent(layout.getType(), t -> new java.util.ArrayList<FormLayout>()).add(layout);
		return map;
	}
}
