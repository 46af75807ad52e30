package obvatia.dal.customer;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.ContactPerson;
import obvatia.dal.product.SqlRows;
import obvatia.exceptions.ServerArchipelException;

/**
 * Scores a customer's contact person gave in a survey (table SURVEYSCORE: customer, survey type,
 * contact person or the name of a survey-only contact, date, question, score, remark).
 */
@Repository
public class PDSurveyScore implements IPDSurveyScore {

	private final Random random = new Random();

	/**
	 * The scores of the customer's survey of the type on the date as rows of question, score and
	 * remark: those of the named survey contact person when it has one, otherwise of the contact person.
	 */
	@Override
	public ArrayList getAllSurveyScores(Date date, long custID, long surveyTypeID, long contactPersonID, boolean hasSurveyContactPers, String surveyContactPers)
			throws ServerArchipelException {
		// The contact column follows hasSurveyContactPers, and the last bind value switches with
		// it: the name for SURVEYCONTACTPERSON, the ID for CONTACTPERSON_ID. Ordering by
		// SURVEYSCORE_ID returns the questions in the order they were stored.
		return new ArrayList<>(SqlRows.rows("select QUESTION, SCORE, REMARK from SURVEYSCORE where SURVEYDATE = ? and CUSTOMER_ID = ? and SURVEYTYPE_ID = ? and "
				+ (hasSurveyContactPers ? "SURVEYCONTACTPERSON = ?" : "CONTACTPERSON_ID = ?") + " order by SURVEYSCORE_ID", new java.sql.Date(date.getTime()), custID,
				surveyTypeID, hasSurveyContactPers ? surveyContactPers : (Object) contactPersonID));
	}

	/** One of the customer's active contact persons, picked at random (empty when it has none). */
	@Override
	public ArrayList getRandomSurveyContactPerson(long custID) throws ServerArchipelException {
		ArrayList<ContactPerson> result = new ArrayList<>();
		// A contact person whose ACTIVE is null counts as active.
		List<Long> ids = SqlRows.ids("select CONTACTPERSON_ID from CONTACTPERSON where CUSTOMER_ID = ? and nvl(ACTIVE, 'Y') = 'Y'", custID);
		if (!ids.isEmpty()) {
			// nextInt(size) gives 0 to size-1, so every active contact person is equally likely.
			// Only the ID is set on the result.
			result.add(new ContactPerson(ids.get(random.nextInt(ids.size()))));
		}
		return result;
	}
}
