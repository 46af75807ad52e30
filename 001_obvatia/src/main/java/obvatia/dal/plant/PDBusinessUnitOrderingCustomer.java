/*
 * Connects BusinessUnitOrderingCustomer to SimpleTablePD by table name and an id-only factory. It
 * exposes the base class's criteria query under the interface's method name.
 */
package obvatia.dal.plant;

import java.util.ArrayList;

import obvatia.bl.plant.BusinessUnitOrderingCustomer;
import obvatia.util.SelectionCriteria;

import org.springframework.stereotype.Repository;

import obvatia.dal.product.SimpleTablePD;
import obvatia.dal.product.SqlRows;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate for the customers a business unit orders for (BUSINESSUNITORDERINGCUSTOMER).
 */
@Repository
public class PDBusinessUnitOrderingCustomer extends SimpleTablePD<BusinessUnitOrderingCustomer> implements IPDBusinessUnitOrderingCustomer
{
	public PDBusinessUnitOrderingCustomer()
	{
		super("BUSINESSUNITORDERINGCUSTOMER");
	}

	@Override
	protected Object[] values(BusinessUnitOrderingCustomer o)
	{
		return new Object[] {};
	}

	@Override
	protected void fill(BusinessUnitOrderingCustomer o, Object[] row)
	{
	}

	@Override
	protected BusinessUnitOrderingCustomer newPO(long id)
	{
		return new BusinessUnitOrderingCustomer(id);
	}

	@Override
	public ArrayList getCollectionForBUOrderingCustomersTable(SelectionCriteria sc) throws ServerArchipelException
	{
		// Hands the criteria straight to the inherited getCollection, so filtering and ordering
		// are whatever that method applies.
		return getCollection(sc);
	}
}
