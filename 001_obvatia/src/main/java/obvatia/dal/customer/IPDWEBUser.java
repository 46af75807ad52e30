package obvatia.dal.customer;

import obvatia.util.SelectionCriteria;
import java.util.ArrayList;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.WEBUser;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of the w e b user objects.
 */
public interface IPDWEBUser extends IPersistenceDelegate<WEBUser> {

	ArrayList<Department> getAllDepartmentsForWEBUserAndCustomer(long p0, long p1) throws ServerArchipelException;

	WEBUser getWebUserCustomerLinked(long p0, long p1) throws ServerArchipelException;

	void changeEmailAddress(long p0, String p1) throws ServerArchipelException;

	void cleanUpWEBSession(String p0, boolean p1) throws ServerArchipelException;

	void cleanUpWEBSessions(boolean p0) throws ServerArchipelException;

	void updateWebUserForLogInLogOff(long p0, boolean p1) throws ServerArchipelException;

	void webUserCustomerSelected(long p0, long p1) throws ServerArchipelException;

	ArrayList<WEBUser> getWebUsersConvertingPasswords(SelectionCriteria sc) throws ServerArchipelException;
}
