/*
 * Links a distribution point to a wearer given by name and number held as plain values, not as a
 * Wearer reference, so they do not follow later changes to a Wearer object.
 */
package obvatia.bl.garment;

import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.PersistentObject;

/**
 * WearerEmploymentLink business object.
 */
public class WearerEmploymentLink extends PersistentObject {

	private static final long serialVersionUID = 1L;

	public WearerEmploymentLink() {
	}

	public WearerEmploymentLink(long id) {
		super(id);
	}

	private DistributionPoint distributionPoint;

	public DistributionPoint getDistributionPoint() {
		return distributionPoint;
	}

	public void setDistributionPoint(DistributionPoint distributionPoint) {
		this.distributionPoint = distributionPoint;
	}

	private String wearerName;
	/**
	 * Primitive long, so an unset number reads as 0 rather than null.
	 */
	private long wearerNumber;

	public String getWearerName() {
		return wearerName;
	}

	public void setWearerName(String wearerName) {
		this.wearerName = wearerName;
	}

	public long getWearerNumber() {
		return wearerNumber;
	}

	public void setWearerNumber(long wearerNumber) {
		this.wearerNumber = wearerNumber;
	}

}
