/*
 * Tells from PACKCONTENTSALTERNATIVE whether alternative products are defined for a pack contents
 * row.
 */
package obvatia.dal.ors;

import org.springframework.stereotype.Repository;

import obvatia.dal.garment.MappedPD;
import obvatia.exceptions.ServerArchipelException;

/**
 * Alternative products of OR pack contents (PACKCONTENTSALTERNATIVE).
 */
@Repository
public class PDPackContentsAlternative implements IPDPackContentsAlternative {

	@Override
	public boolean existAlternativeProducts(long packContentsID) throws ServerArchipelException {
		// Counts the alternatives of the pack contents row: one or more gives true, and none gives
		// false.
		return MappedPD.queryLong("select count(*) from PACKCONTENTSALTERNATIVE where PACKCONTENTS_ID = ?", packContentsID) > 0;
	}
}
