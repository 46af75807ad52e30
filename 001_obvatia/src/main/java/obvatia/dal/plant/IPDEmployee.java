/*
 * Persists employees and looks them up by system user, by number within the plant of a business
 * unit, by the customer they serve, and by plant. It also builds search and dialog collections
 * from selection criteria and resolves a plant for an employee at a workspot.
 */
package obvatia.dal.plant;

import java.util.ArrayList;
import obvatia.bl.plant.Employee;
import obvatia.bl.plant.Plant;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.plant.DTOEmployee;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * Persistence contract for Employee.
 */
public interface IPDEmployee extends IPersistenceDelegate<Employee>
{
	Employee getEmployeeForSystemUser(long systemUserID) throws ServerArchipelException;

	/**
	 * The number is looked up in the plant of the business unit; checkActive decides whether the
	 * active state takes part in the lookup.
	 */
	Employee getEmployeeForNumberAndPlantOfBU(long employeeNumber, long businessUnitID, boolean checkActive) throws ServerArchipelException;

	Employee getServiceEmployeeForCustomer(long customerID) throws ServerArchipelException;

	/**
	 * Overloaded: this form takes a plant id, and the one below takes selection criteria.
	 */
	ArrayList getAllEmployeesForPlant(long plantID) throws ServerArchipelException;

	/**
	 * includeWebServiceTransfer widens the driver list when true.
	 */
	ArrayList getRCDrivers(long plantID, boolean includeWebServiceTransfer) throws ServerArchipelException;

	Employee getEmployeeNameNumberDate(long employeeID) throws ServerArchipelException;

	ArrayList dynamicGetCollection(SelectionCriteria sc, String dialogCode) throws ServerArchipelException;

	ArrayList getCollectionForSearchField(SelectionCriteria sc, String dialogCode) throws ServerArchipelException;

	/**
	 * Takes both an employee number and an employee id, together with the plant and workspot type.
	 */
	Plant getPlantForEmployeeAndWorkspot(long plantID, long employeeNumber, int workspotType, long employeeID) throws ServerArchipelException;

	ArrayList getAllEmployeesForPlant(SelectionCriteria sc) throws ServerArchipelException;

	/**
	 * The three flags pick which groups of employees take part: collection responsibles, drivers
	 * and route managers.
	 */
	ArrayList getCollection(SelectionCriteria sc, boolean collectionResponsibles, boolean drivers, boolean routeManagers) throws ServerArchipelException;

	/**
	 * Takes the employee number as a String, unlike the long in getEmployeeForNumberAndPlantOfBU,
	 * and returns a long.
	 */
	long checkEmployeeDialog(String employeeNumber, long plantId, java.sql.Date theDate, String dialogCode) throws ServerArchipelException;

	/**
	 * Matches on a partial name, so one call can return several employees.
	 */
	ArrayList<DTOEmployee> getEmployeesByName(String partialName) throws ServerArchipelException;
}
