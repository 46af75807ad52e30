package obvatia.dal.plant;

import java.util.ArrayList;

import obvatia.bl.applicationaccess.Dialogs;
import obvatia.bl.plant.EmployeeFunction;
import obvatia.bl.plant.EmployeeFunctionDialogs;

import org.springframework.stereotype.Repository;

import obvatia.dal.product.SimpleTablePD;
import obvatia.dal.product.SqlRows;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate for the dialogs of an employee function (EMPLOYEEFUNCTIONDIALOGS).
 */
@Repository
public class PDEmployeeFunctionDialogs extends SimpleTablePD<EmployeeFunctionDialogs> implements IPDEmployeeFunctionDialogs
{
	public PDEmployeeFunctionDialogs()
	{
		super("EMPLOYEEFUNCTIONDIALOGS", "EMPLOYEEFUNCTION_ID", "DIALOG_ID");
	}

	@Override
	protected Object[] values(EmployeeFunctionDialogs o)
	{
		return new Object[] {o.getEmployeeFunction(), o.getDialogs()};
	}

	@Override
	protected void fill(EmployeeFunctionDialogs o, Object[] row)
	{
		o.setEmployeeFunction(new EmployeeFunction(SqlRows.toLong(row[1])));
		o.setDialogs(new Dialogs(SqlRows.toLong(row[2])));
	}

	@Override
	protected EmployeeFunctionDialogs newPO(long id)
	{
		return new EmployeeFunctionDialogs(id);
	}

	/** Adds a line for every dialog the function has none for yet. */
	@Override
	public void fillDialogsPerEmployeeFunctionTable(long employeeFunctionID) throws ServerArchipelException
	{
		for (EmployeeFunctionDialogs efd : getDialogsForNewEmployeeFunction(0))
		{
			efd.setEmployeeFunction(new EmployeeFunction(employeeFunctionID));
			if (!SqlRows.exists("select 1 from EMPLOYEEFUNCTIONDIALOGS where EMPLOYEEFUNCTION_ID = ? and DIALOG_ID = ?", employeeFunctionID, efd.getDialogs().getID()))
				create(efd);
		}
	}

	/** A line (not stored) per dialog, for a new employee function. */
	@Override
	public ArrayList<EmployeeFunctionDialogs> getDialogsForNewEmployeeFunction(int p1) throws ServerArchipelException
	{
		ArrayList<EmployeeFunctionDialogs> al = new ArrayList<EmployeeFunctionDialogs>();
		for (Long id : SqlRows.ids("select DIALOG_ID from DIALOGS order by DIALOG_ID"))
		{
			EmployeeFunctionDialogs efd = new EmployeeFunctionDialogs();
			efd.setDialogs(new Dialogs(id));
			al.add(efd);
		}
		return al;
	}
}
