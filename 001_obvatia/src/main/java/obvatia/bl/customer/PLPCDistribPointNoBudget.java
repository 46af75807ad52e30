package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

/**
 * Product-list row distrib point no budget.
 */
public class PLPCDistribPointNoBudget extends PersistentObject {

	private DistributionPoint distributionPoint;

	public DistributionPoint getDistributionPoint() {
		return distributionPoint;
	}
}
