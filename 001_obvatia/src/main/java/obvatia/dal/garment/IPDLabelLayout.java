/*
 * Extends the generic LabelLayout delegate with a read per types and a lookup per label type.
 */
package obvatia.dal.garment;

import java.util.ArrayList;
import obvatia.exceptions.ServerArchipelException;
import obvatia.bl.garment.LabelLayout;
import obvatia.dal.IPersistenceDelegate;

/**
 * Persistence delegate for LabelLayout rows.
 */
public interface IPDLabelLayout extends IPersistenceDelegate<LabelLayout> {

	/**
	 * Both the argument and the result are raw ArrayLists, so neither element type is checked at
	 * compile time.
	 */
	ArrayList getCollectionPerTypes(ArrayList types) throws ServerArchipelException;
	LabelLayout getLabelLayoutForReceiveOnStock(int labelType) throws ServerArchipelException;

}
