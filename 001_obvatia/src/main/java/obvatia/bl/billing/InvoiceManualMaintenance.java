/*
 * Keeps manual and credit invoices consistent as lines are added. Each line is numbered and
 * stored, and its tax is booked on a per-rate tax line; the lines that follow from amounts
 * (special charges, minimum invoice amount, tax) are created or updated.
 * refreshDBInfoForManualIH(long) runs first: it records which generated line types the plant
 * defines and caches the customer, its special charges, taxable country and invoice currency in
 * fields that later calls read. The prototype scope gives each injection or lookup a new instance.
 * Each generating method returns at once when the plant lacks its line type.
 */
package obvatia.bl.billing;

import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import obvatia.bl.GenericService;
import obvatia.bl.customer.Country;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerBillingInfo;
import obvatia.bl.customer.Debtor;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.session.AppServer;
import obvatia.dal.billing.IPDCustomerSpecialCharge;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.billing.IPDInvoiceHeaderCurrency;
import obvatia.dal.billing.IPDInvoiceLine;
import obvatia.dal.billing.IPDInvoiceLineType;
import obvatia.dal.billing.IPDStates;
import obvatia.dal.billing.IPDTaxGroup;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDCustomerBillingInfo;
import obvatia.exceptions.ServerArchipelException;

/**
 * The upkeep of manual and credit invoices: adding their lines, and keeping the lines that
 * follow from them (special charges, minimum invoice amount, taxes, invoice-currency amounts) in
 * line with the amounts. Holds, per use, the customer's settings read by
 * {@link #refreshDBInfoForManualIH(long)}.
 */
@Service
@Scope("prototype")
public class InvoiceManualMaintenance extends GenericService {

	/** Invoice line types of the generated lines. */
	public static final int LINETYPE_SPECIALCHARGE = 16;
	public static final int LINETYPE_MINIMUM_AMOUNT = 17;
	public static final int LINETYPE_TAX = 18;

	/**
	 * Data-access objects used below; no code in this class assigns them, so they are set before
	 * any method runs.
	 */
	private IPDInvoiceLine pdInvoiceLine;
	private IPDInvoiceLineType pdInvoiceLineType;
	private IPDCustomer pdCustomer;
	private IPDCustomerBillingInfo pdCustomerBillingInfo;
	private IPDCustomerSpecialCharge pdCustomerSpecialCharge;
	private IPDTaxGroup pdTaxGroup;
	private IPDStates pdStates;
	private IPDInvoiceHeaderCurrency pdInvoiceHeaderCurrency;
	private IPDInvoiceHeader pdInvoiceHeader;

	/**
	 * Cached per instance by refreshDBInfoForManualIH and refreshTaxableCountry; the tax-group
	 * lookup for miscellaneous lines is skipped while taxableCountry is null.
	 */
	private Country taxableCountry;
	private boolean minInvAmountInvoiceLineTypeDefinedForPlant;
	private boolean settlementActive;
	private boolean specialChargeInvoiceLineTypeDefinedForPlant;
	private boolean taxInvoiceLineTypeDefinedForPlant;
	private Currency customerInvoiceCurrency;
	private Currency plantCountryCurrency;
	private int roundTotalAmntInvoice;
	/**
	 * Customer cached by refreshDBInfoForManualIH(long), null until then; some methods fall back
	 * to the header's customer, and some use this one even for a header of another customer.
	 */
	private Customer customer;

	/** The special charge that the special-charge line being updated applies to, when there is one. */
	public SpecialCharge spChargeAppliedToSpChargeInvLine;

	/** Reads the settings of the session's plant that decide which lines are generated. */
	public void refreshDBInfoForManualIH() throws ServerArchipelException {
		settlementActive = AppServer.getBooleanSettingValue("SETTLEMENTACTIVE");
		// Each flag is true when the plant has a line type of that kind; the matching generating
		// method returns at once when its flag is false.
		specialChargeInvoiceLineTypeDefinedForPlant = pdInvoiceLineType.getInvoiceLineTypeForType(LINETYPE_SPECIALCHARGE) != null;
		minInvAmountInvoiceLineTypeDefinedForPlant = pdInvoiceLineType.getInvoiceLineTypeForType(LINETYPE_MINIMUM_AMOUNT) != null;
		taxInvoiceLineTypeDefinedForPlant = pdInvoiceLineType.getInvoiceLineTypeForType(LINETYPE_TAX) != null;
		// Follows session, business unit, plant and country to the default currency; any missing
		// link throws NullPointerException.
		plantCountryCurrency = getSession().getCurrentBusinessUnit().getPlant().getCountry().getDefaultCurrency();
	}

