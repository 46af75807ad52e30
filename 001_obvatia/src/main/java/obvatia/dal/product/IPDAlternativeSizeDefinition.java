/*
 * Declares size-definition lookups keyed by a size definition ID: two raw-list queries and one
 * yes-or-no check, each able to throw ServerArchipelException.
 */
package obvatia.dal.product;

import java.util.ArrayList;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence contract for AlternativeSizeDefinition.
 */
public interface IPDAlternativeSizeDefinition
{
	/**
	 * Returns a raw ArrayList, so callers must cast its elements.
	 */
	ArrayList getAllFinishedSizeDefinitions(long sizeDefID, boolean filterOnAlternativeSize) throws ServerArchipelException;

	boolean isAlternativeForSize(long sizeDefID, long alternativeSIzeToCheck) throws ServerArchipelException;

	ArrayList getAllAlternativeSizesForProductSize(long sizeDefID, long productID) throws ServerArchipelException;
}
