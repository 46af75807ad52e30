package obvatia.dal.billing;

import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.dal.product.SqlRows;
import obvatia.dto.DTOCode;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * The bank institutions customers pay through (table BANKINSTITUTION).
 */
@Repository
public class PDBankInstitution implements IPDBankInstitution {

	/** All bank institutions (id, code, description) by code; the combo has no criteria. */
	@Override
	public ArrayList<DTOCode> getCollectionForCombo(SelectionCriteria selectionCriteria) throws ServerArchipelException {
		ArrayList<DTOCode> al = new ArrayList<>();
		// Sorting by BANKINSTITUTION_ID after CODE keeps the order stable when two institutions
		// share a code.
		for (Object[] row : SqlRows.rows("select BANKINSTITUTION_ID, CODE, DESCRIPTION from BANKINSTITUTION order by CODE, BANKINSTITUTION_ID")) {
			// The row indexes follow the select list: id, code, description.
			al.add(new DTOCode(SqlRows.toLong(row[0]), SqlRows.str(row[1]), SqlRows.str(row[2])));
		}
		return al;
	}
}
