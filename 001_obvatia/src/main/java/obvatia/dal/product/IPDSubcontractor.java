/*
 * Extends the generic Subcontractor operations with two treatment lookups for a subcontractor:
 * linked treatments and available external treatment types. It also lists the subcontractors of
 * the current plant.
 */
package obvatia.dal.product;

import java.util.List;
import obvatia.bl.product.Subcontractor;
import obvatia.bl.product.TreatmentType;
import obvatia.bl.product.TreatmentsPerSubcontractor;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence contract for Subcontractor.
 */
public interface IPDSubcontractor extends IPersistenceDelegate<Subcontractor>
{
	List<TreatmentsPerSubcontractor> getAllTreatmentsTypePerSubcontractor(long subcontractorID) throws ServerArchipelException;

	List<TreatmentType> getAllExternalAvailableTreatmentsType(long subcontractorID) throws ServerArchipelException;

	/**
	 * Takes no plant ID; the current plant is not passed in by the caller.
	 */
	List<Subcontractor> getAllSubcontractorsForCurrentPlant() throws ServerArchipelException;
}
