/*
 * Describes a reason attached to an invoice header, carrying a credit ReasonCode alongside the
 * descriptions inherited from PersistentObjectDesc.
 */
package obvatia.bl.billing;

import obvatia.bl.PersistentObjectDesc;
import obvatia.bl.garment.ReasonCode;

/**
 * Business object InvoiceHeaderReason.
 */
public class InvoiceHeaderReason extends PersistentObjectDesc {

	private static final long serialVersionUID = 1L;

	public InvoiceHeaderReason() {
	}

	public InvoiceHeaderReason(long id) {
		setID(id);
	}

	private ReasonCode creditReasonCode;

	public ReasonCode getCreditReasonCode() {
		return creditReasonCode;
	}

	public void setCreditReasonCode(ReasonCode creditReasonCode) {
		this.creditReasonCode = creditReasonCode;
	}

	/** Sets one description, used for every language. */
	public void setDescription(String description) {
		// Casting null to Language selects the setAllDescriptions overload that takes a Language.
		setAllDescriptions((obvatia.bl.customer.Language) null, description);
	}
}
