/*
 * Ties a distribution point to a no-budget entry of a product-list row; this class offers only a
 * getter for it.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

/**
 * Product-list row distrib point no budget.
 */
public class PLPCDistribPointNoBudget extends PersistentObject {

	public PLPCDistribPointNoBudget() {
	}

	public PLPCDistribPointNoBudget(long id) {
		super(id);
	}

	private DistributionPoint distributionPoint;

	public DistributionPoint getDistributionPoint() {
		return distributionPoint;
	}
}
