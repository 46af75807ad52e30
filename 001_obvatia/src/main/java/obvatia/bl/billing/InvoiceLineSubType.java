/*
 * Describable persistent record for a sub-kind of invoice line: a code, a numeric subtype and the
 * tax and turnover groups it maps to. Its per-language description is inherited and is filled from
 * a single text through setDescription.
 */
package obvatia.bl.billing;

import obvatia.bl.PersistentObjectDesc;
import java.util.ArrayList;
import obvatia.bl.PersistentObjectDesc;
import obvatia.bl.customer.Language;

/**
 * Business object InvoiceLineSubType.
 */
public class InvoiceLineSubType extends PersistentObjectDesc {

	private static final long serialVersionUID = 1L;

	public InvoiceLineSubType() {
	}

	public InvoiceLineSubType(long id) {
		setID(id);
	}

	private String code;
	private long subtype;
	private TaxGroup taxGroup;
	private TurnoverGroup turnoverGroup;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public long getSubtype() {
		return subtype;
	}

	public void setSubtype(long subtype) {
		this.subtype = subtype;
	}

	public TaxGroup getTaxGroup() {
		return taxGroup;
	}

	public void setTaxGroup(TaxGroup taxGroup) {
		this.taxGroup = taxGroup;
	}

	public TurnoverGroup getTurnoverGroup() {
		return turnoverGroup;
	}

	public void setTurnoverGroup(TurnoverGroup turnoverGroup) {
		this.turnoverGroup = turnoverGroup;
	}

	/** Sets one description, used for every language. */
	public void setDescription(String description) {
		// The null argument is cast to Language, which selects the setAllDescriptions overload
		// taking a Language, so the one text is applied with no particular language.
		setAllDescriptions((obvatia.bl.customer.Language) null, description);
	}
}
