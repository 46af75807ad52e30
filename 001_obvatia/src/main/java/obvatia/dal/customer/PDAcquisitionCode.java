package obvatia.dal.customer;

import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.DescriptionObject;
import obvatia.dal.product.SqlRows;
import obvatia.dto.DTOCodeDesc;
import obvatia.exceptions.ServerArchipelException;

/**
 * The the codes of how customers were acquired (table ACQUISITIONCODE).
 */
@Repository
public class PDAcquisitionCode implements IPDAcquisitionCode {

	/** All of them (id, code and description) by code. */
	@Override
	public Object getCollection(Object unused) throws ServerArchipelException {
		// The argument is ignored; the list always holds every code.
		ArrayList<DTOCodeDesc> al = new ArrayList<>();
		for (Object[] row : SqlRows.rows("select ACQUISITIONCODE_ID, CODE, DESCRIPTION from ACQUISITIONCODE order by CODE")) {
			// Only the description text is set on the DescriptionObject; ' ' and null fill its
			// other two fields.
			al.add(new DTOCodeDesc(SqlRows.toLong(row[0]), SqlRows.str(row[1]), new DescriptionObject(' ', null, SqlRows.str(row[2]))));
		}
		return al;
	}
}
