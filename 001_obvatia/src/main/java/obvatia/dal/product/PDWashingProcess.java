/*
 * Maps WASHINGPROCESS rows, which hold only CODE besides the id, through SimpleTablePD. The three
 * finder methods reuse the inherited select with alias T. They differ only in the subquery that
 * restricts the process ids, and all sort by code.
 */
package obvatia.dal.product;

import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.product.WashingProcess;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate for washing processes (WASHINGPROCESS), run by machines
 * (MACHINEWASHINGPROCESS) and fit for products (PRODUCTWASHINGPROCESS).
 */
@Repository
public class PDWashingProcess extends SimpleTablePD<WashingProcess> implements IPDWashingProcess
{
	public PDWashingProcess()
	{
		super("WASHINGPROCESS", "CODE");
	}

	@Override
	protected Object[] values(WashingProcess wp)
	{
		return new Object[] {wp.getCode()};
	}

	@Override
	protected void fill(WashingProcess wp, Object[] row)
	{
		wp.setCode(SqlRows.str(row[1]));
	}

	@Override
	protected WashingProcess newPO(long id)
	{
		return new WashingProcess(id);
	}

	@Override
	public ArrayList<WashingProcess> getAllWashingProcesForWeb(long languageID, long productID) throws ServerArchipelException
	{
		// Only processes linked to the product in PRODUCTWASHINGPROCESS; an empty list when none
		// are linked.
		return list("where T.WASHINGPROCESS_ID in (select WASHINGPROCESS_ID from PRODUCTWASHINGPROCESS where PRODUCT_ID = ?) order by T.CODE", productID);
	}

	@Override
	public ArrayList<WashingProcess> getCollectionForMachine(long machineID) throws ServerArchipelException
	{
		// Only processes linked to the machine in MACHINEWASHINGPROCESS.
		return list("where T.WASHINGPROCESS_ID in (select WASHINGPROCESS_ID from MACHINEWASHINGPROCESS where MACHINE_ID = ?) order by T.CODE", machineID);
	}

	@Override
	public ArrayList<WashingProcess> getCollectionForActiveMachinesOfPlant(long plantID) throws ServerArchipelException
	{
		// Processes of any machine of the plant whose ACTIVE is 'Y'. Because the filter is an
		// in-subquery, a process run by several machines still appears once.
		return list("where T.WASHINGPROCESS_ID in (select MWP.WASHINGPROCESS_ID from MACHINEWASHINGPROCESS MWP, MACHINE M where M.MACHINE_ID = MWP.MACHINE_ID"
				+ " and M.PLANT_ID = ? and M.ACTIVE = 'Y') order by T.CODE", plantID);
	}
}
