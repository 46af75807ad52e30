package obvatia.dal.product;

import obvatia.bl.product.CodeTapePlacement;
import obvatia.exceptions.ServerArchipelException;
import obvatia.dal.IPersistenceDelegate;

/**
 * Persistence contract for CodeTapePlacement.
 */
public interface IPDCodeTapePlacement extends IPersistenceDelegate<CodeTapePlacement>
{
}
