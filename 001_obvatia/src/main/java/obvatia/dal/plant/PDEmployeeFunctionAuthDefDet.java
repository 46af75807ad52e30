/*
 * Maps authorisation detail lines onto table EMPLOYEEFUNCTIONAUTHDEFDET through the generic table
 * delegate. values supplies no column values and fill reads none, so an object built by newPO
 * carries only the id it was given.
 */
package obvatia.dal.plant;

import obvatia.bl.plant.EmployeeFunctionAuthDefDet;

import org.springframework.stereotype.Repository;

import obvatia.dal.product.SimpleTablePD;
import obvatia.dal.product.SqlRows;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate for the lines of an employee function authorisation (EMPLOYEEFUNCTIONAUTHDEFDET).
 */
@Repository
public class PDEmployeeFunctionAuthDefDet extends SimpleTablePD<EmployeeFunctionAuthDefDet> implements IPDEmployeeFunctionAuthDefDet
{
	public PDEmployeeFunctionAuthDefDet()
	{
		super("EMPLOYEEFUNCTIONAUTHDEFDET");
	}

	@Override
	protected Object[] values(EmployeeFunctionAuthDefDet o)
	{
		return new Object[] {};
	}

	@Override
	protected void fill(EmployeeFunctionAuthDefDet o, Object[] row)
	{
	}

	@Override
	protected EmployeeFunctionAuthDefDet newPO(long id)
	{
		return new EmployeeFunctionAuthDefDet(id);
	}
}
