package obvatia.dal.customer;

import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.dal.product.SqlRows;
import obvatia.dto.DTOCodeDesc;
import obvatia.exceptions.ServerArchipelException;

/**
 * Waste sites, where customers' discarded textiles go (table WASTESITE: CODE, DESCRIPTION).
 */
@Repository
public class PDWasteSite implements IPDWasteSite {

	/** All waste sites by code, as id and code (the criteria are not used). */
	@Override
	public Object getCollection(Object criteria) throws ServerArchipelException {
		ArrayList<DTOCodeDesc> sites = new ArrayList<>();
		for (Object[] row : SqlRows.rows("select WASTESITE_ID, CODE from WASTESITE order by CODE")) {
			// Only id and code are read; the description is passed as null.
			sites.add(new DTOCodeDesc(SqlRows.toLong(row[0]), SqlRows.str(row[1]), null));
		}
		return sites;
	}
}
