/*
 * Declares two calls on internal supply chains as a standalone contract, not the generic delegate.
 */
package obvatia.dal.garment;

import java.util.ArrayList;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate for InternalSupplyChain data.
 */
public interface IPDInternalSupplyChain {

	/**
	 * Deletion is keyed by stock room, stock definition per item and an int grade category.
	 */
	void deleteInternalSupplyChains(long stockRoomID, long stockDefinitionPerItemID, int gradeCategory) throws ServerArchipelException;
	/**
	 * Takes a raw ArrayList, so the element type is not checked.
	 */
	void updateInternalSupplyChains(ArrayList iscList) throws ServerArchipelException;

}
