/*
 * Declares loading, bulk storing and single removal for records keyed by a plant department id. It
 * does not extend IPersistenceDelegate.
 */
package obvatia.dal.plant;

import java.util.List;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence contract for PlantDepartmentFinMethod.
 */
public interface IPDPlantDepartmentFinMethod
{
	List loadAll(long plantDepartmentID) throws ServerArchipelException;

	/**
	 * The list is raw, so its element type is not checked at compile time.
	 */
	void storeAll(long plantDepartmentID, List allfinMethod) throws ServerArchipelException;

	void removePlantDepartmentFinMethod(long plantDepartmentID, long finMethodID) throws ServerArchipelException;
}
