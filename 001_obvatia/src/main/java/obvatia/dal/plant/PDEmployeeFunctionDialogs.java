/*
 * Keeps one line per pair of employee function and dialog. LOAD finds a line by that pair rather
 * than by its id, and loadInfo binds the pair and copies back the id of the row it finds.
 * getDialogsForNewEmployeeFunction builds one unsaved line per dialog.
 * fillDialogsPerEmployeeFunctionTable uses those lines as templates and creates only the pairs not
 * yet stored.
 */
package obvatia.dal.plant;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import obvatia.bl.applicationaccess.Dialogs;
import obvatia.bl.plant.EmployeeFunction;
import obvatia.bl.plant.EmployeeFunctionDialogs;

import org.springframework.stereotype.Repository;

import obvatia.dal.DbUtils;
import obvatia.dal.product.SimpleTablePD;
import obvatia.dal.product.SqlRows;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate for the dialogs of an employee function (EMPLOYEEFUNCTIONDIALOGS).
 */
@Repository
public class PDEmployeeFunctionDialogs extends SimpleTablePD<EmployeeFunctionDialogs> implements IPDEmployeeFunctionDialogs
{
	public PDEmployeeFunctionDialogs()
	{
		// The two columns follow the table name in the same order values returns them and fill
		// reads them back from row[1] and row[2].
		super("EMPLOYEEFUNCTIONDIALOGS", "EMPLOYEEFUNCTION_ID", "DIALOG_ID");
		// a line is loaded by its key: its function and its dialog
		LOAD = select + "where T.EMPLOYEEFUNCTION_ID = ? and T.DIALOG_ID = ?";
	}

	@Override
	public void loadInfo(PreparedStatement stmt, EmployeeFunctionDialogs po) throws Exception
	{
		// The binding order matches the LOAD placeholders, so the function and the dialog must
		// both be set before the load.
		stmt.setLong(1, po.getEmployeeFunction().getID());
		stmt.setLong(2, po.getDialogs().getID());
		ResultSet rs = stmt.executeQuery();
		try
		{
			// An empty result becomes an SQLException carrying the server's no-data-found code,
			// which callers can tell apart from other failures.
			if (!rs.next())
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			// Only the id is copied from the row. The function and dialog stay as the caller set
			// them.
			po.setID(rs.getLong(1));
		}
		finally
		{
			DbUtils.close(rs);
		}
	}

	@Override
	protected Object[] values(EmployeeFunctionDialogs o)
	{
		return new Object[] {o.getEmployeeFunction(), o.getDialogs()};
	}

	@Override
	protected void fill(EmployeeFunctionDialogs o, Object[] row)
	{
		// Row index 0 is not read here, so the listed columns start at index 1.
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
		// Each template line gets this function before the check. A pair already stored is
		// skipped, so calling this twice adds no more lines.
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
		// Every dialog gets one line, in DIALOG_ID order. The lines have no function set and are
		// not stored.
		for (Long id : SqlRows.ids("select DIALOG_ID from DIALOGS order by DIALOG_ID"))
		{
			EmployeeFunctionDialogs efd = new EmployeeFunctionDialogs();
			efd.setDialogs(new Dialogs(id));
			al.add(efd);
		}
		return al;
	}
}
