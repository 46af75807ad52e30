/*
 * Extends the generic SoilTicketLine delegate with a batch store for a list of lines, a per-line
 * reasonability update, and loading all lines of one soil ticket ID into a raw ArrayList.
 */
package obvatia.dal.billing;

import java.util.ArrayList;
import obvatia.dal.IPersistenceDelegate;
import java.util.List;
import obvatia.bl.billing.SoilTicketLine;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate for the SoilTicketLine records.
 */
public interface IPDSoilTicketLine extends IPersistenceDelegate<SoilTicketLine> {

	public void storeAllLines(List<SoilTicketLine> lines) throws ServerArchipelException;

	public void updateSoilReasonability(SoilTicketLine soilTicketLine) throws ServerArchipelException;

	public ArrayList loadAll(long soilTicketID) throws ServerArchipelException;
}
