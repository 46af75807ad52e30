package obvatia.dal.garment;

import obvatia.bl.garment.StockValueDTO;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.exceptions.ServerArchipelException;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * IssueFromSDOBackOrdersProcessing.
 */
@Service
@Scope("prototype")
public class IssueFromSDOBackOrdersProcessing {

	/** Called from IssueGarmentWOFromStockProcessing.java:896. */
	public StockValueDTO calculateStockTransactionPrice(WorkOrderLine workOrderLine, long srgID, int value) throws ServerArchipelException {
		throw new UnsupportedOperationException("FILL");
	}

}
