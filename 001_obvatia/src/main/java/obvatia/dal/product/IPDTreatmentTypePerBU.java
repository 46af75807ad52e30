package obvatia.dal.product;

import obvatia.bl.product.TreatmentTypePerBU;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence contract for TreatmentTypePerBU.
 */
public interface IPDTreatmentTypePerBU extends IPersistenceDelegate<TreatmentTypePerBU>
{
}
