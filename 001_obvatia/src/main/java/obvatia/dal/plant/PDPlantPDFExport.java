package obvatia.dal.plant;

import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.dal.product.SqlRows;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * Persistence delegate for the PDF export folders of the plants (PLANTPDFEXPORT); a line is
 * {id, plant id, document type, folder}.
 */
@Repository
public class PDPlantPDFExport implements IPDPlantPDFExport
{
	/**
	 * sc is not used, so this always returns every row, ordered by plant and then document type.
	 * Elements are Object[] {id, plant id, document type, folder}.
	 */
	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException
	{
		return new ArrayList<Object[]>(SqlRows.rows("select PLANTPDFEXPORT_ID, PLANT_ID, DOCUMENTTYPE, FOLDER from PLANTPDFEXPORT order by PLANT_ID, DOCUMENTTYPE"));
	}
}
