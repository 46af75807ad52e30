/*
 * Adds two list queries to the generic Color persistence operations: one filtered by
 * SelectionCriteria for combo use, and one by language and a residential flag.
 */
package obvatia.dal.product;

import java.util.ArrayList;
import obvatia.bl.product.Color;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * Persistence contract for Color.
 */
public interface IPDColor extends IPersistenceDelegate<Color>
{
	ArrayList<Color> getCollectionForCombo(SelectionCriteria sc) throws ServerArchipelException;

	ArrayList<Color> getAllColorsForWeb(long languageID, boolean useForResidential) throws ServerArchipelException;
}
