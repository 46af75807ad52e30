package obvatia.bl.billing;

import obvatia.bl.PersistentObject;

/**
 * Business object PlantInvoiceLineType.
 */
public class PlantInvoiceLineType extends PersistentObject {

	private static final long serialVersionUID = 1L;

	public PlantInvoiceLineType() {
	}

	public PlantInvoiceLineType(long id) {
		setID(id);
	}

	private InvoiceLineType invoiceLineType;
	private int sequenceNumber;

	public InvoiceLineType getInvoiceLineType() {
		return invoiceLineType;
	}

	public void setInvoiceLineType(InvoiceLineType invoiceLineType) {
		this.invoiceLineType = invoiceLineType;
	}

	public int getSequenceNumber() {
		return sequenceNumber;
	}

	public void setSequenceNumber(int sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}
}
