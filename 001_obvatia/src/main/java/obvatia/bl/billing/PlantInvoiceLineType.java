/*
 * Persistent assignment of an invoice line type to a plant, with a sequence number; the id
 * constructor sets only the identifier.
 */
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
	/**
	 * Primitive, so it reads 0 until set.
	 */
	private int sequenceNumber;
	/**
	 * Written with its full package name because the plant package is not imported.
	 */
	private obvatia.bl.plant.Plant plant;

	public obvatia.bl.plant.Plant getPlant() {
		return plant;
	}

	public void setPlant(obvatia.bl.plant.Plant plant) {
		this.plant = plant;
	}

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
