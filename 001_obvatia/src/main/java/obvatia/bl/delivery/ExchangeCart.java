/*
 * Persistent record of a cart tied to a distribution point and a stay, which can produce a
 * container scan of itself stamped with the current time.
 */
package obvatia.bl.delivery;

import java.sql.Timestamp;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.garment.Stay;
import obvatia.bl.session.UserSession;
import obvatia.exceptions.ServerArchipelException;

/**
 * Business object: exchange cart.
 */
public class ExchangeCart extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private DistributionPoint distributionPoint;
	private long primaryID;
	private int replacementType;
	private Stay stay;

	public ExchangeCart() {
	}

	public ExchangeCart(long id) {
		super(id);
	}

	public DistributionPoint getDistributionPoint() {
		return distributionPoint;
	}

	public void setDistributionPoint(DistributionPoint distributionPoint) {
		this.distributionPoint = distributionPoint;
	}

	public long getPrimaryID() {
		return primaryID;
	}

	public void setPrimaryID(long primaryID) {
		this.primaryID = primaryID;
	}

	public int getReplacementType() {
		return replacementType;
	}

	public void setReplacementType(int replacementType) {
		this.replacementType = replacementType;
	}

	public Stay getStay() {
		return stay;
	}

	public void setStay(Stay stay) {
		this.stay = stay;
	}

	public ContainerScan makeScan(UserSession userSession, int transactionType) throws ServerArchipelException {
		ContainerScan scan = new ContainerScan();
		// Stamped from the system clock at call time, not from any stored date.
		scan.setScanTimestamp(new Timestamp(System.currentTimeMillis()));
		scan.setDistributionPoint(distributionPoint);
		// The cart's own ID becomes the container ID of the scan.
		scan.setContainerID(getID());
		scan.setTransactionType(transactionType);
		scan.setStay(stay);
		// With no session the scan gets no business unit or user. A session without a user profile
		// leaves only the user ID unset.
		if (userSession != null) {
			scan.setBusinessUnit(userSession.getBusinessUnit());
			if (userSession.getSysUserProfile() != null) {
				scan.setSystemUserID(userSession.getSysUserProfile().getID());
			}
		}
		return scan;
	}

}
