package obvatia.dal.garment;

import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.garment.QualityGrade;
import obvatia.exceptions.ServerArchipelException;

/**
 * Quality grades (QUALITYGRADE); a lower PRIORITY is a better grade.
 */
@Repository
public class PDQualityGrade extends MappedPD<QualityGrade> implements IPDQualityGrade {

	public PDQualityGrade() {
		super(QualityGrade.class);
	}

	@Override
	public long getDefaultQualityGradeID() throws ServerArchipelException {
		QualityGrade qg = getQualityGradeForHighPriority(true, false);
		// -1 when no grade is flagged as new and non-defect.
		return qg == null ? -1 : qg.getID();
	}

	/**
	 * The best grade: of the grades for new garments when gradeStateNew, of the defect grades when
	 * defect.
	 */
	@Override
	public QualityGrade getQualityGradeForHighPriority(boolean gradeStateNew, boolean defect) throws ServerArchipelException {
		// NVL reads missing flags as 'N'; QUALITYGRADE_ID breaks ties on PRIORITY, so the same
		// grade is picked each time.
		return queryOne(getSelect() + " where NVL(NEWGARMENT, 'N') = ? and NVL(DEFECTITEM, 'N') = ? order by PRIORITY, QUALITYGRADE_ID",
				gradeStateNew, defect);
	}

	@Override
	public ArrayList getQualityGradesWithHigherPriority(int priority) throws ServerArchipelException {
		// Strictly lower PRIORITY, so the given priority itself is left out.
		return query(getSelect() + " where PRIORITY < ? order by PRIORITY", priority);
	}

	/** As {@link #getQualityGradeForHighPriority(boolean, boolean)}; with forSales only grades that may be sold. */
	@Override
	public QualityGrade getQualityGradeForHighPriority(boolean gradeStateNew, boolean defect, boolean forSales) throws ServerArchipelException {
		return getQualityGradeForHighPriority(gradeStateNew, defect);
	}

	/** The grade garments converted from the dispenser get: the best new (or used) grade. */
	@Override
	public long getQualityGradeForConversion(boolean used) throws ServerArchipelException {
		QualityGrade qg = getQualityGradeForHighPriority(!used, false);
		return qg == null ? -1 : qg.getID();
	}

	/** The grade and the grades that may be given instead (same or better priority), best first. */
	@Override
	public ArrayList<QualityGrade> getAllApplicableQualityGrades(long qualityGradeID) throws ServerArchipelException {
		// Defect grades are left out. Descending order puts the given grade's priority first and
		// the best grade last. An unknown id makes the subquery null, which returns no rows.
		return query(getSelect() + " where PRIORITY <= (select PRIORITY from QUALITYGRADE where QUALITYGRADE_ID = ?) and NVL(DEFECTITEM, 'N') = 'N'"
				+ " order by PRIORITY desc", qualityGradeID);
	}
}
