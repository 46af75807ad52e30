/*
 * A standalone interface, not an IPersistenceDelegate, with one query that returns approval DTOs.
 */
package obvatia.dal.garment;

import java.util.List;
import obvatia.bl.garment.DTOPurchaseOrderApproval;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * Persistence delegate for PurchaseOrderApproval data.
 */
public interface IPDPurchaseOrderApproval {

	/**
	 * The passed SelectionCriteria alone decides the filtering, and the result is a typed List.
	 */
	List<DTOPurchaseOrderApproval> getPurchaseOrderApprovalCollectionForPO(SelectionCriteria conditions) throws ServerArchipelException;

}
