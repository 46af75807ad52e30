package obvatia.dal.billing;

import obvatia.dal.IPersistenceDelegate;
import java.util.ArrayList;
import obvatia.bl.billing.PlantInvoiceLineType;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * Persistence delegate for the PlantInvoiceLineType records.
 */
public interface IPDPlantInvoiceLineType extends IPersistenceDelegate<PlantInvoiceLineType> {

}
