/*
 * Declares two survey-score lookups that return raw ArrayList values, so callers must cast the
 * elements themselves; both can fail with ServerArchipelException.
 */
package obvatia.dal.customer;

import java.util.ArrayList;
import java.util.Date;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of the survey score objects.
 */
public interface IPDSurveyScore {

	ArrayList getAllSurveyScores(Date date, long custID, long surveyTypeID, long contactPersonID, boolean hasSurveyContactPers, String surveyContactPers) throws ServerArchipelException;

	ArrayList getRandomSurveyContactPerson(long custID) throws ServerArchipelException;
}
