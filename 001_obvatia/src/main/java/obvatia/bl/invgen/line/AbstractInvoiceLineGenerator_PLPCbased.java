package obvatia.bl.invgen.line;

import java.util.ArrayList;
import java.util.HashMap;

import java.util.List;

import obvatia.bl.ABSModules;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLineType;
import obvatia.bl.billing.SpecialCharge;
import obvatia.bl.billing.TaxGroup;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.invgen.cust.CustomerCollection;
import obvatia.bl.invgen.line.rent.InvoiceLineRentUtilityBean;
import obvatia.exceptions.ServerArchipelException;

/**
 * Base of the line generators that make their lines per product line of the customer
 * (ProductListPerCustomer): reads the customer's delivery notes, special charges and product
 * lines once, then lets the subclass add the lines of each product line.
 */
public abstract class AbstractInvoiceLineGenerator_PLPCbased extends AbstractInvoiceLineGenerator {

	protected Customer customer;
	protected ArrayList<PackingNote> deliveryNotes;
	protected List<SpecialCharge> specialCharges;
	protected HashMap<SpecialCharge, Double> custSpecChargeAmounts;
	protected TaxGroup taxGroup;
	/** The auto replacement quantity of the product line being invoiced. */
	protected int autoReplaceAmount;
	/** The product lines of the customer, and of the one being invoiced: its delivered amounts, standard deliveries, price and discount. */
	protected ArrayList<ProductListPerCustomer> plpcs;
	protected double deliveredAmount;
	protected double deliveredAmountCOG;
	protected double deliveredAmountIncludingNoCharge;
	protected double amountToMinus;
	protected ArrayList<?> standardDeliveryLines;
	protected double price;
	protected double discount;
	protected boolean bExtend;
	protected boolean firstLineExtend;
	protected String delSchemeCode;
	protected ArrayList<PackingNote> deliveryNotesWihoutLines = new ArrayList<>();
	protected ArrayList wearerInventoriesCopyForWash;
	/** INVOICEINSURANCEMETHOD, the image care module and BM2TEMPSTOPRENT of the run. */
	protected int invoiceInsuranceMethod;
	protected boolean hasImageCare;
	protected int bm2TemporaryStopRentSetting;
	protected InvoiceLineRentUtilityBean ivlRentUtilityBean;

	protected AbstractInvoiceLineGenerator_PLPCbased(int invoiceLineType, int invoiceLineSubType) {
		super(invoiceLineType, invoiceLineSubType);
	}

	/** Adds the lines of one product line of the customer. */
	protected abstract void doGenerateDirectLines(ProductListPerCustomer plpc, InvoiceHeader invoiceHeader) throws ServerArchipelException;

	/** What the generator makes, for the log. */
	protected String getClassName() {
		return getClass().getSimpleName();
	}

	/**
	 * Reads what the lines of the customer's product lines need: the product lines, delivery notes,
	 * special charges and settings. False when the customer has no product lines.
	 */
	@SuppressWarnings("unchecked")
	protected boolean initializeMainData(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		// the customer also without active lines (the loss lines of ended lines read it)
		customer = invoiceHeader.getCustomer();
		ArrayList<?> all = custInvGen.getInitialCollection(CustomerCollection.PLPC);
		// No product lines means no lines: the fields after customer keep the values they had
		// before this call.
		if (all == null || all.isEmpty()) {
			return false;
		}
		// Unchecked cast: a wrong element type shows only later, as a ClassCastException where an
		// element is used.
		plpcs = (ArrayList<ProductListPerCustomer>) all;
		deliveryNotes = (ArrayList<PackingNote>) custInvGen.getInitialCollection(CustomerCollection.DELIVERYNOTE);
		wearerInventoriesCopyForWash = custInvGen.getInitialCollection(CustomerCollection.WEARERINVENTORIES_FOR_WASH);
		specialCharges = invoiceEntities.getSpecialCharges(custInvGen, invoiceHeader, null);
		custSpecChargeAmounts = invoiceEntities.getCustSpecChargeAmounts(customer);
		InvoiceLineType type = getInvoiceLineTypeObject();
		// The tax group is null when the generator has no line type object, so users of it must
		// allow null.
		taxGroup = type != null ? type.getTaxGroup() : null;
		invoiceInsuranceMethod = settingsAndModules.getIntSystemSetting("INVOICEINSURANCEMETHOD");
		hasImageCare = settingsAndModules.hasModule(ABSModules.IMAGECARE);
		bm2TemporaryStopRentSetting = settingsAndModules.getBm2TemporaryStopRentSetting();
		ivlRentUtilityBean = invoiceLineRentUtilityBean;
		custInvGen.write_debugMessage(2, "CREATE " + getClassName() + " LINES");
		return true;
	}

