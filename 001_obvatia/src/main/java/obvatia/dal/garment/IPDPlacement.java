/*
 * Adds one placement query to the generic persistence operations for Placement rows.
 */
package obvatia.dal.garment;

import java.util.ArrayList;
import obvatia.exceptions.ServerArchipelException;
import obvatia.bl.garment.Placement;
import obvatia.dal.IPersistenceDelegate;

/**
 * Persistence delegate for Placement rows.
 */
public interface IPDPlacement extends IPersistenceDelegate<Placement> {

	/**
	 * Needs both the template ID and the template line ID, plus a flag on the template's kind, and
	 * returns a raw ArrayList.
	 */
	ArrayList getAvailableEmblemPlacement(long emblemTemplateID, long emblemTemplateLineID, boolean isETInstanceOfContractEmbTemp) throws ServerArchipelException;

}
