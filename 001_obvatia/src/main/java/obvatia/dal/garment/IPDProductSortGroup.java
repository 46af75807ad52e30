package obvatia.dal.garment;

import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate for ProductSortGroup data.
 */
public interface IPDProductSortGroup {

	/**
	 * Looks up by code, not by ID.
	 */
	String getDescriptionByCode(String productSortGroupCode) throws ServerArchipelException;

}
