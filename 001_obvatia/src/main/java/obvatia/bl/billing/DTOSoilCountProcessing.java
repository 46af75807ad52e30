/*
 * Gathers the inputs of one soil count run: a count date, customer, distribution point, washing
 * process and cleanroom batch IDs, an optional SoilCount, and seven boolean options. It is a
 * Serializable holder with plain accessors, so the code that reads it decides how the flags
 * combine.
 */
package obvatia.bl.billing;

import java.io.Serializable;
import java.sql.Date;

/**
 * Data transfer object: DTOSoilCountProcessing.
 */
public class DTOSoilCountProcessing implements Serializable {

	/**
	 * Fixed serial ID so serialized instances stay readable while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The four IDs are primitive longs that default to 0, so 0 is what an unset ID reads as.
	 */
	private long cleanroomBatchID;
	/**
	 * A java.sql.Date, so no time of day is kept; it is null until set.
	 */
	private Date countDate;
	private long customerID;
	private long distributionPointID;
	/**
	 * The only object reference besides countDate; it is null until set.
	 */
	private SoilCount soilCount;
	private long washingProcessID;
	/**
	 * All seven flags from here down default to false, and no code in this class makes them
	 * exclude each other.
	 */
	private boolean alsoLoanProducts;
	private boolean forRouteAssistant;
	private boolean fromCleanroomBatch;
	private boolean fromInscan;
	private boolean fromSoilCountEntryPerConsPoint;
	/**
	 * Set separately from alsoLoanProducts and onlyExisting; none of these flags changes another.
	 */
	private boolean loadCircInv;
	private boolean onlyExisting;

	public long getCleanroomBatchID() {
		return cleanroomBatchID;
	}

	public void setCleanroomBatchID(long cleanroomBatchID) {
		this.cleanroomBatchID = cleanroomBatchID;
	}

	public Date getCountDate() {
		return countDate;
	}

	public void setCountDate(Date countDate) {
		this.countDate = countDate;
	}

	public long getCustomerID() {
		return customerID;
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}

	public long getDistributionPointID() {
		return distributionPointID;
	}

	public void setDistributionPointID(long distributionPointID) {
		this.distributionPointID = distributionPointID;
	}

	public SoilCount getSoilCount() {
		return soilCount;
	}

	public void setSoilCount(SoilCount soilCount) {
		this.soilCount = soilCount;
	}

	public long getWashingProcessID() {
		return washingProcessID;
	}

	public void setWashingProcessID(long washingProcessID) {
		this.washingProcessID = washingProcessID;
	}

	public boolean isAlsoLoanProducts() {
		return alsoLoanProducts;
	}

	public void setAlsoLoanProducts(boolean alsoLoanProducts) {
		this.alsoLoanProducts = alsoLoanProducts;
	}

	public boolean isForRouteAssistant() {
		return forRouteAssistant;
	}

	public void setForRouteAssistant(boolean forRouteAssistant) {
		this.forRouteAssistant = forRouteAssistant;
	}

	public boolean isFromCleanroomBatch() {
		return fromCleanroomBatch;
	}

	public void setFromCleanroomBatch(boolean fromCleanroomBatch) {
		this.fromCleanroomBatch = fromCleanroomBatch;
	}

	public boolean isFromInscan() {
		return fromInscan;
	}

	public void setFromInscan(boolean fromInscan) {
		this.fromInscan = fromInscan;
	}

	public boolean isFromSoilCountEntryPerConsPoint() {
		return fromSoilCountEntryPerConsPoint;
	}

	public void setFromSoilCountEntryPerConsPoint(boolean fromSoilCountEntryPerConsPoint) {
		this.fromSoilCountEntryPerConsPoint = fromSoilCountEntryPerConsPoint;
	}

	public boolean isLoadCircInv() {
		return loadCircInv;
	}

	public void setLoadCircInv(boolean loadCircInv) {
		this.loadCircInv = loadCircInv;
	}

	public boolean isOnlyExisting() {
		return onlyExisting;
	}

	public void setOnlyExisting(boolean onlyExisting) {
		this.onlyExisting = onlyExisting;
	}
}
