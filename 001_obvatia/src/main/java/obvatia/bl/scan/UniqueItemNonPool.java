/*
 * Extends UniqueItem with the data of an item issued to one wearer: current and original wearer
 * employment and inventory, a replacement work order line, washes this issue, a sequence number, a
 * moved date, loss-charge and free-extra flags and a list of modifications. Setting the wearer
 * employment also sets the item's customer from that wearer when it is known. Three factory
 * methods build related records from the item's current state: a garment dispenser transaction for
 * an issue, a residual-value line for a lost customer, and an issue history that adds the wearer
 * details to the base one. Each factory reads the fields as they are at call time, so the wearer
 * employment and customer must be set before they are called.
 */
package obvatia.bl.scan;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.ResidualValueLostCustomer;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.GDTransaction;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.session.UserSession;
import obvatia.exceptions.ServerArchipelException;

/**
 * Business object: unique item non pool.
 */
public class UniqueItemNonPool extends UniqueItem {

	private static final long serialVersionUID = 1L;

	private int washesThisIssue;
	private boolean chargedForLoss;
	private WorkOrderLine replacementWorkOrderLine;
	private WearerEmployment wearerEmployment;
	private WearerInventory wearerInventory;
	private boolean freeExtraGarment;
	/**
	 * A raw ArrayList, so its element type is not checked; it starts empty, the getter returns the
	 * live list and the setter replaces it.
	 */
	private ArrayList allUniqueItemModifications = new ArrayList<>();
	private int garmentSequenceNumber;
	private Date movedDate;
	/**
	 * The original wearer employment and inventory are separate fields; setting the current ones
	 * never copies into or changes them.
	 */
	private WearerEmployment originalWearerEmployment;
	private WearerInventory originalWearerInventory;

	/** A new item, not stored yet: its id is -1 (the issue creates the item for that id). */
	public UniqueItemNonPool() {
		super(-1);
	}

	public UniqueItemNonPool(long id) {
		super(id);
	}

	public WorkOrderLine getReplacementWorkOrderLine() {
		return replacementWorkOrderLine;
	}

	public void setReplacementWorkOrderLine(WorkOrderLine replacementWorkOrderLine) {
		this.replacementWorkOrderLine = replacementWorkOrderLine;
	}

	public WearerEmployment getWearerEmployment() {
		return wearerEmployment;
	}

	/** The item belongs to the customer of the wearer it is given to (when that wearer's customer is known). */
	public void setWearerEmployment(WearerEmployment wearerEmployment) {
		this.wearerEmployment = wearerEmployment;
		// The customer is replaced only when the employment, its wearer and that wearer's customer
		// are all non-null; passing null or a wearer without a customer leaves the customer from
		// before unchanged.
		if (wearerEmployment != null && wearerEmployment.getWearer() != null && wearerEmployment.getWearer().getCustomer() != null) {
			setCustomer(wearerEmployment.getWearer().getCustomer());
		}
	}

	public WearerInventory getWearerInventory() {
		return wearerInventory;
	}

	public void setWearerInventory(WearerInventory wearerInventory) {
		this.wearerInventory = wearerInventory;
	}

	public boolean isFreeExtraGarment() {
		return freeExtraGarment;
	}

	public void setFreeExtraGarment(boolean freeExtraGarment) {
		this.freeExtraGarment = freeExtraGarment;
	}

	public ArrayList getAllUniqueItemModifications() {
		return allUniqueItemModifications;
	}

	public void setAllUniqueItemModifications(ArrayList allUniqueItemModifications) {
		this.allUniqueItemModifications = allUniqueItemModifications;
	}

	public int getGarmentSequenceNumber() {
		return garmentSequenceNumber;
	}

	public void setGarmentSequenceNumber(int garmentSequenceNumber) {
		this.garmentSequenceNumber = garmentSequenceNumber;
	}

	public Date getMovedDate() {
		return movedDate;
	}

	public void setMovedDate(Date movedDate) {
		this.movedDate = movedDate;
	}

	public WearerEmployment getOriginalWearerEmployment() {
		return originalWearerEmployment;
	}

	public void setOriginalWearerEmployment(WearerEmployment originalWearerEmployment) {
		this.originalWearerEmployment = originalWearerEmployment;
	}

	public WearerInventory getOriginalWearerInventory() {
		return originalWearerInventory;
	}

	public void setOriginalWearerInventory(WearerInventory originalWearerInventory) {
		this.originalWearerInventory = originalWearerInventory;
	}

	public GDTransaction makeGDTransactionForIssue(long statusID) throws ServerArchipelException {
		// The garment dispenser is told of the issue: item, product, size and the wearer's dates.
		GDTransaction gd = new GDTransaction();
		// The creation timestamp and the product transaction date below come from two separate
		// clock reads, so they can differ by a few milliseconds.
		gd.setCreationDate(new Timestamp(System.currentTimeMillis()));
		// The Status carries only the given id; nothing here checks that such a status exists.
		gd.setStatus(new Status(statusID));
		gd.setPrimaryID(getPrimaryID());
		gd.setBusinessUnit(getBusinessUnit());
		gd.setCustomer(getCustomer());
		// Product and size codes are left unset on the transaction when the item has no product or
		// size definition.
		if (getProduct() != null) {
			gd.setProductCode(getProduct().getCode());
		}
		if (getSizeDefinition() != null) {
			gd.setSizeCode(getSizeDefinition().getCode());
		}
		gd.setProductTransactionDate(new Date(System.currentTimeMillis()));
		return gd;
	}

	public ResidualValueLostCustomer makeResidualValueLostCustomer() throws ServerArchipelException {
		// What the lost customer owes for this item: its residual value at the current percentage.
		ResidualValueLostCustomer rv = new ResidualValueLostCustomer();
		rv.setCustomer(getCustomer());
		// The price is the full replacement price; the percentage goes in its own field and is not
		// applied to the price here.
		rv.setPrice(getReplacementPrice());
		rv.setResidualValuePercentage(getResidualValue());
		// The record points back to this item object itself, not to a copy.
		rv.setUniqueItem(this);
		return rv;
	}

	public IssueHistory makeIssueHistory(UserSession userSession, Date issueDate, Customer customer, long requestedGradeID, boolean freeOfCharge) {
		// As for any item, plus the wearer it is issued to; a free item carries no amount.
		IssueHistory ih = makeIssueHistory(userSession, issueDate, requestedGradeID, getRelatedCustomer() == null);
		// Set after the base call, so the customer given here replaces any customer the base call
		// put on the history.
		ih.setCustomer(customer);
		ih.setWearerEmployment(wearerEmployment);
		if (wearerEmployment != null) {
			ih.setDistributionPoint(wearerEmployment.getDistributionPoint());
		}
		if (freeOfCharge) {
			// When freeOfCharge is true, any amount the base call set is overwritten with 0.
			ih.setAmount(0);
		}
		return ih;
	}

	public int getWashesThisIssue() {
		return washesThisIssue;
	}

	public void setWashesThisIssue(int washesThisIssue) {
		this.washesThisIssue = washesThisIssue;
	}

	public boolean isChargedForLoss() {
		return chargedForLoss;
	}

	public void setChargedForLoss(boolean chargedForLoss) {
		this.chargedForLoss = chargedForLoss;
	}

}
