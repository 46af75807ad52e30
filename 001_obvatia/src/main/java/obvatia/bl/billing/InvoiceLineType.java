/*
 * Describable persistent record for a kind of invoice line, holding its tax and turnover groups,
 * numeric type codes, flags for special-charge definition, minimum-amount calculation and PO
 * checks, and the sub-kinds and special charges attached to it. InvoiceManualMaintenance matches
 * special charges to lines by this record's ID and numbers new lines by its type value.
 */
package obvatia.bl.billing;

import obvatia.bl.PersistentObjectDesc;
import java.util.ArrayList;

/**
 * Business object InvoiceLineType.
 */
public class InvoiceLineType extends PersistentObjectDesc {

	private static final long serialVersionUID = 1L;

	public InvoiceLineType() {
	}

	public InvoiceLineType(long id) {
		setID(id);
	}

	private TaxGroup taxGroup;
	private int taxType;
	private TurnoverGroup turnoverGroup;
	/**
	 * Numeric kind of the line type; InvoiceManualMaintenance passes it, with the header ID, to
	 * getMaxLineNumber when it numbers a new line.
	 */
	private int type;
	private boolean defineSpecialCharge;
	private boolean includeInMinimumCalc;
	/**
	 * Sub-kinds under this type, null until set; the getter returns the stored list itself, not a
	 * copy, so changes made through it change this object.
	 */
	private ArrayList<InvoiceLineSubType> subType;

	public TaxGroup getTaxGroup() {
		return taxGroup;
	}

	public void setTaxGroup(TaxGroup taxGroup) {
		this.taxGroup = taxGroup;
	}

	public int getTaxType() {
		return taxType;
	}

	public void setTaxType(int taxType) {
		this.taxType = taxType;
	}

	public TurnoverGroup getTurnoverGroup() {
		return turnoverGroup;
	}

	public void setTurnoverGroup(TurnoverGroup turnoverGroup) {
		this.turnoverGroup = turnoverGroup;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public boolean isDefineSpecialCharge() {
		return defineSpecialCharge;
	}

	public void setDefineSpecialCharge(boolean defineSpecialCharge) {
		this.defineSpecialCharge = defineSpecialCharge;
	}

	public boolean isIncludeInMinimumCalc() {
		return includeInMinimumCalc;
	}

	public void setIncludeInMinimumCalc(boolean includeInMinimumCalc) {
		this.includeInMinimumCalc = includeInMinimumCalc;
	}

	public ArrayList<InvoiceLineSubType> getSubType() {
		return subType;
	}

	public void setSubType(ArrayList<InvoiceLineSubType> subType) {
		this.subType = subType;
	}

	private String factoryDescription;

	public String getFactoryDescription() {
		return factoryDescription;
	}

	public void setFactoryDescription(String factoryDescription) {
		this.factoryDescription = factoryDescription;
	}

	private boolean includePOCheck;

	public boolean isIncludePOCheck() {
		return includePOCheck;
	}

	public void setIncludePOCheck(boolean includePOCheck) {
		this.includePOCheck = includePOCheck;
	}

	/**
	 * Raw list with no fixed element type, so callers cast what they read from it.
	 */
	private ArrayList specialCharges;

	public ArrayList getSpecialCharges() {
		return specialCharges;
	}

	public void setSpecialCharges(ArrayList specialCharges) {
		this.specialCharges = specialCharges;
	}

	/** Sets one description, used for every language. */
	public void setDescription(String description) {
		setAllDescriptions((obvatia.bl.customer.Language) null, description);
	}
}
