package obvatia.bl.invgen.line;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.sql.Date;
import java.text.SimpleDateFormat;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import obvatia.bl.GenericService;
import obvatia.bl.DescriptionObject;
import obvatia.bl.Main;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.billing.InvoiceLineSubType;
import obvatia.bl.billing.InvoiceLineType;
import obvatia.bl.billing.SpecialCharge;
import obvatia.bl.billing.TaxGroup;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryDay;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.invgen.cust.AbstractCustomerInvoiceGenerator;
import obvatia.bl.invgen.cust.InvoiceSettingAndModulesReader;
import obvatia.bl.product.ProductGroup;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSNumberUtils;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.VertexBatchControl;
import obvatia.bl.billing.VertexCalculateTaxService;
import obvatia.bl.billing.VertexTransactionLog;
import obvatia.bl.customer.Language;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.invgen.InvoiceEntities;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.billing.IPDVertexBatchControl;
import obvatia.dal.billing.IPDVertexTransactionLog;
import obvatia.dal.product.IPDSizeDefinition;
import obvatia.dal.product.IPDProduct;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.billing.IPDCustomerSpecialCharge;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ProxyCallbackProgressListener;

/**
 * Helpers the invoice line generators share: descriptions in the customer's language, whether a
 * delivered item belongs to a product line, and the Vertex tax batch of a route control's invoices.
 */
@Service
@Scope("prototype")
public class InvoiceLineUtilityBean extends GenericService {

	private IPDInvoiceHeader pdInvoiceHeader;
	private IPDVertexBatchControl pdVertexBatchControl;
	private IPDVertexTransactionLog pdVertexTransactionLog;
	private IPDSizeDefinition pdSizeDefinition;
	private IPDProduct pdProduct;
	private obvatia.dal.scan.IPDPrices pdPrices;
	private IPDCustomer pdCustomer;
	private IPDCustomerSpecialCharge pdCustomerSpecialCharge;

	/**
	 * Puts the invoices of the route control in one Vertex batch: each invoice gets its tax lines
	 * from Vertex and a transaction log entry of the batch. Status 1 is a quotation, 0 a posting.
	 * Returns the log entries (empty when the route control has no invoices).
	 */
	public List<VertexTransactionLog> getVertexTransactionLogList(RouteControl routeControl, int batchStatus, boolean quotation,
			ProxyCallbackProgressListener proxyPL) throws ServerArchipelException {
		// The route control goes in as a one-element list because the lookup takes a list.
		ArrayList numbers = pdInvoiceHeader.getInvoiceNumbersForRouteControls(Collections.singletonList(routeControl));
		List<VertexTransactionLog> result = new ArrayList<>();
		// Returns before a batch is created, so a route control without invoices leaves no empty
		// batch.
		if (numbers == null || numbers.isEmpty()) {
			return result;
		}
		VertexBatchControl batch = new VertexBatchControl();
		batch.setBatchStatus(batchStatus);
		batch.setPlantID(getSession().getCurrentBusinessUnit().getPlant().getID());
		// One batch per call; every log entry below carries this ID. The batch exists even when no
		// number resolves to a header.
		long batchID = pdVertexBatchControl.create(batch);
		VertexCalculateTaxService taxService = Main.getBean(VertexCalculateTaxService.class);
		for (Object number : numbers) {
			InvoiceHeader ih = pdInvoiceHeader.getInvoiceHeaderByNumber(((Number) number).longValue());
			// A number without a header gets no log entry and no tax lines.
			if (ih == null) {
				continue;
			}
			// Tax lines come only from the quotation flag; batchStatus is only stored on the
			// batch.
			if (quotation) {
				taxService.createInvoiceLinesForTypeTax(ih);
			}
			VertexTransactionLog log = new VertexTransactionLog();
			log.setBatchID(batchID);
			log.setInvoiceHeader(ih);
			// Route ID 0 when the route control has no route.
			log.setRouteID(routeControl.getRoute() != null ? routeControl.getRoute().getID() : 0);
			// The log keeps the ID that create returns, so the returned entries can be found
			// again.
			log.setID(pdVertexTransactionLog.create(log));
			result.add(log);
			if (proxyPL != null) {
				proxyPL.setMessage("Vertex batch " + batchID + ": invoice " + number);
			}
		}
		return result;
	}

