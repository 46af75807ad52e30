/*
 * A SoilHeader that ties a soil count to a bag tag, a distribution point and a stop. Its lines,
 * count date, last delivery date and business unit come from SoilHeader.
 */
package obvatia.bl.billing;

import obvatia.bl.PersistentObject;
import java.sql.Date;
import java.util.ArrayList;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.delivery.BagTag;

/**
 * Business object SoilCount.
 */
public class SoilCount extends SoilHeader {

	public SoilCount() {
	}

	/**
	 * Only the ID is set; the bag tag, distribution point and stop stay null until their setters
	 * are called.
	 */
	public SoilCount(long id) {
		setID(id);
	}

	private BagTag bagTag;
	private DistributionPoint distributionPoint;
	private Stop stop;

	public BagTag getBagTag() {
		return bagTag;
	}

	public void setBagTag(BagTag bagTag) {
		this.bagTag = bagTag;
	}

	public DistributionPoint getDistributionPoint() {
		return distributionPoint;
	}

	public void setDistributionPoint(DistributionPoint distributionPoint) {
		this.distributionPoint = distributionPoint;
	}

	public Stop getStop() {
		return stop;
	}

	public void setStop(Stop stop) {
		this.stop = stop;
	}
}
