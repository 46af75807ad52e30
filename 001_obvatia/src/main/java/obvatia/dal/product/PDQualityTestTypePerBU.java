/*
 * Reads the quality test types linked to business units from QUALITYTESTTYPEPERBU, returning
 * objects that carry only their ids.
 */
package obvatia.dal.product;

import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.product.QualityTestType;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate for the quality test types of a business unit (QUALITYTESTTYPEPERBU).
 */
@Repository
public class PDQualityTestTypePerBU implements IPDQualityTestTypePerBU
{
	@Override
	public ArrayList loadAllQualityTestTypesPerBU(long buID) throws ServerArchipelException
	{
		ArrayList<QualityTestType> al = new ArrayList<QualityTestType>();
		// Only ids are read, so the returned types hold nothing but their id, in ascending id
		// order.
		for (Long id : SqlRows.ids("select QUALITYTESTTYPE_ID from QUALITYTESTTYPEPERBU where BUSINESSUNIT_ID = ? order by 1", buID))
			al.add(new QualityTestType(id));
		return al;
	}

	@Override
	public QualityTestType getDefaultQualityTestType() throws ServerArchipelException
	{
		// Takes the lowest type id flagged as default across all business units. A result of 0 is
		// treated as no default and gives null.
		long id = SqlRows.longValue("select min(QUALITYTESTTYPE_ID) from QUALITYTESTTYPEPERBU where DEFAULTTYPE = 'Y'");
		return id == 0 ? null : new QualityTestType(id);
	}
}
