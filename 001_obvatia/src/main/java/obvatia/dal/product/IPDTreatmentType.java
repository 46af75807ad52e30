/*
 * Extends the generic TreatmentType operations with a raw-list combo query filtered by
 * SelectionCriteria, and a check whether a treatment type is connected to a business unit.
 */
package obvatia.dal.product;

import java.util.ArrayList;
import obvatia.bl.product.TreatmentType;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * Persistence contract for TreatmentType.
 */
public interface IPDTreatmentType extends IPersistenceDelegate<TreatmentType>
{
	ArrayList getCollectionForCombo(SelectionCriteria sc) throws ServerArchipelException;

	boolean isTreatmentTypeConnectedToBU(long treatmentTypeID) throws ServerArchipelException;
}