	/** As {@link #refreshDBInfoForManualIH()}, and loads the customer with its special charges. */
	public void refreshDBInfoForManualIH(long customerID) throws ServerArchipelException {
		// Plant settings come first; after that the cached customer is replaced by a freshly
		// loaded one, even when the ID is unchanged.
		refreshDBInfoForManualIH();
		customer = new Customer(customerID);
		pdCustomer.loadInfo(customer);
		customer.setAllSpecialCharges(pdCustomerSpecialCharge.loadAll(customerID));
		refreshTaxableCountry(customerID);
		setCustomerInvoiceCurrency(customer.getInvoiceCurrency());
	}

	/** The country whose taxes apply: the customer's, else the plant's. */
	public void refreshTaxableCountry(long customerID) throws ServerArchipelException {
		Customer c = customer != null && customer.getID() == customerID ? customer : new Customer(customerID);
		if (c != customer) {
			pdCustomer.loadInfo(c);
		}
		taxableCountry = c.getCountry() != null ? c.getCountry() : getSession().getCurrentBusinessUnit().getPlant().getCountry();
	}

	/** Fills a new manual header from the customer: currency, business unit, address and payment terms. */
	public void fillManualInvoiceHeaderInfo(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		fillManualInvoiceHeaderInfo(invoiceHeader, getSession().getCurrentBusinessUnit());
	}

	public void fillManualInvoiceHeaderInfo(InvoiceHeader invoiceHeader, BusinessUnit invoiceBU) throws ServerArchipelException {
		// Uses the cached customer when the IDs match, else the header's own customer object,
		// which is not loaded here; the header has to carry a customer.
		Customer c = customer != null && customer.getID() == invoiceHeader.getCustomer().getID() ? customer : invoiceHeader.getCustomer();
		// Each step fills only what is still null, so values the caller already set on the header
		// are kept.
		if (invoiceHeader.getDebtor() == null) {
			// A customer with no debtor, or with a debtor whose ID is 0 or less, is billed as its
			// own debtor: e.g. customer 42 gets new Debtor(42).
			invoiceHeader.setDebtor(c.getDebtor() != null && c.getDebtor().getID() > 0 ? c.getDebtor() : new Debtor(c.getID()));
		}
		if (invoiceHeader.getDebtor().getCustomerBillingInfo() == null) {
			// The billing info takes the debtor's ID, and only its minimal info is loaded.
			invoiceHeader.getDebtor().setCustomerBillingInfo(new CustomerBillingInfo(invoiceHeader.getDebtor().getID()));
			pdCustomerBillingInfo.loadMinimalInfo(invoiceHeader.getDebtor().getCustomerBillingInfo());
		}
		if (invoiceHeader.getInvoiceBusinessUnit() == null) {
			invoiceHeader.setInvoiceBusinessUnit(invoiceBU);
		}
		if (invoiceHeader.getCurrency() == null) {
			invoiceHeader.setCurrency(customerInvoiceCurrency != null ? customerInvoiceCurrency : c.getCurrency());
		}
		if (invoiceHeader.getAddress() == null) {
			invoiceHeader.setAddress(c.getInvoiceAddress() != null ? c.getInvoiceAddress() : c.getVisitAddress());
		}
		// An invoice type of 0 counts as unset and becomes 1; any other value stays.
		invoiceHeader.setInvoiceType(invoiceHeader.getInvoiceType() == 0 ? 1 : invoiceHeader.getInvoiceType());
	}

	/** Takes the business unit of the session for a miscellaneous line without one, and its tax group. */
	public void fillManualMiscellaneousInvoiceLineInfo(InvoiceLineVarious line, BusinessUnit bu) throws ServerArchipelException {
		if (line.getProcessingBusinessUnit() == null) {
			line.setProcessingBusinessUnit(bu);
		}
		// A tax group is looked up only when none is set, the line has a type and a taxable
		// country is known; with no cached customer, -1 is passed as the customer ID.
		if (line.getTaxGroup() == null && line.getInvoiceLineType() != null && taxableCountry != null) {
			line.setTaxGroup(pdTaxGroup.getRelatedTaxGroupForAutoReplacementInvoiceLineType(customer != null ? customer.getID() : -1, -1,
					taxableCountry.getID(), line.getInvoiceLineType().getID()));
		}
	}

