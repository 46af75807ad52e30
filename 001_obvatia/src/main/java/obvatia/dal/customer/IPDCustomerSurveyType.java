package obvatia.dal.customer;

import java.util.Date;
import java.util.List;
import obvatia.bl.customer.ContactPerson;
import obvatia.exceptions.ServerArchipelException;

/**
 * I p d customer survey type.
 */
public interface IPDCustomerSurveyType {

	ContactPerson getContactPerson(long p0, long p1) throws ServerArchipelException;

	List loadAll(long p0) throws ServerArchipelException;

	void storeAll(long p0, List p1) throws ServerArchipelException;

	void updateCustomerSurveyTypeDate(long p0, long p1, long p2, Date p3) throws ServerArchipelException;
}
