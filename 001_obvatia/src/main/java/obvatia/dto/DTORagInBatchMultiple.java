/*
 * Serializable record of one item in a batch rag, gathering what was resolved for it: the
 * adjustment reason code and rag reason, the unique or non-unique item, the customer, the current
 * product, size and wearer employment, state flags and a message to show. It is built empty and
 * filled by setters, or filled at once by the fourteen-argument constructor. No method checks the
 * fields against each other, so keeping them consistent is up to the caller.
 */
package obvatia.dto;

import obvatia.bl.customer.Customer;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.scan.NonUniqueItem;
import obvatia.bl.scan.RagReason;
import obvatia.bl.scan.UniqueItem;

import java.io.Serializable;

/**
 * One item of a batch rag, kept until the whole batch is checked: what to rag, for whom and why.
 */
public class DTORagInBatchMultiple implements Serializable {

	/**
	 * Serializing an instance also writes each non-null referenced business object, so each of
	 * those types must be serializable for it to succeed.
	 */
	private static final long serialVersionUID = 1L;

	private ReasonCode adjustmentReason;
	private RagReason ragReason;
	/**
	 * The class neither requires one of the two item fields to be set nor forbids both; callers
	 * decide which applies.
	 */
	private UniqueItem uniqueItem;
	private NonUniqueItem nonUniqueItem;
	private Customer customer;
	/**
	 * Carried for later processing; set only by the constructor or its setter and never read
	 * inside this class.
	 */
	private boolean createWearerGarmBudgetTrans;
	private Product crtProduct;
	private SizeDefinition crtSizeDefinition;
	private WearerEmployment crtWEmp;
	/**
	 * These four booleans are independent; nothing here stops more than one from being true at the
	 * same time.
	 */
	private boolean assigned;
	private boolean returned;
	private boolean notDelivered;
	private boolean invalidStay;
	/**
	 * Null unless given; the text is stored exactly as passed.
	 */
	private String messageToDisplay;

	public DTORagInBatchMultiple() {
	}

	/**
	 * Assigns each argument to the field of the same name in parameter order; the object
	 * references are stored as given, not copied.
	 */
	public DTORagInBatchMultiple(ReasonCode adjustmentReason, RagReason ragReason, UniqueItem uniqueItem, NonUniqueItem nonUniqueItem, Customer customer, boolean createWearerGarmBudgetTrans, Product crtProduct, SizeDefinition crtSizeDefinition, WearerEmployment crtWEmp, boolean assigned, boolean returned, boolean notDelivered, boolean invalidStay, String messageToDisplay) {
		this.adjustmentReason = adjustmentReason;
		this.ragReason = ragReason;
		this.uniqueItem = uniqueItem;
		this.nonUniqueItem = nonUniqueItem;
		this.customer = customer;
		this.createWearerGarmBudgetTrans = createWearerGarmBudgetTrans;
		this.crtProduct = crtProduct;
		this.crtSizeDefinition = crtSizeDefinition;
		this.crtWEmp = crtWEmp;
		this.assigned = assigned;
		this.returned = returned;
		this.notDelivered = notDelivered;
		this.invalidStay = invalidStay;
		this.messageToDisplay = messageToDisplay;
	}

	public ReasonCode getAdjustmentReason() {
		return adjustmentReason;
	}

	public void setAdjustmentReason(ReasonCode adjustmentReason) {
		this.adjustmentReason = adjustmentReason;
	}

	public RagReason getRagReason() {
		return ragReason;
	}

	public void setRagReason(RagReason ragReason) {
		this.ragReason = ragReason;
	}

	public UniqueItem getUniqueItem() {
		return uniqueItem;
	}

	public void setUniqueItem(UniqueItem uniqueItem) {
		this.uniqueItem = uniqueItem;
	}

	public NonUniqueItem getNonUniqueItem() {
		return nonUniqueItem;
	}

	public void setNonUniqueItem(NonUniqueItem nonUniqueItem) {
		this.nonUniqueItem = nonUniqueItem;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public boolean isCreateWearerGarmBudgetTrans() {
		return createWearerGarmBudgetTrans;
	}

	public void setCreateWearerGarmBudgetTrans(boolean createWearerGarmBudgetTrans) {
		this.createWearerGarmBudgetTrans = createWearerGarmBudgetTrans;
	}

	public Product getCrtProduct() {
		return crtProduct;
	}

	public void setCrtProduct(Product crtProduct) {
		this.crtProduct = crtProduct;
	}

	public SizeDefinition getCrtSizeDefinition() {
		return crtSizeDefinition;
	}

	public void setCrtSizeDefinition(SizeDefinition crtSizeDefinition) {
		this.crtSizeDefinition = crtSizeDefinition;
	}

	public WearerEmployment getCrtWEmp() {
		return crtWEmp;
	}

	public void setCrtWEmp(WearerEmployment crtWEmp) {
		this.crtWEmp = crtWEmp;
	}

	public boolean isAssigned() {
		return assigned;
	}

	public void setAssigned(boolean assigned) {
		this.assigned = assigned;
	}

	public boolean isReturned() {
		return returned;
	}

	public void setReturned(boolean returned) {
		this.returned = returned;
	}

	public boolean isNotDelivered() {
		return notDelivered;
	}

	public void setNotDelivered(boolean notDelivered) {
		this.notDelivered = notDelivered;
	}

	public boolean isInvalidStay() {
		return invalidStay;
	}

	public void setInvalidStay(boolean invalidStay) {
		this.invalidStay = invalidStay;
	}

	public String getMessageToDisplay() {
		return messageToDisplay;
	}

	public void setMessageToDisplay(String messageToDisplay) {
		this.messageToDisplay = messageToDisplay;
	}
}
