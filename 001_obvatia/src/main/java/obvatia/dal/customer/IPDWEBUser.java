/*
 * Declares web-user operations beyond the generic IPersistenceDelegate ones for WEBUser:
 * department and customer lookups, an e-mail change, session clean-up and login bookkeeping; every
 * method can fail with ServerArchipelException.
 */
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

	ArrayList<Department> getAllDepartmentsForWEBUserAndCustomer(long webUserID, long customerID) throws ServerArchipelException;

	WEBUser getWebUserCustomerLinked(long customerID, long webUserID) throws ServerArchipelException;

	void changeEmailAddress(long webUserID, String email) throws ServerArchipelException;

	/**
	 * One session is addressed by sessionID here, while cleanUpWEBSessions takes only the
	 * newWebApp flag.
	 */
	void cleanUpWEBSession(String sessionID, boolean newWebApp) throws ServerArchipelException;

	void cleanUpWEBSessions(boolean newWebApp) throws ServerArchipelException;

	void updateWebUserForLogInLogOff(long webUserID, boolean logIn) throws ServerArchipelException;

	void webUserCustomerSelected(long webUserSessionID, long customerID) throws ServerArchipelException;

	/**
	 * Filtered by a SelectionCriteria rather than by ids.
	 */
	ArrayList<WEBUser> getWebUsersConvertingPasswords(SelectionCriteria sc) throws ServerArchipelException;
}
