/*
 * Declares create and query operations for ResidualValueHistory; it does not extend
 * IPersistenceDelegate, so these two methods make up its whole contract.
 */
package obvatia.dal.scan;

import java.util.ArrayList;

import obvatia.bl.customer.ResidualValueHistory;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * Persistence delegate of residual value history.
 */
public interface IPDResidualValueHistory {

	public long create(ResidualValueHistory residualValueHistory) throws ServerArchipelException;

	public ArrayList<ResidualValueHistory> getCollection(SelectionCriteria selectionCriteria) throws ServerArchipelException;

}
