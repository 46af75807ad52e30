/*
 * Maps TREATMENTTYPE rows onto treatment types through SimpleTablePD, which builds every statement
 * from the column list given to the constructor. values must follow that column order, and fill
 * reads the same columns one position later, because row[0] holds the id.
 */
package obvatia.dal.product;

import java.util.ArrayList;

import obvatia.bl.product.TreatmentType;
import obvatia.util.SelectionCriteria;

import org.springframework.stereotype.Repository;

import obvatia.dal.product.SimpleTablePD;
import obvatia.dal.product.SqlRows;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate for treatment types (TREATMENTTYPE).
 */
@Repository
public class PDTreatmentType extends SimpleTablePD<TreatmentType> implements IPDTreatmentType
{
	public PDTreatmentType()
	{
		// This order fixes both the order of values and the positions fill reads: CODE at row[1]
		// through REGISTERBYDEFAULT at row[5].
		super("TREATMENTTYPE", "CODE", "ACTIVE", "COLOR", "LEGACYCODE", "REGISTERBYDEFAULT");
	}

	@Override
	protected Object[] values(TreatmentType o)
	{
		// SimpleTablePD.store binds these in order, followed by SYSTEMUSER_ID, TIMESTAMP and the
		// id.
		return new Object[] {o.getCode(), o.isActive(), o.getColor(), o.getLegacyCode(), o.isRegisterByDefault()};
	}

	@Override
	protected void fill(TreatmentType o, Object[] row)
	{
		o.setCode(SqlRows.str(row[1]));
		// A flag is true only when the column holds exactly "Y"; null or any other value gives
		// false.
		o.setActive(SqlRows.yes(row[2]));
		o.setColor(SqlRows.str(row[3]));
		o.setLegacyCode(SqlRows.str(row[4]));
		o.setRegisterByDefault(SqlRows.yes(row[5]));
	}

	@Override
	protected TreatmentType newPO(long id)
	{
		return new TreatmentType(id);
	}

	@Override
	public ArrayList getCollectionForCombo(SelectionCriteria sc) throws ServerArchipelException
	{
		// The same list as getCollection, which orders the rows by id.
		return getCollection(sc);
	}

	@Override
	public boolean isTreatmentTypeConnectedToBU(long treatmentTypeID) throws ServerArchipelException
	{
		// True as soon as one TREATMENTTYPEPERBU row refers to the type.
		return SqlRows.exists("select 1 from TREATMENTTYPEPERBU where TREATMENTTYPE_ID = ?", treatmentTypeID);
	}
}
