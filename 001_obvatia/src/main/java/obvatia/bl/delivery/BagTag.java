/*
 * Persistent bag tag that ties a distribution point, a stop and a route to a planned delivery
 * date, each with a plain getter and setter.
 */
package obvatia.bl.delivery;

import java.sql.Date;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.DistributionPoint;

/**
 * Business object: bag tag.
 */
public class BagTag extends PersistentObject {

	/**
	 * A fixed serialization id, so serialized bag tags keep the same version id however often the
	 * class is compiled.
	 */
	private static final long serialVersionUID = 1L;

	private DistributionPoint distributionPoint;
	/**
	 * No code here checks that the stop belongs to the route or the distribution point, so the
	 * three references can be set independently.
	 */
	private Stop stop;
	private Date plannedDeliveryDate;
	private Route route;

	public BagTag() {
	}

	public BagTag(long id) {
		super(id);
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

	public Date getPlannedDeliveryDate() {
		return plannedDeliveryDate;
	}

	public void setPlannedDeliveryDate(Date plannedDeliveryDate) {
		this.plannedDeliveryDate = plannedDeliveryDate;
	}

	public Route getRoute() {
		return route;
	}

	public void setRoute(Route route) {
		this.route = route;
	}

}
