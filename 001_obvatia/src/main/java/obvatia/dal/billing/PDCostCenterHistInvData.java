package obvatia.dal.billing;

import org.springframework.stereotype.Repository;

import obvatia.bl.billing.CostCenterHistInvData;

/**
 * The invoice data kept per cost center and invoice header (table COSTCENTERHISTINVDATA).
 */
@Repository
public class PDCostCenterHistInvData extends BillingMappedPD<CostCenterHistInvData> implements IPDCostCenterHistInvData {

	public PDCostCenterHistInvData() {
		// Everything else is inherited from BillingMappedPD, which is given this class.
		super(CostCenterHistInvData.class);
	}
}
