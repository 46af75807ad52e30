/*
 * Answers questions about the special scans of a business unit. Unlike its neighbours, it does not
 * extend IPersistenceDelegate and offers only these three queries.
 */
package obvatia.dal.plant;

import java.util.ArrayList;
import obvatia.bl.scan.SpecialScan;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence contract for BusinessUnitSpecialScan.
 */
public interface IPDBusinessUnitSpecialScan
{
	boolean existSpecialScansNotDefinedInBU(long businessUnitID) throws ServerArchipelException;

	/**
	 * Takes a product and a business unit, not a special scan.
	 */
	boolean existPLPCForProductAndBU(long productID, long businessUnitID) throws ServerArchipelException;

	ArrayList<SpecialScan> getAvailableSpecialScansForBU(long businessUnitID) throws ServerArchipelException;
}
