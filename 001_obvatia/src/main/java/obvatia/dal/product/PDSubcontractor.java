/*
 * Supplies subcontractor rows for the current plant and the treatment types linked to a
 * subcontractor, on top of the generic single-table delegate for SUBCONTRACTOR. Both treatment
 * queries filter by the given subcontractor id; the plant filter reads the plant id from the
 * session.
 */
package obvatia.dal.product;

import java.util.ArrayList;
import java.util.List;

import obvatia.bl.product.Subcontractor;
import obvatia.bl.product.TreatmentType;
import obvatia.bl.product.TreatmentsPerSubcontractor;

import org.springframework.stereotype.Repository;

import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * Persistence delegate for subcontractors (SUBCONTRACTOR) of a plant and the treatment types they carry out (TREATMENTSPERSUBCONTRACTOR).
 */
@Repository
public class PDSubcontractor extends SimpleTablePD<Subcontractor> implements IPDSubcontractor
{
	public PDSubcontractor()
	{
		super("SUBCONTRACTOR");
	}

	@Override
	protected Object[] values(Subcontractor o)
	{
		// No column values are given to the generic table code for this type.
		return new Object[] {};
	}

	@Override
	protected void fill(Subcontractor o, Object[] row)
	{
	}

	@Override
	protected Subcontractor newPO(long id)
	{
		return new Subcontractor(id);
	}

	@Override
	public List<TreatmentsPerSubcontractor> getAllTreatmentsTypePerSubcontractor(long subcontractorID) throws ServerArchipelException
	{
		List<TreatmentsPerSubcontractor> al = new ArrayList<TreatmentsPerSubcontractor>();
		// Returns objects with only their ids set, in id order; their other fields are not read
		// here.
		for (Long id : SqlRows.ids("select TREATMENTSPERSUBCONTRACTOR_ID from TREATMENTSPERSUBCONTRACTOR where SUBCONTRACTOR_ID = ? order by 1", subcontractorID))
			al.add(new TreatmentsPerSubcontractor(id));
		return al;
	}

	/** The active treatment types the subcontractor does not carry out yet. */
	@Override
	public List<TreatmentType> getAllExternalAvailableTreatmentsType(long subcontractorID) throws ServerArchipelException
	{
		List<TreatmentType> al = new ArrayList<TreatmentType>();
		// Inactive types are never offered, and those already linked to the subcontractor are
		// excluded by the subquery.
		for (Object[] r : SqlRows.rows("select TREATMENTTYPE_ID, CODE from TREATMENTTYPE where ACTIVE = 'Y' and TREATMENTTYPE_ID not in"
				+ " (select TREATMENTTYPE_ID from TREATMENTSPERSUBCONTRACTOR where SUBCONTRACTOR_ID = ?) order by CODE", subcontractorID))
		{
			TreatmentType tt = new TreatmentType(SqlRows.toLong(r[0]));
			tt.setCode(SqlRows.str(r[1]));
			al.add(tt);
		}
		return al;
	}

	@Override
	public List<Subcontractor> getAllSubcontractorsForCurrentPlant() throws ServerArchipelException
	{
		// The where text is appended to the generic list query, and the plant comes from the
		// session, so the result depends on who is logged in.
		return list("where T.PLANT_ID = ? order by 1", getSession().getCurrentPlantID());
	}
}
