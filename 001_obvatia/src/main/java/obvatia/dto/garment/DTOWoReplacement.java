/*
 * Gathers the settings for a work order replacement. These are the customer and its reference, the
 * business unit, the ordered, requested and expected dates, the priority, the reason codes, the
 * stockroom and special grade, the selected replacement renewals, a unique item and a set of
 * yes/no options. Callers either build it empty and set each field, or use the four-argument
 * constructor and set the rest. Fields left unset keep Java defaults: 0, false or null. Nothing
 * here checks that the dates are in order or that the ids refer to existing records.
 */
package obvatia.dto.garment;

import obvatia.bl.scan.UniqueItem;
import java.sql.Date;
import java.util.List;
import java.sql.Timestamp;
import java.util.ArrayList;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.ReplacementRenewal;
import obvatia.bl.plant.BusinessUnit;
import java.io.Serializable;

/**
 * Transfer bean.
 */
public class DTOWoReplacement implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * An int rather than a boolean; this class gives no meaning to its values.
	 */
	private int activateFlag;
	/**
	 * Holds the business unit object itself. Serializing this bean also serializes this object and
	 * the other object fields (the reason codes, the renewal list and the unique item), so each
	 * must be Serializable whenever it is not null.
	 */
	private BusinessUnit businessUnit;
	private long customerID;
	/**
	 * The customer reference, the dlg code and the remark are kept exactly as set, with no
	 * trimming or length check.
	 */
	private String customerReference;
	private int deliverFrom;
	private String dlgCode;
	/**
	 * Of the three dates, ordered and requested can come from the constructor, while expected can
	 * only come from its setter.
	 */
	private Date expectedDate;
	private Date orderedDate;
	/**
	 * The priority, special grade, stockroom and work order reference number ids start at 0 when
	 * not set. An unset id therefore cannot be told apart from an id of 0.
	 */
	private long priorityID;
	/**
	 * Two reason codes are kept apart. The four-argument constructor fills only reasonCode, so
	 * this free-of-charge one stays null unless its setter runs.
	 */
	private ReasonCode reasonCodeFreeOfCharge;
	private ReasonCode reasonCode;
	private String remark;
	private Date requestedDate;
	/**
	 * Starts null, not empty. The setter keeps the caller's list, so later changes to that list
	 * show up here.
	 */
	private List<ReplacementRenewal> selections;
	private long specialGradeID;
	private long stockroomID;
	private long workOrderReferenceNumberID;
	/**
	 * The boolean options all start false, so a bean built by either constructor has none of them
	 * switched on.
	 */
	private boolean allowPhasedDelivery;
	private boolean customerOwned;
	private boolean customerRelated;
	private boolean expressOrder;
	private boolean fromOutscanSortBatch;
	private boolean ragAfterReplacement;
	private boolean test;
	private boolean waitingForApproval;

	/**
	 * Leaves every field at its default; the caller sets whatever it needs afterwards.
	 */
	public DTOWoReplacement() {
	}

	/** A replacement order under the customer's reference, ordered and requested on the dates, for the reason. */
	public DTOWoReplacement(String customerReference, Date orderedDate, Date requestedDate, ReasonCode reasonCode) {
		// Only these four fields are set. The expected date, business unit, ids, counters,
		// selections, unique item and all flags keep their defaults.
		this.customerReference = customerReference;
		this.orderedDate = orderedDate;
		this.requestedDate = requestedDate;
		this.reasonCode = reasonCode;
	}

	public int getActivateFlag() {
		return activateFlag;
	}

	public void setActivateFlag(int activateFlag) {
		this.activateFlag = activateFlag;
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}

	public long getCustomerID() {
		return customerID;
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}

	public String getCustomerReference() {
		return customerReference;
	}

	public void setCustomerReference(String customerReference) {
		this.customerReference = customerReference;
	}

	public int getDeliverFrom() {
		return deliverFrom;
	}

	public void setDeliverFrom(int deliverFrom) {
		this.deliverFrom = deliverFrom;
	}

	public String getDlgCode() {
		return dlgCode;
	}

	public void setDlgCode(String dlgCode) {
		this.dlgCode = dlgCode;
	}

	public Date getExpectedDate() {
		return expectedDate;
	}

	public void setExpectedDate(Date expectedDate) {
		this.expectedDate = expectedDate;
	}

	public Date getOrderedDate() {
		return orderedDate;
	}

	public void setOrderedDate(Date orderedDate) {
		this.orderedDate = orderedDate;
	}

	public long getPriorityID() {
		return priorityID;
	}

	public void setPriorityID(long priorityID) {
		this.priorityID = priorityID;
	}

	public ReasonCode getReasonCodeFreeOfCharge() {
		return reasonCodeFreeOfCharge;
	}

	public void setReasonCodeFreeOfCharge(ReasonCode reasonCodeFreeOfCharge) {
		this.reasonCodeFreeOfCharge = reasonCodeFreeOfCharge;
	}

	public ReasonCode getReasonCode() {
		return reasonCode;
	}

	public void setReasonCode(ReasonCode reasonCode) {
		this.reasonCode = reasonCode;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public Date getRequestedDate() {
		return requestedDate;
	}

	public void setRequestedDate(Date requestedDate) {
		this.requestedDate = requestedDate;
	}

	public List<ReplacementRenewal> getSelections() {
		return selections;
	}

	public void setSelections(List<ReplacementRenewal> selections) {
		this.selections = selections;
	}

	public long getSpecialGradeID() {
		return specialGradeID;
	}

	public void setSpecialGradeID(long specialGradeID) {
		this.specialGradeID = specialGradeID;
	}

	public long getStockroomID() {
		return stockroomID;
	}

	public void setStockroomID(long stockroomID) {
		this.stockroomID = stockroomID;
	}

	public long getWorkOrderReferenceNumberID() {
		return workOrderReferenceNumberID;
	}

	public void setWorkOrderReferenceNumberID(long workOrderReferenceNumberID) {
		this.workOrderReferenceNumberID = workOrderReferenceNumberID;
	}

	public boolean isAllowPhasedDelivery() {
		return allowPhasedDelivery;
	}

	public void setAllowPhasedDelivery(boolean allowPhasedDelivery) {
		this.allowPhasedDelivery = allowPhasedDelivery;
	}

	public boolean isCustomerOwned() {
		return customerOwned;
	}

	public void setCustomerOwned(boolean customerOwned) {
		this.customerOwned = customerOwned;
	}

	public boolean isCustomerRelated() {
		return customerRelated;
	}

	public void setCustomerRelated(boolean customerRelated) {
		this.customerRelated = customerRelated;
	}

	public boolean isExpressOrder() {
		return expressOrder;
	}

	public void setExpressOrder(boolean expressOrder) {
		this.expressOrder = expressOrder;
	}

	public boolean isFromOutscanSortBatch() {
		return fromOutscanSortBatch;
	}

	public void setFromOutscanSortBatch(boolean fromOutscanSortBatch) {
		this.fromOutscanSortBatch = fromOutscanSortBatch;
	}

	public boolean isRagAfterReplacement() {
		return ragAfterReplacement;
	}

	public void setRagAfterReplacement(boolean ragAfterReplacement) {
		this.ragAfterReplacement = ragAfterReplacement;
	}

	public boolean isTest() {
		return test;
	}

	public void setTest(boolean test) {
		this.test = test;
	}

	/**
	 * Named getWaitingForApproval, not isWaitingForApproval like the other flags, so callers must
	 * use this name.
	 */
	public boolean getWaitingForApproval() {
		return waitingForApproval;
	}

	public void setWaitingForApproval(boolean waitingForApproval) {
		this.waitingForApproval = waitingForApproval;
	}

	/**
	 * Declared after the accessors. Like the other object fields, it starts null and changes only
	 * through setUi.
	 */
	private UniqueItem ui;

	public UniqueItem getUi() {
		return ui;
	}

	public void setUi(UniqueItem ui) {
		this.ui = ui;
	}

}
