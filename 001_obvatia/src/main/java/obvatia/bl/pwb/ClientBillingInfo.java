/*
 * Holds a client's billing settings: an invoice category and three int settings for free labels,
 * payment type and where invoices are sent. Each is a plain field with a getter and a setter.
 */
package obvatia.bl.pwb;

import obvatia.bl.PersistentObject;

/**
 * Business object: client billing info.
 */
public class ClientBillingInfo extends PersistentObject {

	private static final long serialVersionUID = 1L;

	public ClientBillingInfo() {
	}

	public ClientBillingInfo(long id) {
		super(id);
	}

	private ClientInvoiceCategory invoiceCategory;
	private int labelsFreeOfCharge;
	/**
	 * paymentType and sendInvoiceTo are plain int codes; the class neither names nor checks their
	 * allowed values.
	 */
	private int paymentType;
	private int sendInvoiceTo;

	public ClientInvoiceCategory getInvoiceCategory() {
		return invoiceCategory;
	}

	public void setInvoiceCategory(ClientInvoiceCategory invoiceCategory) {
		this.invoiceCategory = invoiceCategory;
	}

	public int getLabelsFreeOfCharge() {
		return labelsFreeOfCharge;
	}

	public void setLabelsFreeOfCharge(int labelsFreeOfCharge) {
		this.labelsFreeOfCharge = labelsFreeOfCharge;
	}

	public int getPaymentType() {
		return paymentType;
	}

	public void setPaymentType(int paymentType) {
		this.paymentType = paymentType;
	}

	public int getSendInvoiceTo() {
		return sendInvoiceTo;
	}

	public void setSendInvoiceTo(int sendInvoiceTo) {
		this.sendInvoiceTo = sendInvoiceTo;
	}

}
