package obvatia.bl.scan;

import obvatia.bl.customer.Customer;

import java.sql.Date;
import java.util.ArrayList;
import obvatia.bl.customer.ResidualValueLostCustomer;
import obvatia.bl.garment.GDTransaction;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.exceptions.ServerArchipelException;


public class UniqueItemNonPool extends UniqueItem {

	private static final long serialVersionUID = 1L;

	// generated-members
	private int washesThisIssue;
	private boolean chargedForLoss;
	private WorkOrderLine replacementWorkOrderLine;
	private WearerEmployment wearerEmployment;
	private WearerInventory wearerInventory;
	private boolean freeExtraGarment;
	private ArrayList allUniqueItemModifications = new ArrayList<>();
	private int garmentSequenceNumber;
	private Date movedDate;
	private WearerEmployment originalWearerEmployment;
	private WearerInventory originalWearerInventory;

	public UniqueItemNonPool() {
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

	public void setWearerEmployment(WearerEmployment wearerEmployment) {
		this.wearerEmployment = wearerEmployment;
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

	public GDTransaction makeGDTransactionForIssue(long value) throws ServerArchipelException {
		// TODO
		return null;
	}

	public ResidualValueLostCustomer makeResidualValueLostCustomer() throws ServerArchipelException {
		// TODO
		return null;
	}

	public void updateSystemUserAndTimestampFromPOUpdateInfo(Object value) throws ServerArchipelException {
		// TODO
	}

	public IssueHistory makeIssueHistory(Object value, Object value2, Customer customer, long value3, boolean value4) throws ServerArchipelException {
		// TODO
		return null;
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
