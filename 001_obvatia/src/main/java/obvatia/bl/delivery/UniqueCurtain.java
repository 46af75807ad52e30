/*
 * Links a curtain to a distribution point and a washing process through two object references,
 * each null until set. PersistentObject handles the object's id.
 */
package obvatia.bl.delivery;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.product.WashingProcess;

/**
 * Business object: unique curtain.
 */
public class UniqueCurtain extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private DistributionPoint distributionPoint;
	private WashingProcess washingProcess;

	public UniqueCurtain() {
	}

	/**
	 * Passes only the id to PersistentObject; both references start null.
	 */
	public UniqueCurtain(long id) {
		super(id);
	}

	public DistributionPoint getDistributionPoint() {
		return distributionPoint;
	}

	public void setDistributionPoint(DistributionPoint distributionPoint) {
		this.distributionPoint = distributionPoint;
	}

	public WashingProcess getWashingProcess() {
		return washingProcess;
	}

	public void setWashingProcess(WashingProcess washingProcess) {
		this.washingProcess = washingProcess;
	}

}
