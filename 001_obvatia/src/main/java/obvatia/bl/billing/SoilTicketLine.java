/*
 * A SoilLine that belongs to one SoilTicket. It adds a loss count, an inventory figure, an
 * automatic soil quantity and an invoice line number, each stored as given.
 */
package obvatia.bl.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.FinishingMethod;

/**
 * Business object SoilTicketLine.
 */
public class SoilTicketLine extends SoilLine {

	public SoilTicketLine() {
	}

	public SoilTicketLine(long id) {
		setID(id);
	}

	private int countLoss;
	private int inventory;
	/**
	 * Back reference to the owning ticket. Setting it does not add this line to the ticket's list
	 * of lines, so both sides have to be set.
	 */
	private SoilTicket soilTicket;
	private int autoSoilQuantity;

	public int getCountLoss() {
		return countLoss;
	}

	public void setCountLoss(int countLoss) {
		this.countLoss = countLoss;
	}

	public int getInventory() {
		return inventory;
	}

	public void setInventory(int inventory) {
		this.inventory = inventory;
	}

	public SoilTicket getSoilTicket() {
		return soilTicket;
	}

	public void setSoilTicket(SoilTicket soilTicket) {
		this.soilTicket = soilTicket;
	}

	public int getAutoSoilQuantity() {
		return autoSoilQuantity;
	}

	public void setAutoSoilQuantity(int autoSoilQuantity) {
		this.autoSoilQuantity = autoSoilQuantity;
	}

	/**
	 * Defaults to 0 until set.
	 */
	private int invoiceLineNumber;

	public int getInvoiceLineNumber() {
		return invoiceLineNumber;
	}

	public void setInvoiceLineNumber(int invoiceLineNumber) {
		this.invoiceLineNumber = invoiceLineNumber;
	}
}
