/*
 * Reads and updates back order executions of work order lines. One query finds the execution
 * linking a work order line's back orders to a purchase order line, and one update adds a
 * delivered quantity to an execution.
 */
package obvatia.dal.garment;

import org.springframework.stereotype.Repository;

import obvatia.bl.garment.BackOrderExecutionWOL;
import obvatia.exceptions.ServerArchipelException;

/**
 * Executions of back orders of work order lines (BACKORDEREXECUTIONWOL): what a purchase order
 * line delivery filled of a back order.
 */
@Repository
public class PDBackOrderExecutionWOL extends MappedPD<BackOrderExecutionWOL> implements IPDBackOrderExecutionWOL {

	public PDBackOrderExecutionWOL() {
		super(BackOrderExecutionWOL.class);
	}

	@Override
	public BackOrderExecutionWOL getBOExecutionForWOLP(long workOrderLineID, long purchaseOrderLineID) throws ServerArchipelException {
		return queryOne(getSelect() + " E where E.BACKORDERWOL_ID in (select BACKORDERWOL_ID from BACKORDERWOL where WORKORDERLINE_ID = ?)"
				+ " and E.PURCHASEORDERLINE_ID = ?", workOrderLineID, purchaseOrderLineID);
	}

	@Override
	public int updateBOEWOLQuantityFilled(long id, int quantity) throws ServerArchipelException {
		// NVL lets the first fill count from 0: a null QUANTITYFILLED plus 4 becomes 4, not null.
		return execute("update BACKORDEREXECUTIONWOL set QUANTITYFILLED = NVL(QUANTITYFILLED, 0) + ? where BACKORDEREXECUTIONWOL_ID = ?", quantity, id);
	}
}
