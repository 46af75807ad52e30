/*
 * A describable charge definition. It holds a code, a frequency, invoice line types, a tax group,
 * an old and a new amount and percentage, invoice-amount bounds, and minimum and maximum amounts
 * with flags beside them. The start date decides which pair is in force: getActiveAmount and
 * getActivePercentage both call isNewActive, which selects the new values from the start date on
 * and the old values before it. dependsOnInvoiceAmount tells callers whether a non-fixed charge
 * has an invoice-amount bound. setDescription routes a single text through setAllDescriptions.
 */
package obvatia.bl.billing;

import obvatia.bl.PersistentObjectDesc;
import obvatia.bl.PersistentObjectDesc;
import java.sql.Timestamp;
import java.util.ArrayList;
import obvatia.bl.garment.Flag;

/**
 * Business object SpecialCharge.
 */
public class SpecialCharge extends PersistentObjectDesc {

	private static final long serialVersionUID = 1L;

	public SpecialCharge() {
	}

	public SpecialCharge(long id) {
		setID(id);
	}

	private String code;
	private int frequency;
	/**
	 * Raw ArrayList, so the element type of the invoice line types is not checked.
	 */
	private ArrayList invoiceLineTypes;
	/**
	 * There are two kinds of bounds. The invoice-amount bounds feed dependsOnInvoiceAmount, while
	 * minimumAmount and maximumAmount are only stored here, together with the hasMinim and
	 * hasMaxim flags.
	 */
	private double maxInvoiceAmount;
	private double maximumAmount;
	private double minInvoiceAmount;
	private double minimumAmount;
	/**
	 * The old and new pairs of amount and percentage, chosen by the start date through
	 * isNewActive.
	 */
	private double newAmount;
	private double newPercentage;
	private double oldAmount;
	private Timestamp startDate;
	private TaxGroup taxGroup;
	private boolean enableBillAssure;
	private boolean fixedAmount;
	private boolean hasMaxim;
	private boolean hasMinim;
	private boolean includeInInvoiceMinimum;
	private double oldPercentage;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public int getFrequency() {
		return frequency;
	}

	public void setFrequency(int frequency) {
		this.frequency = frequency;
	}

	public ArrayList getInvoiceLineTypes() {
		return invoiceLineTypes;
	}

	public void setInvoiceLineTypes(ArrayList invoiceLineTypes) {
		this.invoiceLineTypes = invoiceLineTypes;
	}

	public double getMaxInvoiceAmount() {
		return maxInvoiceAmount;
	}

	public void setMaxInvoiceAmount(double maxInvoiceAmount) {
		this.maxInvoiceAmount = maxInvoiceAmount;
	}

	public double getMaximumAmount() {
		return maximumAmount;
	}

	public void setMaximumAmount(double maximumAmount) {
		this.maximumAmount = maximumAmount;
	}

	public double getMinInvoiceAmount() {
		return minInvoiceAmount;
	}

	public void setMinInvoiceAmount(double minInvoiceAmount) {
		this.minInvoiceAmount = minInvoiceAmount;
	}

	public double getMinimumAmount() {
		return minimumAmount;
	}

	public void setMinimumAmount(double minimumAmount) {
		this.minimumAmount = minimumAmount;
	}

	public double getNewAmount() {
		return newAmount;
	}

	public void setNewAmount(double newAmount) {
		this.newAmount = newAmount;
	}

	public double getNewPercentage() {
		return newPercentage;
	}

	public void setNewPercentage(double newPercentage) {
		this.newPercentage = newPercentage;
	}

	public double getOldAmount() {
		return oldAmount;
	}

	public void setOldAmount(double oldAmount) {
		this.oldAmount = oldAmount;
	}

	public Timestamp getStartDate() {
		return startDate;
	}

	public void setStartDate(java.util.Date startDate) {
		// Accepts any java.util.Date but always stores a Timestamp. Null and Timestamp arguments
		// are kept as the same reference, and anything else is wrapped by its millisecond value;
		// for example, a java.sql.Date becomes a Timestamp at that same instant.
		this.startDate = startDate == null || startDate instanceof Timestamp ? (Timestamp) startDate : new Timestamp(startDate.getTime());
	}

	public TaxGroup getTaxGroup() {
		return taxGroup;
	}

	public void setTaxGroup(TaxGroup taxGroup) {
		this.taxGroup = taxGroup;
	}

	public boolean isEnableBillAssure() {
		return enableBillAssure;
	}

	public void setEnableBillAssure(boolean enableBillAssure) {
		this.enableBillAssure = enableBillAssure;
	}

	public boolean isFixedAmount() {
		return fixedAmount;
	}

	public void setFixedAmount(boolean fixedAmount) {
		this.fixedAmount = fixedAmount;
	}

	public boolean isHasMaxim() {
		return hasMaxim;
	}

	public void setHasMaxim(boolean hasMaxim) {
		this.hasMaxim = hasMaxim;
	}

	public boolean isHasMinim() {
		return hasMinim;
	}

	public void setHasMinim(boolean hasMinim) {
		this.hasMinim = hasMinim;
	}

	public boolean isIncludeInInvoiceMinimum() {
		return includeInInvoiceMinimum;
	}

	public void setIncludeInInvoiceMinimum(boolean includeInInvoiceMinimum) {
		this.includeInInvoiceMinimum = includeInInvoiceMinimum;
	}

	public double getOldPercentage() {
		return oldPercentage;
	}

	public void setOldPercentage(double oldPercentage) {
		this.oldPercentage = oldPercentage;
	}

	/** The amount in force on the date: the new amount from its start date on, the old one before. */
	public double getActiveAmount(java.util.Date date) {
		return isNewActive(date) ? getNewAmount() : getOldAmount();
	}

	/** The percentage in force on the date, like {@link #getActiveAmount(java.util.Date)}. */
	public double getActivePercentage(java.util.Date date) {
		return isNewActive(date) ? getNewPercentage() : getOldPercentage();
	}

	/**
	 * The new values apply when the date is on or after the start date. For example, a date on the
	 * start day or later gives true, and a day earlier gives false. A null start date or a null
	 * date also gives true, so the new values are used.
	 */
	private boolean isNewActive(java.util.Date date) {
		return getStartDate() == null || date == null || !date.before(getStartDate());
	}

	/** A percentage charge with a minimum or maximum invoice amount depends on the invoice amount; a fixed amount does not. */
	public boolean dependsOnInvoiceAmount() {
		// True only for a charge that is not a fixed amount and has a positive minInvoiceAmount or
		// maxInvoiceAmount. For example, fixedAmount false with bounds 0 and 500 gives true, while
		// fixedAmount true gives false whatever the bounds. The hasMinim and hasMaxim flags are
		// not consulted.
		return !isFixedAmount() && (minInvoiceAmount > 0 || maxInvoiceAmount > 0);
	}

	/** Sets one description, used for every language. */
	public void setDescription(String description) {
		// The null is cast to Language so that the call resolves to the setAllDescriptions
		// overload that takes a Language.
		setAllDescriptions((obvatia.bl.customer.Language) null, description);
	}
}
