package obvatia.bl.invgen.line;

import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;

import obvatia.bl.ABSModules;
import obvatia.bl.Main;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.invgen.line.rent.InvoiceLineRentInvoiceEntities;
import obvatia.bl.invgen.line.rent.InvoiceLineRentUtilityBean;
import obvatia.exceptions.ServerArchipelException;

/**
 * Base of the line generators that make their lines per product line of the customer
 * for rent, with the prices of the product lines.
 */
public abstract class AbstractInvoiceLineRentGenerator extends AbstractInvoiceLineGenerator_PLPCbased {

	protected AbstractInvoiceLineRentGenerator(int invoiceLineType, int invoiceLineSubType) {
		super(invoiceLineType, invoiceLineSubType);
	}

	/** The rent figures of the customer's invoice (status quo, corrections...). */
	protected InvoiceLineRentInvoiceEntities iLR_InvoiceEntities;
	protected InvoiceLineRentUtilityBean iLR_UtilityBean;
	/** The rent price and discount lists of the invoice, and the prices per price date. */
	protected ArrayList priceLists;
	protected ArrayList discountLists;
	protected HashMap<Date, ArrayList<?>> allActiveRENTPriceListsPerDate = new HashMap<>();
	protected HashMap<Date, ArrayList<?>> allActiveREPLACEPriceListsPerDate = new HashMap<>();
	protected HashMap<Date, Double> allActiveRENTPricesPerDate = new HashMap<>();
	protected HashMap<Date, Double> allActiveREPLACEMENTPricesPerDate = new HashMap<>();
	protected HashMap deliveredAmtIncludingNoChargePerPrice = new HashMap();
	protected HashMap deliveredAmtPerDelSchemePerPrice = new HashMap();
	/** The dates of the invoice period, of its current and its correction part, and the cut off date. */
	protected ArrayList<Date> helperDates = new ArrayList<>();
	protected ArrayList<Date> currHelperDates = new ArrayList<>();
	protected ArrayList<Date> corrHelperDates = new ArrayList<>();
	protected Date cutOffDate;
	protected boolean calcInArrearRentForCorrPer;
	/** Modules and settings the rent lines depend on. */
	protected boolean hasBDE;
	protected boolean forCompanyLLG;
	protected boolean hasRENTBASEDONMAX;
	protected boolean isInvoicePerActivity;
	protected boolean hasRELATEDLOANBILLING;
	protected boolean hasInvoiceSubscriptions;

	/**
	 * Reads the rent price lists (active at the invoice end date), the modules and settings, and
	 * the rent figures of the invoice (shared through the customer's parameters).
	 */
	@Override
	protected boolean initializePeriodicalMainData(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		if (!super.initializePeriodicalMainData(invoiceHeader)) {
			return false;
		}
		iLR_UtilityBean = invoiceLineRentUtilityBean;
		iLR_InvoiceEntities = custInvGen.getParam().getInvoiceLineRentInvoiceEntities();
		if (iLR_InvoiceEntities == null) {
			iLR_InvoiceEntities = Main.getBean(InvoiceLineRentInvoiceEntities.class);
			custInvGen.getParam().setInvoiceLineRentInvoiceEntities(iLR_InvoiceEntities);
		}
		priceLists = pdPrices.getAllActivePriceLists(customer, 2, invoiceHeader.getEndDate(), true);
		discountLists = pdPrices.getAllActivePriceLists(customer, 2, invoiceHeader.getEndDate(), false);
		hasBDE = hasModule(ABSModules.BDE);
		hasRELATEDLOANBILLING = hasModule(ABSModules.RELATEDLOANBILLING);
		forCompanyLLG = settingsAndModules.isForCompanyLLG();
		hasRENTBASEDONMAX = settingsAndModules.isRentBasedOnMax();
		isInvoicePerActivity = settingsAndModules.isInvoicePerActivity();
		hasInvoiceSubscriptions = settingsAndModules.isHasInvoiceSubscriptions();
		helperDates = invoiceEntities.getHelperDates();
		cutOffDate = invoiceEntities.getEndDateCorrections() != null ? invoiceEntities.getEndDateCorrections() : invoiceHeader.getStartDate();
		return true;
	}

	/** Rent of this kind is billed on periodical invoices only: a direct invoice gets no line of it. */
	@Override
	protected void doGenerateDirectLines(ProductListPerCustomer plpc, InvoiceHeader invoiceHeader) throws ServerArchipelException {
		custInvGen.write_debugMessage(3, getClassName() + ": billed on the periodical invoice, product line " + plpc.getID());
	}
}
