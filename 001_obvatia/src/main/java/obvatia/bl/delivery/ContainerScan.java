/*
 * Persistent scan of a container: the container's bare id, the transaction type, stay, business
 * unit, distribution point, time and scanning station. Container.makeScan fills most of these
 * fields from a container and a session, but leaves the scan station unset.
 */
package obvatia.bl.delivery;

import java.sql.Timestamp;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.garment.Stay;
import obvatia.bl.plant.BusinessUnit;

/**
 * Business object: container scan.
 */
public class ContainerScan extends PersistentObject {

	/**
	 * A fixed serialization id, so serialized scans keep the same version id across compiles.
	 */
	private static final long serialVersionUID = 1L;

	public ContainerScan() {
	}

	public ContainerScan(long id) {
		super(id);
	}

	/**
	 * A plain long rather than a Container reference, so the scan holds no link back to a
	 * container object.
	 */
	private long containerID;
	/**
	 * An int; Container.makeScan narrows its long transaction type to fit this field.
	 */
	private int transactionType;
	private Stay stay;
	private BusinessUnit businessUnit;
	private Timestamp scanTimestamp;
	private DistributionPoint distributionPoint;
	/**
	 * Container.makeScan leaves this null; only setScanStation fills it.
	 */
	private String scanStation;

	/** The workstation or mobile device code that made the scan. */
	public String getScanStation() {
		return scanStation;
	}

	public void setScanStation(String scanStation) {
		this.scanStation = scanStation;
	}

	public DistributionPoint getDistributionPoint() {
		return distributionPoint;
	}

	public void setDistributionPoint(DistributionPoint distributionPoint) {
		this.distributionPoint = distributionPoint;
	}

	public Timestamp getScanTimestamp() {
		return scanTimestamp;
	}

	public void setScanTimestamp(Timestamp scanTimestamp) {
		this.scanTimestamp = scanTimestamp;
	}

	/** The container or exchange cart scanned. */
	public long getContainerID() {
		return containerID;
	}

	public void setContainerID(long containerID) {
		this.containerID = containerID;
	}

	public int getTransactionType() {
		return transactionType;
	}

	public void setTransactionType(int transactionType) {
		this.transactionType = transactionType;
	}

	public Stay getStay() {
		return stay;
	}

	public void setStay(Stay stay) {
		this.stay = stay;
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}
}
