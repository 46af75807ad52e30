/*
 * Answers whether alternative products exist for pack contents.
 */
package obvatia.dal.ors;

import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate for PackContentsAlternative data.
 */
public interface IPDPackContentsAlternative {

	/**
	 * True when one or more alternatives exist.
	 */
	boolean existAlternativeProducts(long packContentsID) throws ServerArchipelException;

}
