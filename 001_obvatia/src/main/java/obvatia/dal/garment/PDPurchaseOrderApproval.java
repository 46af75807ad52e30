/*
 * Returns purchase order approvals as DTOs, selected by criteria through the base class's generic
 * collection query.
 */
package obvatia.dal.garment;

import java.util.List;

import org.springframework.stereotype.Repository;

import obvatia.bl.garment.DTOPurchaseOrderApproval;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * The approvals of purchase orders (PURCHASEORDERAPPROVAL).
 */
@Repository
public class PDPurchaseOrderApproval extends MappedPD<DTOPurchaseOrderApproval> implements IPDPurchaseOrderApproval {

	public PDPurchaseOrderApproval() {
		// The second argument names the table PURCHASEORDERAPPROVAL, which the DTO class name does
		// not match.
		super(DTOPurchaseOrderApproval.class, "PURCHASEORDERAPPROVAL");
	}

	@Override
	public List<DTOPurchaseOrderApproval> getPurchaseOrderApprovalCollectionForPO(SelectionCriteria conditions) throws ServerArchipelException {
		return getCollection(conditions);
	}
}
