/*
 * Extends the generic QualityGrade delegate with default, conversion and priority-based grade
 * lookups, and a loader that fills a passed grade.
 */
package obvatia.dal.garment;

import obvatia.util.SelectionCriteria;
import java.util.ArrayList;
import obvatia.exceptions.ServerArchipelException;
import obvatia.bl.garment.QualityGrade;
import obvatia.dal.IPersistenceDelegate;

/**
 * Persistence delegate for QualityGrade rows.
 */
public interface IPDQualityGrade extends IPersistenceDelegate<QualityGrade> {

	long getDefaultQualityGradeID() throws ServerArchipelException;
	/**
	 * The overload below adds a forSales flag, so a change to one of the two may need to be
	 * repeated in the other.
	 */
	QualityGrade getQualityGradeForHighPriority(boolean gradeStateNew, boolean defect) throws ServerArchipelException;
	/**
	 * Returns a raw ArrayList, while getAllApplicableQualityGrades below returns a typed
	 * ArrayList<QualityGrade>.
	 */
	ArrayList getQualityGradesWithHigherPriority(int priority) throws ServerArchipelException;

	void loadInfo(QualityGrade quality) throws ServerArchipelException;

	/**
	 * Returns a grade ID as a long, chosen by the used flag.
	 */
	long getQualityGradeForConversion(boolean used) throws ServerArchipelException;
	QualityGrade getQualityGradeForHighPriority(boolean gradeStateNew, boolean defect, boolean forSales) throws ServerArchipelException;

	ArrayList<QualityGrade> getAllApplicableQualityGrades(long qualityGradeID) throws ServerArchipelException;

}
