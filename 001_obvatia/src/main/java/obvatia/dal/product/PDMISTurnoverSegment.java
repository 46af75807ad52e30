/*
 * Reads every turnover segment row into code DTOs ordered by code; the selection criteria passed
 * in are not applied to the query.
 */
package obvatia.dal.product;

import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.dto.DTOCode;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * Persistence delegate for the turnover segments of the MIS interface (MISTURNOVERSEGMENT).
 */
@Repository
public class PDMISTurnoverSegment implements IPDMISTurnoverSegment
{
	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException
	{
		ArrayList<DTOCode> al = new ArrayList<DTOCode>();
		for (Object[] r : SqlRows.rows("select MISTURNOVERSEGMENT_ID, CODE, DESCRIPTION from MISTURNOVERSEGMENT order by CODE"))
		{
			DTOCode dto = new DTOCode();
			// Row values are taken by position in the select list: r[0] is the id, r[1] the code
			// and r[2] the description.
			dto.setID(SqlRows.toLong(r[0]));
			dto.setCode(SqlRows.str(r[1]));
			dto.setDescription(SqlRows.str(r[2]));
			al.add(dto);
		}
		return al;
	}
}
