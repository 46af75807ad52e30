/*
 * Extends UniqueItem with a distribution point, the last distribution point link, an unrelated
 * loan, an active stock location and a batch number, all plain fields behind getters and setters.
 * The no-arg constructor relies on UniqueItem's own no-arg constructor for the id, whereas
 * UniqueItemNonPool's passes -1.
 */
package obvatia.bl.scan;

import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.delivery.UnrelatedLoan;

/**
 * Business object: unique item pool.
 */
public class UniqueItemPool extends UniqueItem {

	private static final long serialVersionUID = 1L;

	/**
	 * The distribution point and the last distribution point link are separate fields; setting one
	 * does not update the other.
	 */
	private DistributionPoint distributionPoint;
	private DistributionPointLink lastDistributionPointLink;
	private UnrelatedLoan unrelatedLoan;
	private ActiveStockLocation activeStockLocation;
	/**
	 * A free string, null until set, with no format checked here.
	 */
	private String batchNumber;

	public UniqueItemPool() {
	}

	public UniqueItemPool(long id) {
		super(id);
	}

	public DistributionPoint getDistributionPoint() {
		return distributionPoint;
	}

	public void setDistributionPoint(DistributionPoint distributionPoint) {
		this.distributionPoint = distributionPoint;
	}

	public DistributionPointLink getLastDistributionPointLink() {
		return lastDistributionPointLink;
	}

	public void setLastDistributionPointLink(DistributionPointLink lastDistributionPointLink) {
		this.lastDistributionPointLink = lastDistributionPointLink;
	}

	public UnrelatedLoan getUnrelatedLoan() {
		return unrelatedLoan;
	}

	public void setUnrelatedLoan(UnrelatedLoan unrelatedLoan) {
		this.unrelatedLoan = unrelatedLoan;
	}

	public ActiveStockLocation getActiveStockLocation() {
		return activeStockLocation;
	}

	public void setActiveStockLocation(ActiveStockLocation activeStockLocation) {
		this.activeStockLocation = activeStockLocation;
	}

	public String getBatchNumber() {
		return batchNumber;
	}

	public void setBatchNumber(String batchNumber) {
		this.batchNumber = batchNumber;
	}

}