	/** Loads the tax group of the customer's state (US taxes). */
	public void loadStatesTaxGroup(States states) throws ServerArchipelException {
		if (states != null) {
			pdStates.loadInfo(states);
		}
	}

	public void addManualInvoiceLineProduct(InvoiceLineProduct line, boolean updateTaxLines, boolean updateTotals) throws ServerArchipelException {
		addLine(line, updateTaxLines, updateTotals);
	}

	public void addManualInvoiceLineVarious(InvoiceLineVarious line, boolean updateTaxLines, boolean updateTotals) throws ServerArchipelException {
		addLine(line, updateTaxLines, updateTotals);
	}

	private void addLine(InvoiceLine line, boolean updateTaxLines) throws ServerArchipelException {
		addLine(line, updateTaxLines, true);
	}

	private void addLine(InvoiceLine line, boolean updateTaxLines, boolean updateTotals) throws ServerArchipelException {
		// The new number is the highest stored for this header and line-type kind plus one, so 3
		// gives 4; the line needs a header and a line type before this call.
		line.setLineNumber(pdInvoiceLine.getMaxLineNumber(line.getInvoiceHeader().getID(), line.getInvoiceLineType().getType(), 0) + 1);
		line.setID(pdInvoiceLine.create(line));
		// With tax update, createOrUpdateTaxGroupLines also handles the totals; without it, only
		// the totals are refreshed, and only when asked.
		if (updateTaxLines) {
			createOrUpdateTaxGroupLines(line, true, updateTotals, null, null);
		} else if (updateTotals) {
			pdInvoiceHeader.updateInvoiceHeaderAmounts(line.getInvoiceHeader(), false, true, false, false);
		}
	}

	/** The customer's special charges that apply to the invoice line's type (percentage charges on the line). */
	public List<SpecialCharge> getSpecialChargeCollection(InvoiceLine invoiceLine) {
		// Never returns null: the list stays empty when there is no customer, no special charges
		// or no line type.
		List<SpecialCharge> result = new ArrayList<>();
		// The cached customer wins whenever one is loaded; the header's customer is only a
		// fallback.
		Customer c = customer != null ? customer : invoiceLine.getInvoiceHeader().getCustomer();
		if (c == null || c.getAllSpecialCharges() == null || invoiceLine.getInvoiceLineType() == null) {
			return result;
		}
		for (CustomerSpecialCharge csc : c.getAllSpecialCharges()) {
			if (!csc.isFixedAmount() && csc.getInvoiceLineTypes() != null) {
				// Raw list; each element is cast to InvoiceLineType, so an element of any other
				// type throws ClassCastException.
				for (Object t : csc.getInvoiceLineTypes()) {
					if (((InvoiceLineType) t).getID() == invoiceLine.getInvoiceLineType().getID()) {
						result.add(csc);
						break;
					}
				}
			}
		}
		return result;
	}

	/** One special-charge line per fixed-amount special charge of the customer, at the amount in force. */
	public void updateFixedAmountSpecialChargeLines(InvoiceHeader invoiceHeader, boolean create, boolean updateTaxLines, ArrayList priceLists,
			boolean updateTotals) throws ServerArchipelException {
		if (!specialChargeInvoiceLineTypeDefinedForPlant || customer == null || customer.getAllSpecialCharges() == null) {
			return;
		}
		for (CustomerSpecialCharge csc : customer.getAllSpecialCharges()) {
			if (csc.isFixedAmount()) {
				// The amount in force at the header's end date overwrites any existing line of
				// that charge rather than adding to it.
				setSpecialChargeLine(invoiceHeader, csc, csc.getActiveAmount(invoiceHeader.getEndDate()), updateTaxLines);
			}
		}
	}

	/** The percentage special charges of the line, each on the line's amount. */
	public void updateSpecialChargesForInvoiceLine(InvoiceLine invLine, boolean create, boolean updateTaxLines, ArrayList priceLists,
			boolean updateTotals) throws ServerArchipelException {
		if (!specialChargeInvoiceLineTypeDefinedForPlant) {
			return;
		}
		// Adds to the charge's line: e.g. a line amount of 200 at 5% adds 10, so passing the same
		// invoice line twice adds its charge twice.
		for (SpecialCharge sc : getSpecialChargeCollection(invLine)) {
			addToSpecialChargeLine(invLine.getInvoiceHeader(), sc, invLine.getAmount() * sc.getActivePercentage(invLine.getInvoiceHeader().getEndDate()) / 100,
					updateTaxLines);
		}
	}

