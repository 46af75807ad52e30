/*
 * Declares the persistence contract for NonBusinessDay records on top of IPersistenceDelegate. It
 * covers date-range and year lookups keyed by customer, department, plant or stockroom, checks
 * keyed by a level and parent id, and one bulk store; every method can fail with
 * ServerArchipelException.
 */
package obvatia.dal.customer;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import obvatia.bl.customer.NonBusinessDay;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of the non business day objects.
 */
public interface IPDNonBusinessDay extends IPersistenceDelegate<NonBusinessDay> {

	/**
	 * The wildcard element type means callers receive elements only as Object.
	 */
	ArrayList<?> getAllClosedDaysForCustomer(long customerID, Date startDate, Date endDate, int maxCloseStatus) throws ServerArchipelException;

	ArrayList getClosedDayForCustomerToInvoice(long customerID, Date nextPeriodStartDate, Date nextPeriodEndDate, int closeStatus) throws ServerArchipelException;

	ArrayList getClosedDaysForCustomer(long customerID, Date startDate, Date endDate) throws ServerArchipelException;

	/**
	 * Like the department form below, this is typed to NonBusinessDay, unlike the plant and
	 * stockroom lookups.
	 */
	ArrayList<NonBusinessDay> getCustomerCollection(long customerID, int year) throws ServerArchipelException;

	List<NonBusinessDay> getDepartmentCollection(long customerID, long departmentID, int year) throws ServerArchipelException;

	/**
	 * Takes the same level and parentId pair as hasDeliveriesForNonBusinessDays, which checks a
	 * date range instead of one date.
	 */
	boolean isNonBusinessDay(int level, long parentId, Date date) throws ServerArchipelException;

	ArrayList getNonBusinessDaysForCustomer(long customerID, long departmentID, int closeStatus, Date from, Date to) throws ServerArchipelException;

	ArrayList getPlantCollection(long plantID, int year) throws ServerArchipelException;

	ArrayList getStockroomCollection(long stockroomID, int year) throws ServerArchipelException;

	boolean hasDeliveriesForNonBusinessDays(int level, long parentId, Date startDate, Date endDate) throws ServerArchipelException;

	/**
	 * The list is raw, so its element type is not checked at compile time.
	 */
	void storeAllNonBusinessDays(ArrayList list) throws ServerArchipelException;
}
