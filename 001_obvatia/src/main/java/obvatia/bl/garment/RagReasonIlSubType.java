/*
 * Persistent business object holding one long invoiceLineSubtypeID, kept as a bare ID that starts
 * at 0 until set.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

/**
 * RagReasonIlSubType business object.
 */
public class RagReasonIlSubType extends PersistentObject {

	private static final long serialVersionUID = 1L;

	public RagReasonIlSubType() {
	}

	public RagReasonIlSubType(long id) {
		super(id);
	}

	private long invoiceLineSubtypeID;

	public long getInvoiceLineSubtypeID() {
		return invoiceLineSubtypeID;
	}

	public void setInvoiceLineSubtypeID(long invoiceLineSubtypeID) {
		this.invoiceLineSubtypeID = invoiceLineSubtypeID;
	}

}