	/** Percentage special charges that apply to other special-charge lines (the special-charge line type is among their line types). */
	public void updateSpChargeAppliedToSpecialChargeInvLine(InvoiceHeader invoiceHeader, boolean create, boolean updateTaxLines,
			ArrayList priceLists, boolean updateTotals) throws ServerArchipelException {
		if (!specialChargeInvoiceLineTypeDefinedForPlant || customer == null || customer.getAllSpecialCharges() == null) {
			return;
		}
		// Template line of the special-charge type, used only to ask which charges list that type;
		// it needs no header because the customer is non-null here.
		InvoiceLineVarious specialChargeLine = new InvoiceLineVarious();
		specialChargeLine.setInvoiceLineType(pdInvoiceLineType.getInvoiceLineTypeForType(LINETYPE_SPECIALCHARGE));
		for (CustomerSpecialCharge csc : customer.getAllSpecialCharges()) {
			// Set to each charge in turn and cleared after the loop; an exception inside the loop
			// leaves it at the current charge.
			spChargeAppliedToSpChargeInvLine = csc;
			if (!csc.isFixedAmount() && !csc.dependsOnInvoiceAmount() && getSpecialChargeCollection(specialChargeLine).contains(csc)) {
				// the charge goes on the lines of the other special charges
				double base = 0;
				for (CustomerSpecialCharge other : customer.getAllSpecialCharges()) {
					// The charge's own code is skipped, so its line does not feed its own base; a
					// charge with no stored line adds 0.
					InvoiceLineVarious applied = other.getCode().equals(csc.getCode()) ? null : pdInvoiceLine.getSpecialChargeInvoiceLine(other.getCode(), invoiceHeader.getID());
					base += applied != null ? applied.getAmount() : 0;
				}
				// A zero base writes nothing, so an existing line of this charge keeps its old
				// amount; e.g. other charge lines of 30 and 20 at 10% give 5.
				if (base != 0) {
					setSpecialChargeLine(invoiceHeader, csc, base * csc.getActivePercentage(invoiceHeader.getEndDate()) / 100, updateTaxLines);
				}
			}
		}
		spChargeAppliedToSpChargeInvLine = null;
	}

	/** Special charges on the invoice amount: a percentage of the sum of the lines, within the charge's minimum and maximum. */
	public void updateSpecialChargeInvoiceLineInvAmtDependent(InvoiceHeader invoiceHeader, boolean create, boolean updateTaxLines,
			ArrayList priceLists) throws ServerArchipelException {
		if (!specialChargeInvoiceLineTypeDefinedForPlant || customer == null || customer.getAllSpecialCharges() == null) {
			return;
		}
		// The total is read once, so charge lines written in this loop do not change the base for
		// later charges in the same call.
		double total = pdInvoiceLine.getSumOfAmountsOrAdjustments(invoiceHeader.getID());
		for (CustomerSpecialCharge csc : customer.getAllSpecialCharges()) {
			if (csc.dependsOnInvoiceAmount() && (csc.getMinInvoiceAmount() <= 0 || total >= csc.getMinInvoiceAmount())
					&& (csc.getMaxInvoiceAmount() <= 0 || total <= csc.getMaxInvoiceAmount())) {
				double amount = total * csc.getActivePercentage(invoiceHeader.getEndDate()) / 100;
				// The minimum is applied before the maximum: total 1000 at 2% gives 20, a minimum
				// of 25 raises it to 25, and a maximum of 22 then cuts it to 22.
				if (csc.isHasMinim() && amount < csc.getMinimumAmount()) {
					amount = csc.getMinimumAmount();
				}
				if (csc.isHasMaxim() && amount > csc.getMaximumAmount()) {
					amount = csc.getMaximumAmount();
				}
				setSpecialChargeLine(invoiceHeader, csc, amount, updateTaxLines);
			}
		}
	}

