/*
 * Holds, as a persistent object, the user IDs for bulk packing and truck loading, the start and
 * end moments of those steps, several integer statuses, two batch IDs and four review flags. Each
 * member is a plain field with a getter and setter, and nothing checks or derives values. Keeping
 * starts before ends and keeping the statuses consistent is left to the callers.
 */
package obvatia.bl.billing;

import obvatia.bl.PersistentObject;
import java.time.LocalDateTime;

/**
 * Business object RouteControlExtraInfo.
 */
public class RouteControlExtraInfo extends PersistentObject {

	private static final long serialVersionUID = 1L;

	public RouteControlExtraInfo() {
	}

	/**
	 * Sets only the inherited ID and leaves the rest at their defaults: 0, false and null.
	 */
	public RouteControlExtraInfo(long id) {
		setID(id);
	}

	/**
	 * The user and batch IDs are primitive longs, so an unset ID reads as 0; 0 is the only way
	 * this class can show that an ID is absent.
	 */
	private long bulkPackedSystemUserID;
	/**
	 * Moments here use java.time.LocalDateTime, with no time zone or offset, while RouteControl
	 * uses java.sql.Timestamp; converting between them with Timestamp.valueOf and toLocalDateTime
	 * keeps the wall-clock reading.
	 */
	private LocalDateTime bulkPackingEnd;
	private LocalDateTime bulkPackingStart;
	/**
	 * The statuses are bare ints with no range check, and each reads 0 until it is set.
	 */
	private int bulkPackingStatus;
	private int taxStatus;
	private LocalDateTime truckLoadEndTimestamp;
	private LocalDateTime truckLoadStartTimestamp;
	private int truckLoadStatus;
	private long truckLoadedSystemUserID;
	private long vertexPostingBatchId;
	private long vertexQuoteBatchId;
	/**
	 * The review flags read false until they are set.
	 */
	private boolean accountsReceivableReview;
	private boolean invoiceAdjustmentReview;
	private boolean nextRoutePreview;
	private boolean soilCountReview;

	public long getBulkPackedSystemUserID() {
		return bulkPackedSystemUserID;
	}

	public void setBulkPackedSystemUserID(long bulkPackedSystemUserID) {
		this.bulkPackedSystemUserID = bulkPackedSystemUserID;
	}

	/**
	 * bulkPackingEnd is not checked against bulkPackingStart, so an end before the start, or an
	 * end with no start, is stored as given.
	 */
	public LocalDateTime getBulkPackingEnd() {
		return bulkPackingEnd;
	}

	public void setBulkPackingEnd(LocalDateTime bulkPackingEnd) {
		this.bulkPackingEnd = bulkPackingEnd;
	}

	public LocalDateTime getBulkPackingStart() {
		return bulkPackingStart;
	}

	public void setBulkPackingStart(LocalDateTime bulkPackingStart) {
		this.bulkPackingStart = bulkPackingStart;
	}

	public int getBulkPackingStatus() {
		return bulkPackingStatus;
	}

	public void setBulkPackingStatus(int bulkPackingStatus) {
		this.bulkPackingStatus = bulkPackingStatus;
	}

	public int getTaxStatus() {
		return taxStatus;
	}

	public void setTaxStatus(int taxStatus) {
		this.taxStatus = taxStatus;
	}

	public LocalDateTime getTruckLoadEndTimestamp() {
		return truckLoadEndTimestamp;
	}

	public void setTruckLoadEndTimestamp(LocalDateTime truckLoadEndTimestamp) {
		this.truckLoadEndTimestamp = truckLoadEndTimestamp;
	}

	public LocalDateTime getTruckLoadStartTimestamp() {
		return truckLoadStartTimestamp;
	}

	public void setTruckLoadStartTimestamp(LocalDateTime truckLoadStartTimestamp) {
		this.truckLoadStartTimestamp = truckLoadStartTimestamp;
	}

	public int getTruckLoadStatus() {
		return truckLoadStatus;
	}

	public void setTruckLoadStatus(int truckLoadStatus) {
		this.truckLoadStatus = truckLoadStatus;
	}

	public long getTruckLoadedSystemUserID() {
		return truckLoadedSystemUserID;
	}

	public void setTruckLoadedSystemUserID(long truckLoadedSystemUserID) {
		this.truckLoadedSystemUserID = truckLoadedSystemUserID;
	}

	public long getVertexPostingBatchId() {
		return vertexPostingBatchId;
	}

	public void setVertexPostingBatchId(long vertexPostingBatchId) {
		this.vertexPostingBatchId = vertexPostingBatchId;
	}

	public long getVertexQuoteBatchId() {
		return vertexQuoteBatchId;
	}

	public void setVertexQuoteBatchId(long vertexQuoteBatchId) {
		this.vertexQuoteBatchId = vertexQuoteBatchId;
	}

	public boolean isAccountsReceivableReview() {
		return accountsReceivableReview;
	}

	public void setAccountsReceivableReview(boolean accountsReceivableReview) {
		this.accountsReceivableReview = accountsReceivableReview;
	}

	public boolean isInvoiceAdjustmentReview() {
		return invoiceAdjustmentReview;
	}

	public void setInvoiceAdjustmentReview(boolean invoiceAdjustmentReview) {
		this.invoiceAdjustmentReview = invoiceAdjustmentReview;
	}

	public boolean isNextRoutePreview() {
		return nextRoutePreview;
	}

	public void setNextRoutePreview(boolean nextRoutePreview) {
		this.nextRoutePreview = nextRoutePreview;
	}

	public boolean isSoilCountReview() {
		return soilCountReview;
	}

	public void setSoilCountReview(boolean soilCountReview) {
		this.soilCountReview = soilCountReview;
	}

	/**
	 * Declared after the others but treated the same way: an int stored and returned unchanged,
	 * and 0 if it was never set.
	 */
	private int batchControlForDistributionStatus;

	public int getBatchControlForDistributionStatus() {
		return batchControlForDistributionStatus;
	}

	public void setBatchControlForDistributionStatus(int batchControlForDistributionStatus) {
		this.batchControlForDistributionStatus = batchControlForDistributionStatus;
	}
}
