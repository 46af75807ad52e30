package obvatia.dal.customer;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.springframework.stereotype.Repository;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.ContactPerson;
import obvatia.dal.garment.MappedPD;
import obvatia.exceptions.ServerArchipelException;

/**
 * The survey types a customer takes part in (table CUSTOMERSURVEYTYPE: CUSTOMER_ID, SURVEYTYPE_ID), each
 * with the contact person asked and the date of the last survey. No survey type object exists: the
 * list holds the survey types' ids (objects given with an id, or numbers).
 */
@Repository
public class PDCustomerSurveyType implements IPDCustomerSurveyType {

	@Override
	public ContactPerson getContactPerson(long custID, long surveyTypeID) throws ServerArchipelException {
		// A result of 0 or less is taken as no contact person, so null is returned instead of a
		// person with id 0.
		long id = MappedPD.queryLong("select CONTACTPERSON_ID from CUSTOMERSURVEYTYPE where CUSTOMER_ID = ? and SURVEYTYPE_ID = ?", custID, surveyTypeID);
		return id > 0 ? new ContactPerson(id) : null;
	}

	/** The ids of the customer's survey types. */
	@Override
	public List loadAll(long customerID) throws ServerArchipelException {
		return MappedPD.queryIDs("select SURVEYTYPE_ID from CUSTOMERSURVEYTYPE where CUSTOMER_ID = ? order by CUSTOMERSURVEYTYPE_ID", customerID);
	}

	/** The customer's survey types become those of the list; those kept keep their contact person and date. */
	@Override
	public void storeAll(long id, List surveyTypes) throws ServerArchipelException {
		// keep starts as the wanted ids. Each one already stored is removed from it, so only the
		// new ones are left to insert. Example: stored [3, 5] and list [5, 7] delete 3, keep 5
		// with its contact person and date, and insert 7.
		List<Long> keep = new ArrayList<>();
		if (surveyTypes != null) {
			for (Object o : surveyTypes) {
				// Entries are either persistent objects, whose id is used, or numbers. Anything
				// else fails the Number cast. A null list leaves keep empty, so every stored
				// survey type is deleted.
				keep.add(o instanceof PersistentObject ? ((PersistentObject) o).getID() : ((Number) o).longValue());
			}
		}
		for (long st : MappedPD.queryIDs("select SURVEYTYPE_ID from CUSTOMERSURVEYTYPE where CUSTOMER_ID = ?", id)) {
			// st is boxed to Long, so remove(Object) runs and removes by value, not by index. Only
			// one occurrence is removed, so an id given twice and not yet stored is inserted
			// twice.
			if (!keep.remove(st)) {
				MappedPD.execute("delete from CUSTOMERSURVEYTYPE where CUSTOMER_ID = ? and SURVEYTYPE_ID = ?", id, st);
			}
		}
		for (long st : keep) {
			MappedPD.execute("insert into CUSTOMERSURVEYTYPE (CUSTOMERSURVEYTYPE_ID, CUSTOMER_ID, SURVEYTYPE_ID) values (CUSTOMERSURVEYTYPE_SEQ.nextval, ?, ?)",
					id, st);
		}
	}

	@Override
	public void updateCustomerSurveyTypeDate(long custID, long contactPersonID, long surveyTypeID, Date date) throws ServerArchipelException {
		MappedPD.execute("update CUSTOMERSURVEYTYPE set CONTACTPERSON_ID = ?, LASTSURVEYDATE = ? where CUSTOMER_ID = ? and SURVEYTYPE_ID = ?",
				contactPersonID > 0 ? contactPersonID : null, date == null ? null : new java.sql.Timestamp(date.getTime()), custID, surveyTypeID);
	}
}
