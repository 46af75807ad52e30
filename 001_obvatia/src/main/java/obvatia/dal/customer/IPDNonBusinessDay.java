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

	ArrayList<?> getAllClosedDaysForCustomer(long p0, Date startDate, Date endDate, int p3) throws ServerArchipelException;

	ArrayList getClosedDayForCustomerToInvoice(long p0, Date nextPeriodStartDate, Date nextPeriodEndDate, int p3) throws ServerArchipelException;

	ArrayList getClosedDaysForCustomer(long p0, Date startDate, Date endDate) throws ServerArchipelException;

	ArrayList<NonBusinessDay> getCustomerCollection(long customerID, int year) throws ServerArchipelException;

	List<NonBusinessDay> getDepartmentCollection(long customerID, long departmentID, int year) throws ServerArchipelException;

	boolean isNonBusinessDay(int p0, long plantId, Date date) throws ServerArchipelException;

	ArrayList getNonBusinessDaysForCustomer(long p0, long p1, int p2, Date p3, Date p4) throws ServerArchipelException;

	ArrayList getPlantCollection(long plantID, int year) throws ServerArchipelException;

	ArrayList getStockroomCollection(long stockroomID, int year) throws ServerArchipelException;

	boolean hasDeliveriesForNonBusinessDays(int level, long parentId, Date startDate, Date endDate) throws ServerArchipelException;

	void storeAllNonBusinessDays(ArrayList list) throws ServerArchipelException;
}
