/*
 * Holds the state of one non-unique item as a serializable bean. It covers the item's flag, issue
 * and rent dates, reason and loss charge, its wearer inventory reference, and the work order lines
 * and substitutes tied to it. Setters store values as given and nothing links the fields, so
 * related fields must be kept in step by the code that fills them.
 */
package obvatia.bl.scan;

import java.sql.Date;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.garment.Flag;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

/**
 * Business object: non unique item.
 */
public class NonUniqueItem extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * flag and flagStartDate are set separately; clearing the flag does not clear its start date.
	 */
	private Flag flag;
	private Date flagStartDate;
	private Date issueDate;
	/**
	 * The loss charge invoice line and chargedForLoss are stored independently. The boolean can be
	 * true with no line, or false with one.
	 */
	private InvoiceLineProduct lossChargeInvoiceLine;
	private ReasonCode reasonCode;
	/**
	 * A plain int, 0 until set; nothing here keeps it unique.
	 */
	private int sequenceNumber;
	/**
	 * Two distinct work order lines, substitute and replacement, each null until set.
	 */
	private WorkOrderLine substituteWorkOrderLine;
	private WearerInventory wearerInventory;
	private boolean chargedForLoss;
	private boolean freeItem;
	private WorkOrderLine replacementWorkOrderLine;
	private Date startRentDate;
	/**
	 * The substitute product and size definition are held apart from each other and from the
	 * substitute work order line; setting one leaves the others as they were.
	 */
	private Product substituteProduct;
	private SizeDefinition substituteSizeDefinition;

	public NonUniqueItem() {
	}

	/**
	 * Passes the id to PersistentObject; the other fields keep their defaults.
	 */
	public NonUniqueItem(long id) {
		super(id);
	}

	public Flag getFlag() {
		return flag;
	}

	public void setFlag(Flag flag) {
		this.flag = flag;
	}

	public Date getFlagStartDate() {
		return flagStartDate;
	}

	public void setFlagStartDate(Date flagStartDate) {
		this.flagStartDate = flagStartDate;
	}

	public Date getIssueDate() {
		return issueDate;
	}

	public void setIssueDate(Date issueDate) {
		this.issueDate = issueDate;
	}

	public InvoiceLineProduct getLossChargeInvoiceLine() {
		return lossChargeInvoiceLine;
	}

	public void setLossChargeInvoiceLine(InvoiceLineProduct lossChargeInvoiceLine) {
		this.lossChargeInvoiceLine = lossChargeInvoiceLine;
	}

	public ReasonCode getReasonCode() {
		return reasonCode;
	}

	public void setReasonCode(ReasonCode reasonCode) {
		this.reasonCode = reasonCode;
	}

	public int getSequenceNumber() {
		return sequenceNumber;
	}

	public void setSequenceNumber(int sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}

	public WorkOrderLine getSubstituteWorkOrderLine() {
		return substituteWorkOrderLine;
	}

	public void setSubstituteWorkOrderLine(WorkOrderLine substituteWorkOrderLine) {
		this.substituteWorkOrderLine = substituteWorkOrderLine;
	}

	public WearerInventory getWearerInventory() {
		return wearerInventory;
	}

	public void setWearerInventory(WearerInventory wearerInventory) {
		this.wearerInventory = wearerInventory;
	}

	public boolean isChargedForLoss() {
		return chargedForLoss;
	}

	public void setChargedForLoss(boolean chargedForLoss) {
		this.chargedForLoss = chargedForLoss;
	}

	public boolean isFreeItem() {
		return freeItem;
	}

	public void setFreeItem(boolean freeItem) {
		this.freeItem = freeItem;
	}

	public WorkOrderLine getReplacementWorkOrderLine() {
		return replacementWorkOrderLine;
	}

	public void setReplacementWorkOrderLine(WorkOrderLine replacementWorkOrderLine) {
		this.replacementWorkOrderLine = replacementWorkOrderLine;
	}

	public Date getStartRentDate() {
		return startRentDate;
	}

	public void setStartRentDate(Date startRentDate) {
		this.startRentDate = startRentDate;
	}

	public Product getSubstituteProduct() {
		return substituteProduct;
	}

	public void setSubstituteProduct(Product substituteProduct) {
		this.substituteProduct = substituteProduct;
	}

	public SizeDefinition getSubstituteSizeDefinition() {
		return substituteSizeDefinition;
	}

	public void setSubstituteSizeDefinition(SizeDefinition substituteSizeDefinition) {
		this.substituteSizeDefinition = substituteSizeDefinition;
	}

}
