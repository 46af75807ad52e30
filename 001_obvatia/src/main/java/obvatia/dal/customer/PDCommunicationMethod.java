package obvatia.dal.customer;

import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.DescriptionObject;
import obvatia.dal.product.SqlRows;
import obvatia.dto.DTOCodeDesc;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * The the ways customers are communicated with (order forms...) (table COMMUNICATIONMETHOD).
 */
@Repository
public class PDCommunicationMethod implements IPDCommunicationMethod {

	/** All of them (id, code and description) by code. */
	@Override
	public Object getCollection(SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<DTOCodeDesc> al = new ArrayList<>();
		for (Object[] row : SqlRows.rows("select COMMUNICATIONMETHOD_ID, CODE, DESCRIPTION from COMMUNICATIONMETHOD order by CODE")) {
			al.add(new DTOCodeDesc(SqlRows.toLong(row[0]), SqlRows.str(row[1]), new DescriptionObject(' ', null, SqlRows.str(row[2]))));
		}
		return al;
	}

	/** The code of the communication method of the customer (used when its order forms are printed); null when it has none. */
	@Override
	public String getCommunicationMethodCodeForPrintingOrderForms(long customerID) throws ServerArchipelException {
		return SqlRows.string("select CM.CODE from COMMUNICATIONMETHOD CM, CUSTOMER C where CM.COMMUNICATIONMETHOD_ID = C.COMMUNICATIONMETHOD_ID "
				+ "and C.CUSTOMER_ID = ?", customerID);
	}
}