	/** Adds a line for the difference when the invoice stays under the customer's minimum invoice amount. */
	public void updateMinimumInvoiceAmountLines(InvoiceHeader invoiceHeader, boolean create, boolean updateTaxLines, boolean deleteInsertedIL,
			boolean updateTotals, Object serviceLevel) throws ServerArchipelException {
		Customer c = customer != null ? customer : invoiceHeader.getCustomer();
		if (!minInvAmountInvoiceLineTypeDefinedForPlant || c == null || c.getMinimumInvoiceAmount() <= 0) {
			return;
		}
		double total = pdInvoiceLine.getSumOfAmountsOrAdjustments(invoiceHeader.getID());
		// E.g. a minimum of 100 and lines summing to 80 give a line of 20 at quantity 1; no
		// existing minimum line is looked up first.
		if (total < c.getMinimumInvoiceAmount()) {
			InvoiceLineVarious line = new InvoiceLineVarious();
			line.setInvoiceHeader(invoiceHeader);
			line.setInvoiceLineType(pdInvoiceLineType.getInvoiceLineTypeForType(LINETYPE_MINIMUM_AMOUNT));
			line.setPrice(c.getMinimumInvoiceAmount() - total);
			line.setAmount(c.getMinimumInvoiceAmount() - total);
			line.setBilledQty(1);
			addLine(line, updateTaxLines);
		}
	}

	private void setSpecialChargeLine(InvoiceHeader invoiceHeader, SpecialCharge sc, double amount, boolean updateTaxLines)
			throws ServerArchipelException {
		// One line per charge code and header: it is created on first use and updated in place
		// afterwards.
		InvoiceLineVarious line = pdInvoiceLine.getSpecialChargeInvoiceLine(sc.getCode(), invoiceHeader.getID());
		if (line == null) {
			createSpecialChargeLine(invoiceHeader, sc, amount, updateTaxLines);
		} else {
			// line still holds the amount read before this update, so amount - line.getAmount() is
			// the change: old 40 and new 50 book tax on 10.
			pdInvoiceLine.updateAmount(line.getID(), amount);
			if (updateTaxLines) {
				updateSpecialChargeLineTax(invoiceHeader, line, amount - line.getAmount());
			}
		}
	}

	private void updateSpecialChargeLineTax(InvoiceHeader invoiceHeader, InvoiceLineVarious line, double amountChange)
			throws ServerArchipelException {
		// The fetched line is reused with its amount replaced by the change, so only the
		// difference is taxed.
		line.setInvoiceHeader(invoiceHeader);
		line.setAmount(amountChange);
		createOrUpdateTaxGroupLines(line, false, true);
	}

	private void addToSpecialChargeLine(InvoiceHeader invoiceHeader, SpecialCharge sc, double amount, boolean updateTaxLines)
			throws ServerArchipelException {
		InvoiceLineVarious line = pdInvoiceLine.getSpecialChargeInvoiceLine(sc.getCode(), invoiceHeader.getID());
		if (line == null) {
			createSpecialChargeLine(invoiceHeader, sc, amount, updateTaxLines);
		} else {
			pdInvoiceLine.updateAmount(line.getID(), line.getAmount() + amount);
			if (updateTaxLines) {
				updateSpecialChargeLineTax(invoiceHeader, line, amount);
			}
		}
	}

	private void createSpecialChargeLine(InvoiceHeader invoiceHeader, SpecialCharge sc, double amount, boolean updateTaxLines)
			throws ServerArchipelException {
		InvoiceLineVarious line = new InvoiceLineVarious();
		line.setInvoiceHeader(invoiceHeader);
		line.setInvoiceLineType(pdInvoiceLineType.getInvoiceLineTypeForType(LINETYPE_SPECIALCHARGE));
		line.setCode(sc.getCode());
		line.setDescription(sc.getDescription());
		line.setTaxGroup(sc.getTaxGroup());
		line.setPrice(amount);
		line.setAmount(amount);
		line.setBilledQty(1);
		addLine(line, updateTaxLines);
	}

	/** Books the tax of the line's tax group on the invoice's tax line for that group. */
	public void createOrUpdateTaxGroupLines(InvoiceLine line, boolean create, boolean updateTotals) throws ServerArchipelException {
		createOrUpdateTaxGroupLines(line, create, updateTotals, null, null);
	}