	/** Sets the product's description to the one in the language. */
	public void updateStrDescription(Product product, Language language, InvoiceEntities invoiceEntities) throws ServerArchipelException {
		invoiceEntities.updateStrDescription(product, language);
	}

	/** Loads the size with its descriptions. */
	public void updateStrDescription(SizeDefinition sizeDefinition, Language language, InvoiceEntities invoiceEntities)
			throws ServerArchipelException {
		invoiceEntities.updateStrDescription(sizeDefinition, language);
	}

	/** Loads the finishing method with its descriptions. */
	public void updateStrDescription(FinishingMethod finishingMethod, Language language, InvoiceEntities invoiceEntities)
			throws ServerArchipelException {
		invoiceEntities.getFinishingMethodFromList(finishingMethod);
	}

	public void loadSizeDefinitionFromList(SizeDefinition sizeDefinition) throws ServerArchipelException {
		// Only a positive ID is loaded; a size with ID 0 or less stays as it is.
		if (sizeDefinition != null && sizeDefinition.getID() > 0) {
			pdSizeDefinition.loadInfo(sizeDefinition);
		}
	}

	/**
	 * Whether a delivered product, size and finishing method belong to the product line: the same
	 * product, and the line's size and finishing method where it has them.
	 */
	public boolean lineBelongToPLPC(ProductListPerCustomer plpc, Product product, SizeDefinition size, FinishingMethod fm) {
		// Without a product on either side the item never belongs to the line.
		if (product == null || plpc.getProduct() == null || plpc.getProduct().getID() != product.getID()) {
			return false;
		}
		// A size missing on either side matches any size; the finishing method on the next return
		// works the same way.
		if (plpc.getSizeDefinition() != null && size != null && plpc.getSizeDefinition().getID() != size.getID()) {
			return false;
		}
		return plpc.getFinishingMethod() == null || fm == null || plpc.getFinishingMethod().getID() == fm.getID();
	}

	/** Sums the line's amount into each of its special charges (not for settled direct invoices). */
	public void addSpecialChargesToInvLine(InvoiceLine invLine, List specialCharges, HashMap<SpecialCharge, Double> custSpecChargeAmounts,
			boolean settlementActive) {
		// && binds tighter than ||: it returns when either collection is null, or when the line is
		// not extended while settlement is active.
		if (specialCharges == null || custSpecChargeAmounts == null || !invLine.isExtend() && settlementActive) {
			return;
		}
		for (Object o : specialCharges) {
			// Adds the line amount to the charge's running total; the first line of a charge
			// starts it.
			custSpecChargeAmounts.merge((SpecialCharge) o, invLine.getAmount(), Double::sum);
		}
	}

	/**
	 * Whether a line can be made: a price found (not -999) and product, size and finishing method
	 * given where the line has a product. A missing price of a quantity to bill is logged.
	 */
	public boolean checkInvoiceLineData(AbstractCustomerInvoiceGenerator<?> custInvGen, Product product, SizeDefinition size,
			FinishingMethod fm, double price, double quantity, String kind, long customerNumber) {
		// Checked before the price, so a line lacking a size or finishing method logs this, not a
		// missing price.
		if (product != null && (size == null || fm == null)) {
			custInvGen.write_warningLOG("\t\t\tCustomer " + customerNumber + ": " + kind + " line of product " + product.getCode()
					+ " has no size or finishing method");
			return false;
		}
		// -999 is the value buildPricesPerDate stores when no price is found. The line is refused
		// either way; only a non-zero quantity is logged.
		if (price == -999) {
			if (quantity != 0) {
				custInvGen.write_warningLOG("\t\t\tCustomer " + customerNumber + ": no " + kind + " price"
						+ (product != null ? " for product " + product.getCode() : "") + ", quantity " + quantity);
			}
			return false;
		}
		return true;
	}

