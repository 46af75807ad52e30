/*
 * Maps TREATMENTTYPEPERBU rows, each linking a treatment type to a business unit with a
 * default-registration flag and a sequence number, through SimpleTablePD. The linked objects are
 * written as ids and read back as objects that hold only the id.
 */
package obvatia.dal.product;

import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.TreatmentType;
import obvatia.bl.product.TreatmentTypePerBU;

import org.springframework.stereotype.Repository;

import obvatia.dal.product.SimpleTablePD;
import obvatia.dal.product.SqlRows;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate for the treatment types of a business unit (TREATMENTTYPEPERBU).
 */
@Repository
public class PDTreatmentTypePerBU extends SimpleTablePD<TreatmentTypePerBU> implements IPDTreatmentTypePerBU
{
	public PDTreatmentTypePerBU()
	{
		super("TREATMENTTYPEPERBU", "TREATMENTTYPE_ID", "BUSINESSUNIT_ID", "REGISTERBYDEFAULT", "SEQUENCENUMBER");
	}

	@Override
	protected Object[] values(TreatmentTypePerBU o)
	{
		// SimpleTablePD.store binds any PersistentObject value as its id, so the linked objects
		// can be passed whole.
		return new Object[] {o.getTreatmentType(), o.getBusinessUnit(), o.isRegisterByDefault(), o.getSequenceNumber()};
	}

	@Override
	protected void fill(TreatmentTypePerBU o, Object[] row)
	{
		// A null id column becomes 0 through toLong, so a new object is always built.
		o.setTreatmentType(new TreatmentType(SqlRows.toLong(row[1])));
		o.setBusinessUnit(new BusinessUnit(SqlRows.toLong(row[2])));
		o.setRegisterByDefault(SqlRows.yes(row[3]));
		// The number is read as a long and cast to int.
		o.setSequenceNumber((int) SqlRows.toLong(row[4]));
	}

	@Override
	protected TreatmentTypePerBU newPO(long id)
	{
		return new TreatmentTypePerBU(id);
	}
}
