package obvatia.dal.scan;

import java.util.ArrayList;
import obvatia.bl.customer.ResidualValueHistory;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * IPDResidualValueHistory.
 */
public interface IPDResidualValueHistory {

	// generated-members
	public void create(ResidualValueHistory residualValueHistory) throws ServerArchipelException;

	public ArrayList<ResidualValueHistory> getCollection(SelectionCriteria selectionCriteria) throws ServerArchipelException;

}