	/** Whether the invoice already has a rent (1) or wash (2) line of the product line. */
	public boolean existsWashOrRentLine(ProductListPerCustomer plpc, InvoiceHeader invoiceHeader) {
		for (Object o : invoiceHeader.getInvoiceLines()) {
			if (o instanceof InvoiceLineProduct) {
				InvoiceLineProduct line = (InvoiceLineProduct) o;
				// A line without a type counts as 0, so it never matches.
				int type = line.getInvoiceLineType() != null ? line.getInvoiceLineType().getType() : 0;
				if ((type == 1 || type == 2) && line.getProductListPerCustomer() != null
						&& line.getProductListPerCustomer().getID() == plpc.getID()) {
					return true;
				}
			}
		}
		return false;
	}

	public void fillPGDescription(Customer customer, ProductGroup productGroup, InvoiceEntities invoiceEntities) throws ServerArchipelException {
		invoiceEntities.fillPGDescription(customer, productGroup);
	}

	public void loadProductFromList(Product product) throws ServerArchipelException {
		if (product != null && product.getID() > 0) {
			pdProduct.loadInfo(product);
		}
	}

	/** The special charges set up for the customer. */
	public ArrayList<SpecialCharge> getCustomerAllSpecialCharges(Customer customer) throws ServerArchipelException {
		// Returned as a new list; changing it leaves the special charges read here unchanged.
		return new ArrayList<SpecialCharge>(pdCustomerSpecialCharge.getCustomerSpecialCharges(customer.getID()));
	}

	/** The description of the line type in the language (the customer's), else its own. */
	public String getInvLineDescription(InvoiceLineType type, Language language, InvoiceEntities invoiceEntities) {
		if (type == null) {
			return "";
		}
		// Without a language the plant language is used. Without a description in it, the type's
		// own description is used.
		Language lang = language != null ? language : invoiceEntities.getPlantLanguage();
		DescriptionObject d = lang != null ? type.getDescription(lang) : null;
		return d != null ? d.getDescription() : type.getDescription();
	}

	/** The tax group of the invoice line type (by number) for the customer. */
	public TaxGroup getTaxGroup(AbstractCustomerInvoiceGenerator<?> custInvGen, InvoiceEntities invoiceEntities, Customer customer,
			int invoiceLineType, long productID) {
		// Null when the entities hold no line types or none under this number.
		InvoiceLineType type = invoiceEntities.getInvoiceLineTypes() != null ? invoiceEntities.getInvoiceLineTypes().get(invoiceLineType) : null;
		return type != null ? type.getTaxGroup() : null;
	}

	/**
	 * A weekly price as a price per month of the invoice: times the coefficient (weeks per month,
	 * e.g. 4.33) for a monthly invoice; with calculation method 1 rounded to the currency.
	 */
	public double transformInMonthlyPrice(double price, InvoiceHeader invoiceHeader, double coefficient, boolean always, int calculationMethod) {
		// always forces the conversion. Otherwise only an invoice whose frequency is monthly is
		// converted; one without a frequency keeps the weekly price.
		boolean monthly = always || invoiceHeader.getInvoiceFrequency() != null && invoiceHeader.getInvoiceFrequency().isMonthly();
		if (!monthly) {
			return price;
		}
		// Example: 3.00 a week times 4.33 is 12.99 a month. Only calculation method 1 rounds to
		// the currency's invoice decimals; other methods keep full precision.
		double monthlyPrice = price * coefficient;
		return calculationMethod == 1 ? ABSNumberUtils.round(monthlyPrice, invoiceHeader.getCurrency().getInvoiceAmountDecimals()) : monthlyPrice;
	}

