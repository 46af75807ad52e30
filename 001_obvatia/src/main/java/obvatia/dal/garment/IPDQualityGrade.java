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
	QualityGrade getQualityGradeForHighPriority(boolean gradeStateNew, boolean flag) throws ServerArchipelException;
	ArrayList getQualityGradesWithHigherPriority(int value) throws ServerArchipelException;

	void loadInfo(QualityGrade quality) throws ServerArchipelException;

	long getQualityGradeForConversion(boolean flag) throws ServerArchipelException;
	QualityGrade getQualityGradeForHighPriority(boolean flag, boolean flag2, boolean flag3) throws ServerArchipelException;

	ArrayList<QualityGrade> getAllApplicableQualityGrades(long iD) throws ServerArchipelException;

}
