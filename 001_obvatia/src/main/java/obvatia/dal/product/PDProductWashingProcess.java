/*
 * Reads and writes the washing processes fit for a product. Reading goes through the
 * washing-process delegate, and writing works directly on the PRODUCTWASHINGPROCESS link table.
 */
package obvatia.dal.product;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

import obvatia.bl.PersistentObject;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate for the washing processes fit for a product (PRODUCTWASHINGPROCESS).
 */
@Repository
public class PDProductWashingProcess implements IPDProductWashingProcess
{
	private IPDWashingProcess pdWashingProcess;

	public PDProductWashingProcess(IPDWashingProcess pdWashingProcess)
	{
		this.pdWashingProcess = pdWashingProcess;
	}

	@Override
	public List loadAll(long productID) throws ServerArchipelException
	{
		// The first argument is passed as 0, and the product id as the second.
		return pdWashingProcess.getAllWashingProcesForWeb(0, productID);
	}

	/** Makes the product's washing processes those of the list. */
	@Override
	public void storeAll(long productID, ArrayList productWashingProcesses) throws ServerArchipelException
	{
		// Replaces rather than merges: every row of the product is deleted, then one row is
		// inserted per element. An empty list clears them, and a repeated element is inserted
		// twice.
		SqlRows.update("delete from PRODUCTWASHINGPROCESS where PRODUCT_ID = ?", productID);
		for (Object o : productWashingProcesses)
			SqlRows.update("insert into PRODUCTWASHINGPROCESS (PRODUCT_ID, WASHINGPROCESS_ID) values (?, ?)", productID, ((PersistentObject) o).getID());
	}

	@Override
	public void removeProductWashingProcess(long productID, long washingProcessID) throws ServerArchipelException
	{
		SqlRows.update("delete from PRODUCTWASHINGPROCESS where PRODUCT_ID = ? and WASHINGPROCESS_ID = ?", productID, washingProcessID);
	}
}