	/** The date (dd-MM-yyyy) a loss is charged: the weeks to go after the date. */
	public String getLossChargeDate(Date date, int weeksToGo, List<DeliveryDay> deliveryDays) {
		// A negative weeksToGo counts as 0, giving the date itself. 3 weeks adds 21 days.
		Date chargeDate = ABSDateUtils.getDatePlusDays(date, 7 * Math.max(weeksToGo, 0));
		// A new formatter on each call, because SimpleDateFormat is not thread-safe.
		return new SimpleDateFormat("dd-MM-yyyy").format(chargeDate);
	}

	/** The date of the customer's last invoice, null when it has none. */
	public Date getLastCustomerBillingDate(InvoiceHeader invoiceHeader, InvoiceSettingAndModulesReader settings) throws ServerArchipelException {
		return pdCustomer.getLastInvoiceDate(invoiceHeader.getCustomer().getID());
	}

	/**
	 * The subtype (of line type 11) and description of the customer's insurance line: the image
	 * care subtype of the product line when it has one, else the customer's garment insurance.
	 * Subtype 0 when none is set up.
	 */
	public InfoForInsuranceLineDTO getInfoForInsurance(InvoiceEntities invoiceEntities, AbstractCustomerInvoiceGenerator<?> custInvGen,
			Language language, int garmentInsurance, int imageCare) throws ServerArchipelException {
		// Image care wins over garment insurance whenever it is non-zero.
		int subType = imageCare != 0 ? imageCare : garmentInsurance;
		// Subtype 0 is not looked up. 11 is the line type the insurance subtypes are read under.
		InvoiceLineSubType st = subType == 0 ? null : invoiceEntities.getInvoiceLineSubtypeDescriptionHS(11, subType);
		if (st == null) {
			// Also returned when a subtype number was given but the entities have no such subtype.
			return new InfoForInsuranceLineDTO(0, "");
		}
		DescriptionObject d = language != null ? st.getDescription(language) : null;
		return new InfoForInsuranceLineDTO(subType, d != null ? d.getDescription() : st.getDescription());
	}

	/** The price lists of the type active for the invoice's customer at the invoice end date. */
	public ArrayList getAllActivePriceLists(InvoiceHeader invoiceHeader, int priceType) throws ServerArchipelException {
		return pdPrices.getAllActivePriceLists(invoiceHeader.getCustomer(), priceType, invoiceHeader.getEndDate(), true);
	}

	/**
	 * The price of the type of the product line on each price date, from the price lists active on
	 * that date (when no dates are set: the invoice end date and the last day of each week of the
	 * period, on which the rent of a week is priced); -999 when no price is found.
	 */
	@SuppressWarnings("unchecked")
	public void buildPricesPerDate(InvoiceSettingAndModulesReader settings, long invoiceFrequencyID, ProductListPerCustomer plpc,
			InvoiceHeader invoiceHeader, int priceType, HashMap<Date, ArrayList<?>> priceListsPerDate, HashMap<Date, Double> pricesPerDate,
			boolean directInvoiceAllServices) throws ServerArchipelException {
		// A filled map is used as it is; only an empty map is filled here. The map is filled in
		// place, so callers can pass it again and reuse the lists.
		if (priceListsPerDate.isEmpty()) {
			priceListsPerDate.put(invoiceHeader.getEndDate(),
					pdPrices.getAllActivePriceLists(invoiceHeader.getCustomer(), priceType, invoiceHeader.getEndDate(), true));
			// Besides the end date, a key for the last day of every week from the start date's
			// week through the end date's week. An end date that is itself a week's last day is
			// read again under the same key.
			Date last = invoiceHeader.getEndDate() == null ? null : ABSDateUtils.getDateLastDayOfWeek(invoiceHeader.getEndDate());
			// No week dates without both a start and an end date. !after keeps the end date's
			// week; the step is 7 days.
			for (Date d = invoiceHeader.getStartDate() == null || last == null ? null : ABSDateUtils.getDateLastDayOfWeek(invoiceHeader.getStartDate());
					d != null && !d.after(last); d = ABSDateUtils.getDatePlusDays(d, 7)) {
				priceListsPerDate.put(d, pdPrices.getAllActivePriceLists(invoiceHeader.getCustomer(), priceType, d, true));
			}
		}
		for (java.util.Map.Entry<Date, ArrayList<?>> e : priceListsPerDate.entrySet()) {
			GenericPrice price = pdPrices.findPriceForPriceLists(priceType, e.getValue(), plpc, e.getKey(), settings.isInvoiceFuturePrice());
			// Every date gets an entry, -999 when no price is found, which checkInvoiceLineData
			// then refuses.
			pricesPerDate.put(e.getKey(), price == null ? -999.0 : price.getPrice());
		}
	}

