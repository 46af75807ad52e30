/*
 * Persistent container with its current and last business unit, type, distribution point, stay and
 * scan dates, and the tare weight. Apart from plain getters and setters, its only logic is
 * makeScan, which copies the container's present id, distribution point and stay into a new
 * ContainerScan. makeScan stamps the scan with the current time and takes the business unit and
 * user from a session. It returns the scan without storing it.
 */
package obvatia.bl.delivery;

import java.sql.Date;
import java.sql.Timestamp;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.garment.Stay;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.session.UserSession;
import obvatia.exceptions.ServerArchipelException;

/**
 * Business object: container.
 */
public class Container extends PersistentObject {

	/**
	 * A fixed serialization id, so serialized containers keep the same version id across compiles.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * businessUnit and lastBusinessUnit are set independently; setting one never changes the
	 * other, and makeScan uses neither.
	 */
	private BusinessUnit lastBusinessUnit;
	private BusinessUnit businessUnit;
	private ContainerType containerType;
	private DistributionPoint distributionPoint;
	private Date lastOutScanDate;
	private long numberOfDaysAtCustPrev;
	private String primaryID;
	private Stay stay;
	private double tareWeight;
	/**
	 * lastDistributionPoint is a DistributionPointLink, a different type from the current
	 * distributionPoint.
	 */
	private DistributionPointLink lastDistributionPoint;
	/**
	 * lastInScanDate is a java.sql.Timestamp while lastOutScanDate is a java.sql.Date, so the in
	 * and out scans are set with different types.
	 */
	private Timestamp lastInScanDate;
	private int packingStatus;
	/**
	 * setStay changes only stay; prevStay and stayChangeDate change only through their own
	 * setters.
	 */
	private Stay prevStay;
	private Timestamp stayChangeDate;

	public Container() {
	}

	public Container(long id) {
		super(id);
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}

	public ContainerType getContainerType() {
		return containerType;
	}

	public void setContainerType(ContainerType containerType) {
		this.containerType = containerType;
	}

	public DistributionPoint getDistributionPoint() {
		return distributionPoint;
	}

	public void setDistributionPoint(DistributionPoint distributionPoint) {
		this.distributionPoint = distributionPoint;
	}

	public Date getLastOutScanDate() {
		return lastOutScanDate;
	}

	public void setLastOutScanDate(Date lastOutScanDate) {
		this.lastOutScanDate = lastOutScanDate;
	}

	public long getNumberOfDaysAtCustPrev() {
		return numberOfDaysAtCustPrev;
	}

	public void setNumberOfDaysAtCustPrev(long numberOfDaysAtCustPrev) {
		this.numberOfDaysAtCustPrev = numberOfDaysAtCustPrev;
	}

	public String getPrimaryID() {
		return primaryID;
	}

	public void setPrimaryID(String primaryID) {
		this.primaryID = primaryID;
	}

	public Stay getStay() {
		return stay;
	}

	public void setStay(Stay stay) {
		this.stay = stay;
	}

	public double getTareWeight() {
		return tareWeight;
	}

	public void setTareWeight(double tareWeight) {
		this.tareWeight = tareWeight;
	}

	public DistributionPointLink getLastDistributionPoint() {
		return lastDistributionPoint;
	}

	public void setLastDistributionPoint(DistributionPointLink lastDistributionPoint) {
		this.lastDistributionPoint = lastDistributionPoint;
	}

	public Timestamp getLastInScanDate() {
		return lastInScanDate;
	}

	public void setLastInScanDate(Timestamp lastInScanDate) {
		this.lastInScanDate = lastInScanDate;
	}

	public int getPackingStatus() {
		return packingStatus;
	}

	public void setPackingStatus(int packingStatus) {
		this.packingStatus = packingStatus;
	}

	public Stay getPrevStay() {
		return prevStay;
	}

	public void setPrevStay(Stay prevStay) {
		this.prevStay = prevStay;
	}

	public Timestamp getStayChangeDate() {
		return stayChangeDate;
	}

	public void setStayChangeDate(Timestamp stayChangeDate) {
		this.stayChangeDate = stayChangeDate;
	}

	/**
	 * With a null session, or a session without a user profile, the scan's business unit and user
	 * stay unset. The long transactionType is cast to int, so 3 stays 3, but a value beyond the
	 * int range would wrap around.
	 */
	public ContainerScan makeScan(UserSession userSession, long transactionType) throws ServerArchipelException {
		ContainerScan scan = new ContainerScan();
		// The time comes from the system clock at the call, not from the container's
		// lastInScanDate or lastOutScanDate.
		scan.setScanTimestamp(new Timestamp(System.currentTimeMillis()));
		// The scan gets the same distribution point and stay objects. Later reassigning them on
		// the container does not change the scan, but both refer to the same objects.
		scan.setDistributionPoint(distributionPoint);
		scan.setContainerID(getID());
		scan.setTransactionType((int) transactionType);
		scan.setStay(stay);
		// The business unit comes from the session, so a scan records where it was made rather
		// than the container's own businessUnit.
		if (userSession != null) {
			scan.setBusinessUnit(userSession.getBusinessUnit());
			// Checked apart from the session, because a session may have no user profile; then the
			// scan carries no user id.
			if (userSession.getSysUserProfile() != null) {
				scan.setSystemUserID(userSession.getSysUserProfile().getID());
			}
		}
		return scan;
	}

	public BusinessUnit getLastBusinessUnit() {
		return lastBusinessUnit;
	}

	public void setLastBusinessUnit(BusinessUnit lastBusinessUnit) {
		this.lastBusinessUnit = lastBusinessUnit;
	}

}
