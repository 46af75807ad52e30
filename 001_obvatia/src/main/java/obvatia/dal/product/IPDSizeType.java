/*
 * Extends the generic SizeType operations with one load of a size type's size definitions,
 * narrowed by an emblem flag and a product group ID.
 */
package obvatia.dal.product;

import java.util.ArrayList;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.SizeType;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence contract for SizeType.
 */
public interface IPDSizeType extends IPersistenceDelegate<SizeType>
{
	ArrayList<SizeDefinition> loadAllSizeDefinitions(long sizeTypeID, boolean onlyForEmblems, long productGroupID) throws ServerArchipelException;
}
