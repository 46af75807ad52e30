/*
 * Extends the generic SoilCount delegate with reads keyed by a soil count: a per-customer size
 * ratio lookup that returns a SoilCount, a void loadInfo taking the count, and the size ratio
 * lines of a product as a raw ArrayList.
 */
package obvatia.dal.billing;

import obvatia.dal.IPersistenceDelegate;
import obvatia.bl.billing.SoilCount;
import obvatia.exceptions.ServerArchipelException;
import java.util.ArrayList;
import java.util.List;
import obvatia.util.SelectionCriteria;

/**
 * Persistence delegate for the SoilCount records.
 */
public interface IPDSoilCount extends IPersistenceDelegate<SoilCount> {

	public SoilCount getSoilLinesSizeRatio(SoilCount soilCount, long customerID) throws ServerArchipelException;

	public void loadInfo(SoilCount soilCount) throws ServerArchipelException;

	public ArrayList getSizeRatioLines(SoilCount soilCount, long productID) throws ServerArchipelException;
}
