package obvatia.dal.plant;

import java.util.ArrayList;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;


/**
 * Persistence contract for PlantPDFExport.
 */
public interface IPDPlantPDFExport
{
	/** The PDF export settings of the plants matching the criteria. */
	ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException;
}
