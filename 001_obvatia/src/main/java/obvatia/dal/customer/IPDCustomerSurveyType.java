/*
 * Handles a customer's survey types as one untyped list through loadAll and storeAll, and adds a
 * contact person lookup and a date update.
 */
package obvatia.dal.customer;

import java.util.Date;
import java.util.List;
import obvatia.bl.customer.ContactPerson;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of the customer survey type objects.
 */
public interface IPDCustomerSurveyType {

	ContactPerson getContactPerson(long custID, long surveyTypeID) throws ServerArchipelException;

	List loadAll(long customerID) throws ServerArchipelException;

	void storeAll(long id, List surveyTypes) throws ServerArchipelException;

	/**
	 * The update is keyed by customer, contact person and survey type together, so all three IDs
	 * must match the same record.
	 */
	void updateCustomerSurveyTypeDate(long custID, long contactPersonID, long surveyTypeID, Date date) throws ServerArchipelException;
}
