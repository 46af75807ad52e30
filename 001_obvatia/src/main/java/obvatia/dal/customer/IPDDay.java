/*
 * Adds whole-table and per-plant day queries, plus a description lookup by day ID, to the
 * persistence delegate for Day.
 */
package obvatia.dal.customer;

import java.util.ArrayList;
import java.util.List;
import obvatia.bl.customer.Day;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * Persistence delegate of the day objects.
 */
public interface IPDDay extends IPersistenceDelegate<Day> {

	ArrayList<Day> getAllDaysFullInfo() throws ServerArchipelException;

	String getDayDescription(long dayID) throws ServerArchipelException;

	/**
	 * Returns a raw ArrayList, while getDeliveryDaysForOrderDeadLine returns a List of Day; both
	 * take a plant ID.
	 */
	ArrayList getDaysForPlantOperatingHours(long plantID) throws ServerArchipelException;

	List<Day> getDeliveryDaysForOrderDeadLine(long plantID) throws ServerArchipelException;
}