	/** As {@link #initializeMainData}, for a periodical invoice. */
	protected boolean initializePeriodicalMainData(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		return initializeMainData(invoiceHeader);
	}

	/** The product lines a periodical invoice is made of. */
	protected List<ProductListPerCustomer> getDummyPLPCList(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		return plpcs;
	}

	/** The lines of one product line on a periodical invoice: those of a direct invoice unless the generator has its own. */
	protected void doGeneratePeriodicalLines(ProductListPerCustomer plpc, InvoiceHeader invoiceHeader) throws ServerArchipelException {
		doGenerateDirectLines(plpc, invoiceHeader);
	}

	@Override
	public void doGenerateDirectLines(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		// Reads the data again on every call, so the fields always belong to the header being
		// invoiced.
		if (!initializeMainData(invoiceHeader)) {
			return;
		}
		// Iterates over a copy, so a subclass may add to or remove from plpcs while lines are made
		// without a ConcurrentModificationException; the loop still visits only the product lines
		// present when it started.
		for (ProductListPerCustomer plpc : new ArrayList<>(plpcs)) {
			preparePLPC(plpc, invoiceHeader);
			doGenerateDirectLines(plpc, invoiceHeader);
		}
	}

	@Override
	public void doGeneratePeriodicalLines(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		if (!initializePeriodicalMainData(invoiceHeader)) {
			return;
		}
		List<ProductListPerCustomer> list = getDummyPLPCList(invoiceHeader);
		// Null means no lines. An empty list just runs the loop zero times.
		if (list == null) {
			return;
		}
		// A copy for the same reason: by default the list is plpcs itself.
		for (ProductListPerCustomer plpc : new ArrayList<>(list)) {
			preparePLPC(plpc, invoiceHeader);
			doGeneratePeriodicalLines(plpc, invoiceHeader);
		}
	}

	/** The delivered amounts, standard deliveries, price and discount (of the generator's line type) of the product line. */
	protected void preparePLPC(ProductListPerCustomer plpc, InvoiceHeader invoiceHeader) throws ServerArchipelException {
		InvoiceLinePLPCAmounts amounts = invoiceEntities.getCalculatedAmountsPerPLPC(custInvGen, deliveryNotes, plpc);
		deliveredAmount = amounts.getCalculatedAmountsPerPLPC().get(InvoiceLineAmountsEnum.DELIVEREDAMOUNT);
		deliveredAmountCOG = amounts.getCalculatedAmountsPerPLPC().get(InvoiceLineAmountsEnum.DELIVEREDAMOUNTCOG);
		// Starts equal to the delivered amount for each product line.
		deliveredAmountIncludingNoCharge = deliveredAmount;
		amountToMinus = amounts.getCalculatedAmountsPerPLPC().get(InvoiceLineAmountsEnum.AMOUNTTOMINUS);
		// The map must hold every key read here, or unboxing a missing value throws a
		// NullPointerException. intValue truncates toward zero, so 2.7 becomes 2.
		autoReplaceAmount = amounts.getCalculatedAmountsPerPLPC().get(InvoiceLineAmountsEnum.AUTOREPLACEAMOUNT).intValue();
		// the standard delivery lines are what a product line billed on them (billing method 6) is rented by
		standardDeliveryLines = plpc.getBillingMethod() == 6 ? invoiceEntities.getStandardDeliveryLines(custInvGen, invoiceHeader, plpc)
				: new ArrayList<>();
		// Price and discount are those of this generator's line type, not of the product line in
		// general.
		price = plpc.getCurrentPriceValue(invoiceLineType);
		discount = plpc.getCurrentDiscountValue(invoiceLineType);
		// Both flags are reset for each product line so a value set while invoicing the previous
		// one does not carry over.
		bExtend = true;
		firstLineExtend = true;
	}

	/** The price of a replaced (lost) item of the product line: its replacement price (price type 3). */
	protected double retrieveChargeReplacementBasedRVPrice(ProductListPerCustomer plpc) {
		return plpc.getCurrentPriceValue(3);
	}
}
