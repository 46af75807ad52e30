/*
 * Holds one special-charge line of a client delivery note as a plain persistent bean. It ties the
 * note, a cost center and a special charge together with a quantity and a price, and links the
 * invoice line the charge goes onto. Every member is a field with a getter and setter, and none of
 * them checks or derives a value, so callers must keep the fields consistent.
 */
package obvatia.bl.pwb;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.SpecialCharge;
import obvatia.bl.customer.CostCenter;

/**
 * Business object: client delivery note spec charge.
 */
public class ClientDeliveryNoteSpecCharge extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private ClientDeliveryNote clientDeliveryNote;
	private CostCenter costCenter;
	private int quantity;
	private SpecialCharge specialCharge;
	/**
	 * Only a stored flag: nothing in this class reads it to choose or change the price.
	 */
	private boolean priceFromCustomerSpecialChargePrice;
	private InvoiceLine invoiceLine;
	/**
	 * Kept exactly as given, with no rounding and no check against quantity here.
	 */
	private double price;

	public ClientDeliveryNoteSpecCharge() {
	}

	public ClientDeliveryNoteSpecCharge(long id) {
		super(id);
	}

	public ClientDeliveryNote getClientDeliveryNote() {
		return clientDeliveryNote;
	}

	public void setClientDeliveryNote(ClientDeliveryNote clientDeliveryNote) {
		this.clientDeliveryNote = clientDeliveryNote;
	}

	public CostCenter getCostCenter() {
		return costCenter;
	}

	public void setCostCenter(CostCenter costCenter) {
		this.costCenter = costCenter;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public SpecialCharge getSpecialCharge() {
		return specialCharge;
	}

	public void setSpecialCharge(SpecialCharge specialCharge) {
		this.specialCharge = specialCharge;
	}

	public boolean isPriceFromCustomerSpecialChargePrice() {
		return priceFromCustomerSpecialChargePrice;
	}

	public void setPriceFromCustomerSpecialChargePrice(boolean priceFromCustomerSpecialChargePrice) {
		this.priceFromCustomerSpecialChargePrice = priceFromCustomerSpecialChargePrice;
	}

	public InvoiceLine getInvoiceLine() {
		return invoiceLine;
	}

	public void setInvoiceLine(InvoiceLine invoiceLine) {
		this.invoiceLine = invoiceLine;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

}
