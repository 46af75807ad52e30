/*
 * Holds one status-quo row counting the active wearers that have a given wearer function at a
 * distribution point, under a StatusQuoHeader. All members are plain getter and setter pairs.
 */
package obvatia.bl.garment;

import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.PersistentObject;

/**
 * SQWearer business object.
 */
public class SQWearer extends PersistentObject {

	private static final long serialVersionUID = 1L;

	public SQWearer() {
	}

	public SQWearer(long id) {
		super(id);
	}

	/**
	 * This is a plain int that starts at 0. The setter accepts any value, negatives included.
	 */
	private int activeWearersWithFunction;
	private DistributionPoint distributionPoint;
	private StatusQuoHeader statusQuoHeader;
	private WearerFunction wearerFunction;

	public int getActiveWearersWithFunction() {
		return activeWearersWithFunction;
	}

	public void setActiveWearersWithFunction(int activeWearersWithFunction) {
		this.activeWearersWithFunction = activeWearersWithFunction;
	}

	public DistributionPoint getDistributionPoint() {
		return distributionPoint;
	}

	public void setDistributionPoint(DistributionPoint distributionPoint) {
		this.distributionPoint = distributionPoint;
	}

	public StatusQuoHeader getStatusQuoHeader() {
		return statusQuoHeader;
	}

	public void setStatusQuoHeader(StatusQuoHeader statusQuoHeader) {
		this.statusQuoHeader = statusQuoHeader;
	}

	public WearerFunction getWearerFunction() {
		return wearerFunction;
	}

	public void setWearerFunction(WearerFunction wearerFunction) {
		this.wearerFunction = wearerFunction;
	}

}
