/*
 * Handles the link table between a plant department and its finishing methods. loadAll returns
 * methods carrying only id and code. storeAll replaces the whole set.
 */
package obvatia.dal.plant;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

import obvatia.bl.PersistentObject;
import obvatia.bl.product.FinishingMethod;
import obvatia.dal.product.SqlRows;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate for the finishing methods a plant department handles (PLANTDEPARTMENTFINMETHOD).
 */
@Repository
public class PDPlantDepartmentFinMethod implements IPDPlantDepartmentFinMethod
{
	@Override
	public List loadAll(long plantDepartmentID) throws ServerArchipelException
	{
		List<FinishingMethod> al = new ArrayList<FinishingMethod>();
		for (Object[] r : SqlRows.rows("select FM.FINISHINGMETHOD_ID, FM.CODE from FINISHINGMETHOD FM, PLANTDEPARTMENTFINMETHOD P"
				+ " where P.FINISHINGMETHOD_ID = FM.FINISHINGMETHOD_ID and P.PLANTDEPARTMENT_ID = ? order by FM.CODE", plantDepartmentID))
		{
			// Only id and code are filled in. Other fields of the finishing method stay unset.
			FinishingMethod fm = new FinishingMethod(SqlRows.toLong(r[0]));
			fm.setCode(SqlRows.str(r[1]));
			al.add(fm);
		}
		return al;
	}

	/** Makes the department's finishing methods those of the list. */
	@Override
	public void storeAll(long plantDepartmentID, List allfinMethod) throws ServerArchipelException
	{
		// The delete runs before the inserts, so an empty list leaves the department with no
		// methods. Each element must be a PersistentObject, and a duplicate element gets inserted
		// twice.
		SqlRows.update("delete from PLANTDEPARTMENTFINMETHOD where PLANTDEPARTMENT_ID = ?", plantDepartmentID);
		for (Object o : allfinMethod)
			SqlRows.update("insert into PLANTDEPARTMENTFINMETHOD (PLANTDEPARTMENT_ID, FINISHINGMETHOD_ID) values (?, ?)", plantDepartmentID,
					((PersistentObject) o).getID());
	}

	@Override
	public void removePlantDepartmentFinMethod(long plantDepartmentID, long finMethodID) throws ServerArchipelException
	{
		// Removes a single link and leaves the department's other methods untouched.
		SqlRows.update("delete from PLANTDEPARTMENTFINMETHOD where PLANTDEPARTMENT_ID = ? and FINISHINGMETHOD_ID = ?", plantDepartmentID, finMethodID);
	}
}
