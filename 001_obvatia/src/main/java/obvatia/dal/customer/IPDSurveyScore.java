package obvatia.dal.customer;

import java.util.ArrayList;
import java.util.Date;
import obvatia.exceptions.ServerArchipelException;

/**
 * I p d survey score.
 */
public interface IPDSurveyScore {

	ArrayList getAllSurveyScores(Date p0, long p1, long p2, long p3, boolean p4, String p5) throws ServerArchipelException;

	ArrayList getRandomSurveyContactPerson(long p0) throws ServerArchipelException;
}
