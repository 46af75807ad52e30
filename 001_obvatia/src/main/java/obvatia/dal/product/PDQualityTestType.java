/*
 * Maps quality test types to QUALITYTESTTYPE through SimpleTablePD, whose only written column is
 * ACTIVE, and adds a count and an active-list query.
 */
package obvatia.dal.product;

import java.util.ArrayList;

import obvatia.bl.product.QualityTestType;

import org.springframework.stereotype.Repository;

import obvatia.dal.product.SimpleTablePD;
import obvatia.dal.product.SqlRows;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate for quality test types (QUALITYTESTTYPE).
 */
@Repository
public class PDQualityTestType extends SimpleTablePD<QualityTestType> implements IPDQualityTestType
{
	public PDQualityTestType()
	{
		super("QUALITYTESTTYPE", "ACTIVE");
	}

	@Override
	protected Object[] values(QualityTestType o)
	{
		// Always writes "Y", so any created or stored type becomes active.
		return new Object[] {"Y"};
	}

	@Override
	protected void fill(QualityTestType o, Object[] row)
	{
	}

	@Override
	protected QualityTestType newPO(long id)
	{
		return new QualityTestType(id);
	}

	@Override
	public int countQualityTestTypesPerBU(long qttID) throws ServerArchipelException
	{
		// Counts business-unit links of the type, e.g. 0 when no business unit uses it.
		return (int) SqlRows.longValue("select count(*) from QUALITYTESTTYPEPERBU where QUALITYTESTTYPE_ID = ?", qttID);
	}

	@Override
	public ArrayList loadAllActiveQualityTestTypesAvailable() throws ServerArchipelException
	{
		// Filters on ACTIVE = 'Y' and orders by the first selected column.
		return list("where T.ACTIVE = 'Y' order by 1");
	}
}
