/*
 * The customer part of a cleanroom batch: a delivery date, a route, a distribution point and a
 * required sterilization date, linked to its CleanroomBatch. Content and count rows point to it.
 */
package obvatia.bl.ors;

import obvatia.bl.customer.DistributionPoint;
import java.sql.Date;
import obvatia.bl.delivery.Route;
import obvatia.bl.PersistentObject;

/**
 * CleanroomBatchCustomer business object.
 */
public class CleanroomBatchCustomer extends PersistentObject {

	private static final long serialVersionUID = 1L;

	public CleanroomBatchCustomer() {
	}

	public CleanroomBatchCustomer(long id) {
		super(id);
	}

	/**
	 * Both dates are java.sql.Date and are null until set; no order between the delivery date and
	 * the sterilization date is checked.
	 */
	private Date deliveryDate;
	private Route deliveryRoute;
	/**
	 * The owning batch; content rows may also hold a batch link of their own.
	 */
	private CleanroomBatch cleanroomBatch;
	private Date requiredSterilizationDate;

	public Date getDeliveryDate() {
		return deliveryDate;
	}

	public void setDeliveryDate(Date deliveryDate) {
		this.deliveryDate = deliveryDate;
	}

	public Route getDeliveryRoute() {
		return deliveryRoute;
	}

	public void setDeliveryRoute(Route deliveryRoute) {
		this.deliveryRoute = deliveryRoute;
	}

	public CleanroomBatch getCleanroomBatch() {
		return cleanroomBatch;
	}

	public void setCleanroomBatch(CleanroomBatch cleanroomBatch) {
		this.cleanroomBatch = cleanroomBatch;
	}

	public Date getRequiredSterilizationDate() {
		return requiredSterilizationDate;
	}

	public void setRequiredSterilizationDate(Date requiredSterilizationDate) {
		this.requiredSterilizationDate = requiredSterilizationDate;
	}

	/**
	 * Null when the customer has no distribution point set.
	 */
	private DistributionPoint distributionPoint;

	public DistributionPoint getDistributionPoint() {
		return distributionPoint;
	}

	public void setDistributionPoint(DistributionPoint distributionPoint) {
		this.distributionPoint = distributionPoint;
	}

}
