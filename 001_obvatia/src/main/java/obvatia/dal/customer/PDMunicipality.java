package obvatia.dal.customer;

import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.dal.product.SqlRows;
import obvatia.dto.DTOCodeDesc;
import obvatia.exceptions.ServerArchipelException;

/**
 * Municipalities customers are located in (table MUNICIPALITY: CODE, DESCRIPTION).
 */
@Repository
public class PDMunicipality implements IPDMunicipality {

	/** All municipalities by code, as id and code (the criteria are not used). */
	@Override
	public Object getCollection(Object criteria) throws ServerArchipelException {
		ArrayList<DTOCodeDesc> municipalities = new ArrayList<>();
		for (Object[] row : SqlRows.rows("select MUNICIPALITY_ID, CODE from MUNICIPALITY order by CODE")) {
			// The description slot is left null. Callers get only id and code, ordered by code.
			municipalities.add(new DTOCodeDesc(SqlRows.toLong(row[0]), SqlRows.str(row[1]), null));
		}
		return municipalities;
	}
}
