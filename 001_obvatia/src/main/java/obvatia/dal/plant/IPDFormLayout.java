/*
 * Extends the generic delegate for FormLayout with one lookup driven by SelectionCriteria.
 */
package obvatia.dal.plant;

import obvatia.bl.plant.FormLayout;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * Persistence contract for FormLayout.
 */
public interface IPDFormLayout extends IPersistenceDelegate<FormLayout>
{
	/**
	 * The result is typed Object, so callers cast it to the type they expect.
	 */
	Object getMapByFormLayoutType(SelectionCriteria sc) throws ServerArchipelException;
}
