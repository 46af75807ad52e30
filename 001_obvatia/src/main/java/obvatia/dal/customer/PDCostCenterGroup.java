package obvatia.dal.customer;

import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.CostCenterGroup;
import obvatia.dal.garment.MappedPD;
import obvatia.exceptions.ServerArchipelException;

/**
 * The groups of a customer's cost centers (table COSTCENTERGROUP).
 */
@Repository
public class PDCostCenterGroup extends MappedPD<CostCenterGroup> implements IPDCostCenterGroup {

	public PDCostCenterGroup() {
		super(CostCenterGroup.class);
	}

	/** The customer's cost center groups by code. */
	@Override
	public ArrayList<CostCenterGroup> getInfoCollection(long customerID) throws ServerArchipelException {
		// Ordered by code so the list comes back in the same order on every call; the customer's
		// id binds the only parameter.
		return query(getSelect() + " where CUSTOMER_ID = ? order by CODE", customerID);
	}
}