	public void createOrUpdateTaxGroupLines(InvoiceLine line, boolean create, boolean updateTotals, Object taxInfo, ArrayList<Currency> currencies)
			throws ServerArchipelException {
		// Nothing is booked without a tax line type for the plant, without a tax group, or when
		// the group's ID is 0 or less.
		if (!taxInvoiceLineTypeDefinedForPlant || line.getTaxGroup() == null || line.getTaxGroup().getID() <= 0) {
			return;
		}
		TaxGroup tg = line.getTaxGroup();
		// The group is reloaded on every call, and its rate is taken at the header's invoice date.
		pdTaxGroup.loadInfo(tg);
		double rate = tg.getActiveTaxRate(line.getInvoiceHeader().getInvoiceDate());
		// Adds this line's tax and taxed base to a tax line of the same rate on the header; e.g.
		// 250 at rate 21 adds 52.5. A result of 0 or less makes a new tax line.
		if (pdInvoiceLine.updateAmountForTaxInvoiceLine(line.getInvoiceHeader().getID(), line.getAmount() * rate / 100, rate, line.getAmount()) <= 0) {
			// the invoice's first line of the tax group's rate makes its tax line
			InvoiceLineVarious taxLine = new InvoiceLineVarious();
			taxLine.setInvoiceHeader(line.getInvoiceHeader());
			taxLine.setInvoiceLineType(pdInvoiceLineType.getInvoiceLineTypeForType(LINETYPE_TAX));
			taxLine.setCode(tg.getCode());
			taxLine.setDescription(tg.getDescription());
			// The rate goes in as the price and the taxed base as the billed quantity, so price ×
			// quantity / 100 equals the amount.
			taxLine.setPrice(rate);
			taxLine.setBilledQty(line.getAmount());
			taxLine.setAmount(line.getAmount() * rate / 100);
			// Passing false keeps the tax line from being taxed itself; the two-argument addLine
			// also refreshes the totals.
			addLine(taxLine, false);
		}
		if (updateTotals) {
			// the amount to pay takes in the tax
			pdInvoiceHeader.updateInvoiceHeaderAmounts(line.getInvoiceHeader(), false, true, false, false);
		}
	}

	/** Stores the invoice-currency amounts of the header (amounts converted at the header's rate). */
	public void createOrUpdateInvoiceHeaderCurrencyWithLines(InvoiceHeader invoiceHeader, boolean create) throws ServerArchipelException {
		if (invoiceHeader.getAllInvoiceHeaderCurrencies() == null) {
			return;
		}
		// With create set, every entry is inserted; otherwise only entries with ID 0 or less are
		// inserted and the rest are stored over. A null list does nothing.
		for (InvoiceHeaderCurrency ihc : invoiceHeader.getAllInvoiceHeaderCurrencies()) {
			ihc.setInvoiceHeader(invoiceHeader);
			if (create || ihc.getID() <= 0) {
				ihc.setID(pdInvoiceHeaderCurrency.create(ihc));
			} else {
				pdInvoiceHeaderCurrency.store(ihc);
			}
		}
	}

	public Country getTaxableCountry() {
		return taxableCountry;
	}

	public void setTaxableCountry(Country taxableCountry) {
		this.taxableCountry = taxableCountry;
	}

	public boolean isMinInvAmountInvoiceLineTypeDefinedForPlant() {
		return minInvAmountInvoiceLineTypeDefinedForPlant;
	}

	public boolean isSettlementActive() {
		return settlementActive;
	}

	public boolean isSpecialChargeInvoiceLineTypeDefinedForPlant() {
		return specialChargeInvoiceLineTypeDefinedForPlant;
	}

	public boolean isTaxInvoiceLineTypeDefinedForPlant() {
		return taxInvoiceLineTypeDefinedForPlant;
	}

	public Currency getCustomerInvoiceCurrency() {
		return customerInvoiceCurrency;
	}

	public void setCustomerInvoiceCurrency(Currency customerInvoiceCurrency) {
		this.customerInvoiceCurrency = customerInvoiceCurrency;
	}

	public Currency getPlantCountryCurrency() {
		return plantCountryCurrency;
	}

	public void setPlantCountryCurrency(Currency plantCountryCurrency) {
		this.plantCountryCurrency = plantCountryCurrency;
	}

	/** Takes the total-rounding method of the customer's invoices (0 means none). */
	public void setRoundTotalAmntInvoice(Customer customer) {
		this.roundTotalAmntInvoice = customer.getRoundTotalAmntInvoice();
	}

	public int getRoundTotalAmntInvoice() {
		return roundTotalAmntInvoice;
	}
}
