/*
 * Adds to the generic SoilHistory delegate one getUnique lookup, which takes a SoilHistory and a
 * load flag and returns a SoilHistory.
 */
package obvatia.dal.billing;

import obvatia.dal.IPersistenceDelegate;
import obvatia.bl.billing.SoilHistory;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate for the SoilHistory records.
 */
public interface IPDSoilHistory extends IPersistenceDelegate<SoilHistory> {

	public SoilHistory getUnique(SoilHistory soilHistory, boolean load) throws ServerArchipelException;

}
