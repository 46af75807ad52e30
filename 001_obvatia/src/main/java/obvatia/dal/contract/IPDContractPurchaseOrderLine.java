/*
 * Declares the delegate for contract purchase order lines, adding a combo lookup.
 */
package obvatia.dal.contract;

import java.util.ArrayList;
import obvatia.bl.contract.ContractPurchaseOrderLine;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * Persistence delegate of the contract purchase order line objects.
 */
public interface IPDContractPurchaseOrderLine extends IPersistenceDelegate<ContractPurchaseOrderLine> {

	/**
	 * SelectionCriteria is passed alongside the purchase order id.
	 */
	ArrayList<ContractPurchaseOrderLine> getAllContractPurchaseOrderLinesForCombo(long contractPurchaseOrderId, SelectionCriteria sc) throws ServerArchipelException;
}
