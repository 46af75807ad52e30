package obvatia.dal.customer;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import obvatia.bl.customer.NonBusinessDay;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * I p d non business day.
 */
public interface IPDNonBusinessDay extends IPersistenceDelegate<NonBusinessDay> {

	ArrayList<?> getAllClosedDaysForCustomer(long p0, Date p1, Date p2, int p3) throws ServerArchipelException;

	ArrayList getClosedDayForCustomerToInvoice(long p0, Date p1, Date p2, int p3) throws ServerArchipelException;

	ArrayList getClosedDaysForCustomer(long p0, Date p1, Date p2) throws ServerArchipelException;

	ArrayList<NonBusinessDay> getCustomerCollection(long p0, int p1) throws ServerArchipelException;

	List<NonBusinessDay> getDepartmentCollection(long p0, long p1, int p2) throws ServerArchipelException;

	boolean isNonBusinessDay(int p0, long p1, Date p2) throws ServerArchipelException;

	ArrayList getNonBusinessDaysForCustomer(long p0, long p1, int p2, Date p3, Date p4) throws ServerArchipelException;

	ArrayList getPlantCollection(long p0, int p1) throws ServerArchipelException;

	ArrayList getStockroomCollection(long p0, int p1) throws ServerArchipelException;

	boolean hasDeliveriesForNonBusinessDays(int p0, long p1, Date p2, Date p3) throws ServerArchipelException;

	void storeAllNonBusinessDays(ArrayList p0) throws ServerArchipelException;
}
