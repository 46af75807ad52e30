/*
 * Stores the state of one ragged item as independent fields, each with its own getter and setter,
 * with identity handled by PersistentObject. It mixes direct references (Customer,
 * WearerEmployment, BusinessUnit, FinishingMethod) with link types (ProductLink,
 * SizeDefinitionLink, DistributionPointLink, WearerEmploymentLink). Current and last links are
 * kept side by side without being related. No accessor derives one value from another, so the day
 * counts, issue dates, prices and residual value are all exactly what was last set.
 */
package obvatia.bl.scan;

import java.sql.Date;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerEmploymentLink;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.ProductLink;
import obvatia.bl.product.SizeDefinitionLink;

/**
 * Business object: ragged item.
 */
public class RaggedItem extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Long counts set by the caller, not worked out from firstIssueDate and lastIssueDate; issue
	 * dates 30 days apart leave this field at 0 until it is set.
	 */
	private long daysInCirculation;
	private long daysInStock;
	/**
	 * Defaults to 0, with no uniqueness or ordering check.
	 */
	private int garmSequenceNumber;
	private String primaryID;
	private FinishingMethod finishingMethod;
	private Customer customer;
	/**
	 * Prices at first and last use are kept apart. Nothing here combines them with
	 * residualValuePercentage or writes residualValue from them.
	 */
	private double histReplacementPriceFirstUse;
	private double histReplacementPriceLastUse;
	/**
	 * These last links are held apart from distributionPointLink and wearerEmploymentLink below.
	 * Setting one leaves the other unchanged, so the two can refer to different objects.
	 */
	private DistributionPointLink lastDistributionPointLink;
	private WearerEmploymentLink lastWearerEmploymentLink;
	/**
	 * A primitive long like wearerInventoryCreditID, so it reads 0 when no ID was set.
	 */
	private long lossChargeInvoiceLineID;
	/**
	 * No range check; the class does not fix whether 25 or 0.25 means a quarter.
	 */
	private double residualValuePercentage;
	private BusinessUnit businessUnit;
	/**
	 * The three java.sql.Date fields are date-only and stay null until set.
	 */
	private Date endDateFullRent;
	private Date firstIssueDate;
	private Date lastIssueDate;
	private ProductLink productLink;
	private RagReason ragReason;
	private ReasonCode reasonCode;
	/**
	 * Separate from customer; the two may differ, or either may be null.
	 */
	private Customer relatedCustomer;
	private double residualValue;
	private SizeDefinitionLink sizeDefinitionLink;
	/**
	 * Held as a direct WearerEmployment and also through two WearerEmploymentLink fields; none of
	 * the three is kept in step with the others.
	 */
	private WearerEmployment wearerEmployment;
	private boolean customerOwned;
	private DistributionPointLink distributionPointLink;
	/**
	 * A boxed Long, so unlike the primitive IDs here it can be null, which keeps "no work order"
	 * apart from an ID of 0. Unboxing a null from getReplacementWorkOrderID into a long throws
	 * NullPointerException.
	 */
	private Long replacementWorkOrderID;
	/**
	 * An int, not a boolean; any integer is accepted and the class gives no meaning to its values.
	 */
	private int resValueCharged;
	private WearerEmploymentLink wearerEmploymentLink;
	private long wearerInventoryCreditID;

	/**
	 * Leaves references null and numbers at 0 until setters run.
	 */
	public RaggedItem() {
	}

	/**
	 * Hands the id to PersistentObject's constructor; the fields still start at their defaults.
	 */
	public RaggedItem(long id) {
		super(id);
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}

	public Date getEndDateFullRent() {
		return endDateFullRent;
	}

	public void setEndDateFullRent(Date endDateFullRent) {
		this.endDateFullRent = endDateFullRent;
	}

	public Date getFirstIssueDate() {
		return firstIssueDate;
	}

	public void setFirstIssueDate(Date firstIssueDate) {
		this.firstIssueDate = firstIssueDate;
	}

	public Date getLastIssueDate() {
		return lastIssueDate;
	}

	public void setLastIssueDate(Date lastIssueDate) {
		this.lastIssueDate = lastIssueDate;
	}

	public ProductLink getProductLink() {
		return productLink;
	}

	public void setProductLink(ProductLink productLink) {
		this.productLink = productLink;
	}

	public RagReason getRagReason() {
		return ragReason;
	}

	public void setRagReason(RagReason ragReason) {
		this.ragReason = ragReason;
	}

	public ReasonCode getReasonCode() {
		return reasonCode;
	}

	public void setReasonCode(ReasonCode reasonCode) {
		this.reasonCode = reasonCode;
	}

	public Customer getRelatedCustomer() {
		return relatedCustomer;
	}

	public void setRelatedCustomer(Customer relatedCustomer) {
		this.relatedCustomer = relatedCustomer;
	}

	public double getResidualValue() {
		return residualValue;
	}

	public void setResidualValue(double residualValue) {
		this.residualValue = residualValue;
	}

	public SizeDefinitionLink getSizeDefinitionLink() {
		return sizeDefinitionLink;
	}

	public void setSizeDefinitionLink(SizeDefinitionLink sizeDefinitionLink) {
		this.sizeDefinitionLink = sizeDefinitionLink;
	}

	public WearerEmployment getWearerEmployment() {
		return wearerEmployment;
	}

	public void setWearerEmployment(WearerEmployment wearerEmployment) {
		this.wearerEmployment = wearerEmployment;
	}

	public boolean isCustomerOwned() {
		return customerOwned;
	}

	public void setCustomerOwned(boolean customerOwned) {
		this.customerOwned = customerOwned;
	}

	public DistributionPointLink getDistributionPointLink() {
		return distributionPointLink;
	}

	public void setDistributionPointLink(DistributionPointLink distributionPointLink) {
		this.distributionPointLink = distributionPointLink;
	}

	public Long getReplacementWorkOrderID() {
		return replacementWorkOrderID;
	}

	/**
	 * Accepts null, which the primitive-typed setters in this class cannot.
	 */
	public void setReplacementWorkOrderID(Long replacementWorkOrderID) {
		this.replacementWorkOrderID = replacementWorkOrderID;
	}

	public int getResValueCharged() {
		return resValueCharged;
	}

	public void setResValueCharged(int resValueCharged) {
		this.resValueCharged = resValueCharged;
	}

	public WearerEmploymentLink getWearerEmploymentLink() {
		return wearerEmploymentLink;
	}

	public void setWearerEmploymentLink(WearerEmploymentLink wearerEmploymentLink) {
		this.wearerEmploymentLink = wearerEmploymentLink;
	}

	public long getWearerInventoryCreditID() {
		return wearerInventoryCreditID;
	}

	public void setWearerInventoryCreditID(long wearerInventoryCreditID) {
		this.wearerInventoryCreditID = wearerInventoryCreditID;
	}

	public long getDaysInCirculation() {
		return daysInCirculation;
	}

	public void setDaysInCirculation(long daysInCirculation) {
		// Negative counts are stored as given; nothing checks them against daysInStock or the
		// issue dates.
		this.daysInCirculation = daysInCirculation;
	}

	public long getDaysInStock() {
		return daysInStock;
	}

	public void setDaysInStock(long daysInStock) {
		this.daysInStock = daysInStock;
	}

	public int getGarmSequenceNumber() {
		return garmSequenceNumber;
	}

	public void setGarmSequenceNumber(int garmSequenceNumber) {
		this.garmSequenceNumber = garmSequenceNumber;
	}

	public double getHistReplacementPriceFirstUse() {
		return histReplacementPriceFirstUse;
	}

	public void setHistReplacementPriceFirstUse(double histReplacementPriceFirstUse) {
		this.histReplacementPriceFirstUse = histReplacementPriceFirstUse;
	}

	public double getHistReplacementPriceLastUse() {
		return histReplacementPriceLastUse;
	}

	public void setHistReplacementPriceLastUse(double histReplacementPriceLastUse) {
		this.histReplacementPriceLastUse = histReplacementPriceLastUse;
	}

	public DistributionPointLink getLastDistributionPointLink() {
		return lastDistributionPointLink;
	}

	public void setLastDistributionPointLink(DistributionPointLink lastDistributionPointLink) {
		this.lastDistributionPointLink = lastDistributionPointLink;
	}

	public WearerEmploymentLink getLastWearerEmploymentLink() {
		return lastWearerEmploymentLink;
	}

	public void setLastWearerEmploymentLink(WearerEmploymentLink lastWearerEmploymentLink) {
		this.lastWearerEmploymentLink = lastWearerEmploymentLink;
	}

	public long getLossChargeInvoiceLineID() {
		return lossChargeInvoiceLineID;
	}

	public void setLossChargeInvoiceLineID(long lossChargeInvoiceLineID) {
		this.lossChargeInvoiceLineID = lossChargeInvoiceLineID;
	}

	public double getResidualValuePercentage() {
		return residualValuePercentage;
	}

	public void setResidualValuePercentage(double residualValuePercentage) {
		this.residualValuePercentage = residualValuePercentage;
	}

	/** The ID code the item had when it was ragged. */
	public String getPrimaryID() {
		return primaryID;
	}

	public void setPrimaryID(String primaryID) {
		this.primaryID = primaryID;
	}

	public FinishingMethod getFinishingMethod() {
		return finishingMethod;
	}

	public void setFinishingMethod(FinishingMethod finishingMethod) {
		this.finishingMethod = finishingMethod;
	}

	/** The customer the item belonged to when it was ragged. */
	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}
}
