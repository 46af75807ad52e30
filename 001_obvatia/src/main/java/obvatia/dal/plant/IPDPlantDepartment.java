/*
 * Extends the generic delegate for PlantDepartment with lookups keyed by plant, customer or
 * department. One generic method returns a list of the same subtype of
 * GeneralUserInstructionExclPlantDep as the criteria object passed in.
 */
package obvatia.dal.plant;

import obvatia.bl.applicationaccess.GeneralUserInstructionExclPlantDep;
import java.util.ArrayList;
import java.util.List;
import obvatia.bl.plant.PlantDepartment;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence contract for PlantDepartment.
 */
public interface IPDPlantDepartment extends IPersistenceDelegate<PlantDepartment>
{
	PlantDepartment getDefaultPlantDepartment(long plantID) throws ServerArchipelException;

	/**
	 * Returns a raw List, while loadAllForCombo below takes the same plant id and returns a typed
	 * ArrayList<PlantDepartment>.
	 */
	List loadAll(long plantID) throws ServerArchipelException;

	ArrayList<PlantDepartment> loadAllForCombo(long plantID) throws ServerArchipelException;

	ArrayList getAllFromOtherPlants(long plantID) throws ServerArchipelException;

	ArrayList loadAllWithBUCheck() throws ServerArchipelException;

	List<PlantDepartment> getAllPlantDepartmentPerCustomer(long customerID) throws ServerArchipelException;

	ArrayList getAllPlantDepForCustomersDefOrProcBU(long custID) throws ServerArchipelException;

	<T extends GeneralUserInstructionExclPlantDep> ArrayList<T> getAvailablePlantDepartmentsForUserInstractionsExclude(T criteria) throws ServerArchipelException;

	PlantDepartment getPlantDepartmentCodeAndDesc(long plantDeptID) throws ServerArchipelException;
}
