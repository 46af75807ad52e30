/*
 * Answers business-unit questions about special scans and product lists with direct SqlRows
 * queries. It holds no state and extends no base delegate.
 */
package obvatia.dal.plant;

import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.scan.SpecialScan;
import obvatia.dal.product.SqlRows;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate for the special scans defined for a business unit (BUSINESSUNITSPECIALSCAN).
 */
@Repository
public class PDBusinessUnitSpecialScan implements IPDBusinessUnitSpecialScan
{
	@Override
	public boolean existSpecialScansNotDefinedInBU(long businessUnitID) throws ServerArchipelException
	{
		// True when at least one special scan has no link row for the unit. For example, three
		// scans with two linked gives true; all three linked gives false.
		return SqlRows.exists("select 1 from SPECIALSCAN S where not exists (select 1 from BUSINESSUNITSPECIALSCAN B where B.SPECIALSCAN_ID = S.SPECIALSCAN_ID"
				+ " and B.BUSINESSUNIT_ID = ?)", businessUnitID);
	}

	/** Whether a customer the unit processes has the product on its product list. */
	@Override
	public boolean existPLPCForProductAndBU(long productID, long businessUnitID) throws ServerArchipelException
	{
		// The match is made on CUSTOMER_ID, with the unit taken from PROCESSBUSINESSUNIT_ID.
		return SqlRows.exists("select 1 from PRODUCTLISTPERCUSTOMER PL, CUSTOMERACTIVITIES CA where PL.CUSTOMER_ID = CA.CUSTOMER_ID and PL.PRODUCT_ID = ?"
				+ " and CA.PROCESSBUSINESSUNIT_ID = ?", productID, businessUnitID);
	}

	@Override
	public ArrayList<SpecialScan> getAvailableSpecialScansForBU(long businessUnitID) throws ServerArchipelException
	{
		ArrayList<SpecialScan> al = new ArrayList<SpecialScan>();
		// Returns the scans linked to the unit, in id order, each built from its id alone. A unit
		// with no links gives an empty list.
		for (Long id : SqlRows.ids("select SPECIALSCAN_ID from BUSINESSUNITSPECIALSCAN where BUSINESSUNIT_ID = ? order by SPECIALSCAN_ID", businessUnitID))
			al.add(new SpecialScan(id));
		return al;
	}
}
