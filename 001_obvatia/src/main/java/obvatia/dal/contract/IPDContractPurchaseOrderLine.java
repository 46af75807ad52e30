package obvatia.dal.contract;

import java.util.ArrayList;
import obvatia.bl.contract.ContractPurchaseOrderLine;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * I p d contract purchase order line.
 */
public interface IPDContractPurchaseOrderLine extends IPersistenceDelegate<ContractPurchaseOrderLine> {

	ArrayList<ContractPurchaseOrderLine> getAllContractPurchaseOrderLinesForCombo(long p0, SelectionCriteria p1) throws ServerArchipelException;
}