	/**
	 * Whether the invoice date is a billing (delivery) day of the customer for the work order
	 * line's goods: its garment days for garments (merchandise type 2), its linen days otherwise.
	 */
	public boolean isBillingOrDeliveryDay(InvoiceSettingAndModulesReader settings, obvatia.bl.garment.WorkOrderLine wol, InvoiceHeader invoiceHeader) {
		Customer customer = invoiceHeader.getCustomer();
		// A work order line without a product is checked against the linen days.
		boolean garment = wol.getProduct() != null && wol.getProduct().getTypeOfMerchandise() == ProductListPerCustomer.MERCHANDISE_TYPE_GARMENT;
		return garment ? customer.isBilledGarmOnDate(invoiceHeader.getInvoiceDate()) : customer.isBilledLinenOnDate(invoiceHeader.getInvoiceDate());
	}

	/**
	 * The inventory category of the product for the client category (capped or not); with
	 * categoryType 0 any type. Null when the list has none.
	 */
	public obvatia.bl.pwb.InventoryCategory getInventoryCategory(List<?> allInventoryCategories, long productID, long clientCategoryID,
			boolean capped, int categoryType) {
		// A null list gives null.
		for (Object o : allInventoryCategories == null ? new ArrayList<>() : allInventoryCategories) {
			obvatia.bl.pwb.InventoryCategory ic = (obvatia.bl.pwb.InventoryCategory) o;
			if (ic.getProductID() == productID && ic.getClientCategoryID() == clientCategoryID && ic.isCapped() == capped
					&& (categoryType == 0 || ic.getCategoryType() == categoryType)) {
				return ic;
			}
		}
		return null;
	}

	/**
	 * Whether the date is the customer's first delivery day of its week (linen and garment
	 * delivery days; with a route obligation the linen days only). True for a customer without
	 * delivery days.
	 */
	public boolean isFirstActiveDeliveryDayOfWeek(boolean routeObligated, Customer customer, java.util.Date date) {
		List<Object> days = new ArrayList<>();
		if (customer.getLinenDeliveryDays() != null) {
			days.addAll(customer.getLinenDeliveryDays());
		}
		// With a route obligation the garment days are left out.
		if (!routeObligated && customer.getGarmentDeliveryDays() != null) {
			days.addAll(customer.getGarmentDeliveryDays());
		}
		if (days.isEmpty()) {
			return true;
		}
		java.util.Calendar cal = java.util.Calendar.getInstance();
		cal.setTime(date);
		// Calendar counts Sunday 1 to Saturday 7; this maps it to Monday 1 to Sunday 7. Wednesday
		// (4) becomes 3, and Sunday becomes 7.
		int weekday = cal.get(java.util.Calendar.DAY_OF_WEEK) == java.util.Calendar.SUNDAY ? 7 : cal.get(java.util.Calendar.DAY_OF_WEEK) - 1;
		// 8 is above any weekday, so the minimum below ends on the earliest delivery day.
		int first = 8;
		for (Object o : days) {
			first = Math.min(first, ((DeliveryDay) o).getDayNumber());
		}
		// Only the weekday is compared, so any date on the earliest delivery weekday is true,
		// whatever its week.
		return first == weekday;
	}
}
