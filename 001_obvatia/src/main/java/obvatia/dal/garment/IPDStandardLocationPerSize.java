/*
 * A standalone interface with one removal keyed by product location and size.
 */
package obvatia.dal.garment;

import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate for StandardLocationPerSize data.
 */
public interface IPDStandardLocationPerSize {

	/**
	 * Both the standard location per product ID and the size ID are needed to select the row.
	 */
	void removeStandardLocationPerSize(long standardLocationPerProductID, long sizeID) throws ServerArchipelException;

}
