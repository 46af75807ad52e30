package obvatia.dal.customer;

import java.util.ArrayList;
import java.util.List;
import obvatia.bl.customer.Day;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * I p d day.
 */
public interface IPDDay extends IPersistenceDelegate<Day> {

	ArrayList<Day> getAllDaysFullInfo() throws ServerArchipelException;

	String getDayDescription(long p0) throws ServerArchipelException;

	ArrayList getDaysForPlantOperatingHours(long p0) throws ServerArchipelException;

	List<Day> getDeliveryDaysForOrderDeadLine(long p0) throws ServerArchipelException;
}
