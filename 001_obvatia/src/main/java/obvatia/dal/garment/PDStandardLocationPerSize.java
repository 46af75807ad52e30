/*
 * Deletes the standard location of one size under a product's standard location, through
 * MappedPD's static execute.
 */
package obvatia.dal.garment;

import org.springframework.stereotype.Repository;

import obvatia.exceptions.ServerArchipelException;

/**
 * Standard locations of a product's sizes (STANDARDLOCATIONPERSIZE).
 */
@Repository
public class PDStandardLocationPerSize implements IPDStandardLocationPerSize {

	@Override
	public void removeStandardLocationPerSize(long standardLocationPerProductID, long sizeID) throws ServerArchipelException {
		// When no row matches, nothing is deleted.
		MappedPD.execute("delete from STANDARDLOCATIONPERSIZE where STANDARDLOCATIONPERPRODUCT_ID = ? and SIZEDEFINITION_ID = ?",
				standardLocationPerProductID, sizeID);
	}
}
