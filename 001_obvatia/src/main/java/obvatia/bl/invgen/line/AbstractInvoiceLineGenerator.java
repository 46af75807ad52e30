package obvatia.bl.invgen.line;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Map;

import javax.annotation.PostConstruct;

import obvatia.bl.ABSModules;
import obvatia.bl.GenericService;
import obvatia.bl.Main;
import obvatia.bl.billing.InvoiceLineActivity;
import obvatia.bl.invgen.cust.InvoiceHeaderCreator;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.InvoiceLineType;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.billing.InvoiceLineVarious;
import obvatia.bl.billing.SpecialCharge;
import obvatia.bl.billing.TaxGroup;
import obvatia.bl.billing.TurnoverGroup;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.Language;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.invgen.InvoiceEntities;
import obvatia.bl.invgen.costcenter.CostCenterInvoiceLineProcess;
import obvatia.bl.invgen.costcenter.CostCenterReportProcess;
import obvatia.bl.invgen.line.rent.InvoiceLineRentUtilityBean;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.billing.IPDInvoiceLine;
import obvatia.dal.billing.IPDInvoiceLineType;
import obvatia.dal.billing.IPDTaxGroup;
import obvatia.dal.billing.IPDInvoiceCorrectionType;
import obvatia.dal.billing.IPDWCPCSpecialCharge;
import obvatia.dal.customer.IPDCostCenter;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDCustomerActivities;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.customer.IPDStandardDeliveryLine;
import obvatia.dal.customer.IPDTemporaryDeliveryStop;
import obvatia.dal.delivery.IPDPackingNote;
import obvatia.dal.delivery.IPDPackingNoteLine;
import obvatia.dal.garment.IPDWearerInventory;
import obvatia.dal.product.IPDProductFinishingMethod;
import obvatia.dal.scan.IPDPrices;
import obvatia.dal.scan.IPDDeliveryScan;
import obvatia.dal.garment.IPDStandardInventory;
import obvatia.dal.scan.IPDWearerEmploymentLink;
import obvatia.bl.invgen.cust.AbstractCustomerInvoiceGenerator;
import obvatia.bl.invgen.cust.InvoiceSettingAndModulesReader;
import obvatia.bl.session.Session;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSNumberUtils;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStringUtils;

/**
 * Base of the generators of one kind of invoice line (rent, wash, sales, charges, taxes...). A
 * generator is made (prototype bean) while a customer invoice generator builds its invoice on the
 * thread, and adds its lines to that invoice's header.
 */
public abstract class AbstractInvoiceLineGenerator extends GenericService {

	protected IPDPrices pdPrices;
	protected IPDProductListPerCustomer pdProductListPerCustomer;
	protected IPDInvoiceLine pdInvoiceLine;
	protected IPDInvoiceCorrectionType pdInvoiceCorrectionType;
	protected IPDWCPCSpecialCharge pdWCPCSpecialCharge;
	protected IPDInvoiceHeader pdInvoiceHeader;
	protected IPDWearerEmploymentLink pdWearerEmploymentLink;
	protected IPDWearerInventory pdWearerInventory;
	protected IPDCustomerActivities pdCustomerActivities;
	protected IPDTaxGroup pdTaxGroup;
	protected IPDDistributionPoint pdDistributionPoint;
	protected IPDProductFinishingMethod pdProductFinishingMethod;
	protected IPDPackingNote pdPackingNote;
	protected IPDPackingNoteLine pdPackingNoteLine;
	protected IPDTemporaryDeliveryStop pdTemporaryDeliveryStop;
	protected IPDCostCenter pdCostCenter;
	protected IPDStandardDeliveryLine pdStandardDeliveryLine;
	protected IPDCustomer pdCustomer;
	protected IPDInvoiceLineType pdInvoiceLineType;
	protected IPDDeliveryScan pdDeliveryScan;
	protected obvatia.dal.scan.IPDRagReason pdRagReason;
	protected obvatia.dal.billing.IPDSpecialCharge pdSpecialCharge;
	protected obvatia.dal.customer.IPDProductGroupPerCustomer pdProductGroupPerCustomer;
	protected obvatia.dal.billing.IPDInvoiceFrequency pdInvoiceFrequency;
	protected obvatia.dal.customer.IPDRentalQuantityAdjustment pdRentalQuantityAdjustment;
	protected IPDStandardInventory pdStandardInventory;
	protected InvoiceLineUtilityBean invoiceLineUtilityBean;
	/** The same utility bean, under the name some generators use. */
	protected InvoiceLineUtilityBean utilityBean;
	protected InvoiceLineRentUtilityBean invoiceLineRentUtilityBean;
	protected CostCenterReportProcess ccrp;
	protected CostCenterInvoiceLineProcess ccil;
	protected InvoiceLineActivityProcess ilap;

	protected AbstractCustomerInvoiceGenerator<?> custInvGen;
	protected InvoiceEntities invoiceEntities;
	protected InvoiceSettingAndModulesReader settingsAndModules;
	protected Session session;
	protected ABSResourceBundle res;
	/** The invoice line type (number) and subtype the generator makes. */
	protected int invoiceLineType;
	protected int invoiceLineSubType;

	/**
	 * The type number is looked up in the invoice entities each time a line is made. The subtype
	 * is copied onto every line.
	 */
	protected AbstractInvoiceLineGenerator(int invoiceLineType, int invoiceLineSubType) {
		this.invoiceLineType = invoiceLineType;
		this.invoiceLineSubType = invoiceLineSubType;
	}

	/**
	 * A generator made this way makes lines of type 0, subtype 0, unless it sets its own.
	 */
	protected AbstractInvoiceLineGenerator() {
		this(0, 0);
	}

	/**
	 * This runs once the bean is made. The session must have a current language. The customer
	 * invoice generator is the one current on the thread; when there is none, custInvGen stays
	 * null and the entities and settings are not set.
	 */
	@PostConstruct
	private void initLineGenerator() {
		session = getSession();
		res = ABSResourceBundle.getBundle("InvoiceGenerator_Res",
				ABSStringUtils.getLocale(session.getCurrentLanguage().getCode()));
		setCustomerInvoiceGenerator(AbstractCustomerInvoiceGenerator.getCurrent());
	}

	/** The customer invoice generator the lines are made for. */
	public void setCustomerInvoiceGenerator(AbstractCustomerInvoiceGenerator<?> custInvGen) {
		this.custInvGen = custInvGen;
		// A null generator leaves invoiceEntities and settingsAndModules as they were.
		if (custInvGen != null) {
			invoiceEntities = custInvGen.getInvoiceEntities();
			settingsAndModules = custInvGen.getSettingOrModule();
		}
	}

	/**
	 * Adds the generator's lines of a direct (route stop) invoice to the header. A generator of
	 * periodical lines only (rent from delivery notes, periodical sales...) adds none.
	 */
	public void doGenerateDirectLines(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		// custInvGen must be set here, or this throws.
		custInvGen.write_debugMessage(3, getClass().getSimpleName() + ": lines on periodical invoices only");
	}

	protected boolean hasModule(ABSModules module) {
		return custInvGen.hasModule(module);
	}

	protected boolean isInvoiceLineTypeDefined(int type) {
		return custInvGen.isInvoiceLineTypeDefined(type);
	}

	protected InvoiceLineType getInvoiceLineTypeObject() {
		return invoiceEntities.getInvoiceLineTypes().get(invoiceLineType);
	}

	/** The description of the generator's line type, in the customer's language when it has one. */
	protected String getInvLineDescription(Language customerLanguage, Language plantLanguage) {
		InvoiceLineType type = getInvoiceLineTypeObject();
		if (type == null) {
			return "";
		}
		// The customer's language comes first, then the plant's. With neither, the type's own
		// description is used.
		Language language = customerLanguage != null ? customerLanguage : plantLanguage;
		obvatia.bl.DescriptionObject d = language != null ? type.getDescription(language) : null;
		return d != null ? d.getDescription() : type.getDescription();
	}

	/**
	 * A line of the generator's type with an amount of its own (a charge, a minimum, a special
	 * charge), added to the header. The amount is the line's: a percentage charge's caller has
	 * taken the percentage of its base and applied its minimum and maximum; the percentage is
	 * kept on the line (-999 for a fixed amount).
	 */
	protected InvoiceLineVarious createVariousInvoiceLine(InvoiceHeader invoiceHeader, String code, String description,
			double amount, double percentage, boolean extend, TaxGroup taxGroup, CostCenter costCenter,
			TurnoverGroup turnoverGroup, double price, List<SpecialCharge> specialCharges,
			Map<SpecialCharge, Double> custSpecChargeAmounts, long businessUnitID, double minAmount, double maxAmount) {
		InvoiceLineVarious line = newVariousLine(invoiceHeader, code, description, businessUnitID);
		// The amount is rounded to the currency's invoice decimals before the special charges sum
		// it.
		line.setAmount(ABSNumberUtils.round(amount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
		line.setPercentage(percentage);
		line.setExtend(extend);
		line.setPrice(price);
		// A line of one unit at its amount.
		line.setBilledQty(1);
		// A tax group given by the caller wins; otherwise the line type's, or none when the line
		// has no type. The turnover group follows the same order.
		line.setTaxGroup(taxGroup != null ? taxGroup : line.getInvoiceLineType() != null ? line.getInvoiceLineType().getTaxGroup() : null);
		line.setTurnoverGroup(turnoverGroup != null ? turnoverGroup
				: line.getInvoiceLineType() != null ? line.getInvoiceLineType().getTurnoverGroup() : null);
		if (custSpecChargeAmounts != null && specialCharges != null) {
			for (SpecialCharge sc : specialCharges) {
				// The rounded line amount is added per special charge, and the first line starts
				// the sum. For example, lines of 10.00 and 5.50 with charge A give A = 15.50.
				custSpecChargeAmounts.merge(sc, line.getAmount(), Double::sum);
			}
		}
		return line;
	}

	/**
	 * A line of the generator's type for a quantity at a price (periodical invoices), added to the
	 * header; a percentage charge gives the amount it is a percentage of and the percentage. The
	 * amount is the line's: the callers have applied the minimum and maximum (-999 when not set).
	 */
	protected InvoiceLineVarious createVariousInvoiceLine(InvoiceHeader invoiceHeader, String code, String description,
			double billedQty, double overAmount, double percentage, double amount, double price, long businessUnitID,
			String reference, double minAmount, double maxAmount, int weekNo, double weight) {
		InvoiceLineVarious line = newVariousLine(invoiceHeader, code, description, businessUnitID);
		line.setBilledQty(billedQty);
		line.setOverAmount(overAmount);
		line.setPercentage(percentage);
		line.setAmount(ABSNumberUtils.round(amount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
		line.setPrice(price);
		line.setPnReference(reference);
		// Periodical lines are always extended.
		line.setExtend(true);
		// Tax and turnover groups come from the line type only. newVariousLine sets none, so a
		// line without a type has neither.
		if (line.getInvoiceLineType() != null) {
			line.setTaxGroup(line.getInvoiceLineType().getTaxGroup());
			line.setTurnoverGroup(line.getInvoiceLineType().getTurnoverGroup());
		}
		return line;
	}

	private InvoiceLineVarious newVariousLine(InvoiceHeader invoiceHeader, String code, String description, long businessUnitID) {
		InvoiceLineVarious line = new InvoiceLineVarious();
		InvoiceLineType type = getInvoiceLineTypeObject();
		line.setInvoiceHeader(invoiceHeader);
		line.setInvoiceLineType(type);
		line.setInvoiceLineSubType(invoiceLineSubType);
		// A line counts toward the minimum only when its type is included in the minimum
		// calculation.
		line.setSubjectToMinimum(type != null && type.isIncludeInMinimumCalc());
		line.setCode(code);
		line.setDescription(description);
		// Dummy IDs and line numbers come from the shared invoice entities. They keep rising
		// across all the generators that add to the same invoice.
		line.setTemporarDummyID(invoiceEntities.getAndIncrementCrtTemporarDummyID());
		line.setLineNumber(invoiceEntities.getAndIncrementLastLineNumber());
		line.setProcessingBusinessUnit(new obvatia.bl.plant.BusinessUnit(businessUnitID));
		// Both various-line forms add the line to the header here.
		invoiceHeader.getInvoiceLines().add(line);
		return line;
	}

	/**
	 * A product line of a direct (US) invoice: billed quantity at the price less the discount
	 * (percentage), the line's special charges summed up per charge. Not added to the header: the
	 * caller numbers and adds it.
	 */
	protected InvoiceLineProduct createProductInvoiceLineUS(InvoiceHeader invoiceHeader, Product product, SizeDefinition size,
			FinishingMethod fm, String customCode, String customDescription, int billingMethod, int soilCountMethod, double price,
			double discount, double deliveredQty, double billedQty, int inventoryQty, boolean extend, TaxGroup taxGroup,
			List specialCharges, Map<SpecialCharge, Double> custSpecChargeAmounts, double replacementPrice, boolean subjectToMinimum,
			long processBusinessUnitID, ProductListPerCustomer plpc, boolean credit) {
		// newProductLine gives no line number and does not add the line; the caller does both.
		InvoiceLineProduct line = newProductLine(invoiceHeader, product, size, fm, customCode, customDescription, billingMethod,
				soilCountMethod, price, discount, deliveredQty, billedQty, processBusinessUnitID, plpc);
		line.setInventoryQty(inventoryQty);
		line.setExtend(extend);
		if (taxGroup != null) {
			line.setTaxGroup(taxGroup);
		}
		line.setReplacementPrice(replacementPrice);
		// The caller's flag can only narrow: the line stays subject to the minimum only if both
		// the caller and the line type say so.
		line.setSubjectToMinimum(subjectToMinimum && line.isSubjectToMinimum());
		line.setCredit(credit);
		if (specialCharges != null && custSpecChargeAmounts != null) {
			for (Object o : specialCharges) {
				// The line amount added is the one newProductLine computed, 0 for a price of -999.
				custSpecChargeAmounts.merge((SpecialCharge) o, line.getAmount(), Double::sum);
			}
		}
		return line;
	}

	/**
	 * A product line of a periodical invoice, added to the header: the amount given (not rounded)
	 * rounded to the currency, or billed quantity times the net price when it is 0.
	 */
	protected InvoiceLineProduct createProductInvoiceLine(InvoiceHeader invoiceHeader, Product product, SizeDefinition size,
			FinishingMethod fm, String customCode, String customDescription, int billingMethod, int soilCountMethod, double price,
			double discount, double billedQty, double deliveredQty, long inventoryQty, double notRoundedAmount,
			long processBusinessUnitID, int weekNo, String reference, ProductListPerCustomer plpc, int relatedProduct, double priceFactor) {
		InvoiceLineProduct line = newProductLine(invoiceHeader, product, size, fm, customCode, customDescription, billingMethod,
				soilCountMethod, price, discount, deliveredQty, billedQty, processBusinessUnitID, plpc);
		// An amount of 0 means "compute". The line then keeps billed quantity times net price, so
		// an amount of exactly 0 cannot be forced this way.
		if (notRoundedAmount != 0.0) {
			line.setAmount(ABSNumberUtils.round(notRoundedAmount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
		}
		line.setInventoryQty(inventoryQty);
		line.setPnReference(reference);
		line.setRelatedProduct(relatedProduct);
		// The factor is rounded half up to a whole number: 1.5 gives 2, 2.4 gives 2.
		line.setPriceFactor((int) Math.round(priceFactor));
		line.setExtend(true);
		// The line number is taken here, after newProductLine has taken the dummy ID.
		line.setLineNumber(invoiceEntities.getAndIncrementLastLineNumber());
		invoiceHeader.getInvoiceLines().add(line);
		return line;
	}

	/** As the other form, for a line of another invoice line type than the generator's. */
	protected InvoiceLineProduct createProductInvoiceLine(InvoiceLineType type, InvoiceHeader invoiceHeader, Product product,
			SizeDefinition size, FinishingMethod fm, String customCode, String customDescription, int billingMethod, int soilCountMethod,
			double price, double discount, double billedQty, double deliveredQty, long inventoryQty, double notRoundedAmount,
			long processBusinessUnitID, int weekNo, String reference, ProductListPerCustomer plpc, int relatedProduct, double priceFactor) {
		InvoiceLineProduct line = createProductInvoiceLine(invoiceHeader, product, size, fm, customCode, customDescription,
				billingMethod, soilCountMethod, price, discount, billedQty, deliveredQty, inventoryQty, notRoundedAmount,
				processBusinessUnitID, weekNo, reference, plpc, relatedProduct, priceFactor);
		// The given type replaces the generator's after the line was numbered and added. The
		// minimum flag is recomputed from it. With a null type, the tax and turnover groups stay
		// those of the generator's type.
		line.setInvoiceLineType(type);
		line.setSubjectToMinimum(type != null && type.isIncludeInMinimumCalc());
		if (type != null) {
			line.setTaxGroup(type.getTaxGroup());
			line.setTurnoverGroup(type.getTurnoverGroup());
		}
		return line;
	}

	private InvoiceLineProduct newProductLine(InvoiceHeader invoiceHeader, Product product, SizeDefinition size, FinishingMethod fm,
			String customCode, String customDescription, int billingMethod, int soilCountMethod, double price, double discount,
			double deliveredQty, double billedQty, long processBusinessUnitID, ProductListPerCustomer plpc) {
		InvoiceLineProduct line = new InvoiceLineProduct();
		InvoiceLineType type = getInvoiceLineTypeObject();
		line.setInvoiceHeader(invoiceHeader);
		line.setInvoiceLineType(type);
		line.setInvoiceLineSubType(invoiceLineSubType);
		line.setSubjectToMinimum(type != null && type.isIncludeInMinimumCalc());
		if (type != null) {
			line.setTaxGroup(type.getTaxGroup());
			line.setTurnoverGroup(type.getTurnoverGroup());
		}
		line.setProduct(product);
		line.setSizeDefinition(size);
		line.setFinishingMethod(fm);
		line.setProductListPerCustomer(plpc);
		// The custom code comes first, then the product's code; with neither, null. The
		// description follows the same order.
		line.setCode(customCode != null ? customCode : product != null ? product.getCode() : null);
		line.setDescription(customDescription != null ? customDescription : product != null ? product.getStrDescription() : null);
		line.setBillingMethod(billingMethod);
		line.setSoilCountMethod(soilCountMethod);
		line.setPrice(price);
		line.setDiscountPercentage(discount);
		line.setDeliveredQty(deliveredQty);
		line.setBilledQty(billedQty);
		// a price not found (-999) charges nothing
		line.setAmount(price == -999d ? 0 : ABSNumberUtils.round(billedQty * getNETPrice(price, discount),
				invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
		line.setTemporarDummyID(invoiceEntities.getAndIncrementCrtTemporarDummyID());
		// An ID of 0 or less leaves the line without a processing business unit.
		if (processBusinessUnitID > 0) {
			line.setProcessingBusinessUnit(new obvatia.bl.plant.BusinessUnit(processBusinessUnitID));
		}
		return line;
	}

	/** The price less the discount percentage. */
	protected double getNETPrice(double price, double discount) {
		// Example: price 12.50 with discount 10 gives 11.25. A discount of 100 gives 0, and a
		// negative discount raises the price.
		return price * (100.0 - discount) / 100.0;
	}

	/** Adds the lines of a periodical invoice; a generator without a periodical variant makes its direct lines. */
	public void doGeneratePeriodicalLines(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		// Generators that have periodical lines override this.
		doGenerateDirectLines(invoiceHeader);
	}

	/** Books a line on the cost center in the week (the line's cost center report). */
	protected void createDefaultCostCenterRecords(InvoiceLine invoiceLine, CostCenter costCenter, int year, int week) {
		ccrp.createDefaultCostCenterRecords(invoiceLine, costCenter, year, week);
	}

	/** Attaches the cost center report, cost center split and activity records to the line. */
	protected void setAllRelatedInfo(List<?> costCenterReportLines, List<?> costCenterInvoiceLines, List<?> invoiceLineActivities,
			InvoiceLine invoiceLine) {
		// The lists are copied, so later changes to the caller's lists do not reach the line. A
		// null list becomes empty.
		invoiceLine.setAllCostCenterReportLines(costCenterReportLines == null ? new ArrayList<>() : new ArrayList<>(costCenterReportLines));
		invoiceLine.setAllCostCenterInvoiceLines(costCenterInvoiceLines == null ? new ArrayList<>() : new ArrayList<>(costCenterInvoiceLines));
		// Activity records are made only when a list is given.
		if (invoiceLineActivities != null) {
			ilap.createInvoiceLineActivitiesPerProcBU(invoiceLineActivities, invoiceLine);
		}
	}

	/** Whether the activity records are of more than one processing business unit. */
	protected boolean hasMoreBU(List<?> invoiceLineActivities) {
		Set<Long> units = new HashSet<>();
		for (Object o : invoiceLineActivities) {
			InvoiceLineActivity a = (InvoiceLineActivity) o;
			// A missing business unit counts as ID 0, so it and a unit with ID 0 count as one. An
			// empty list gives false.
			units.add(a.getProcessingBusinessUnit() == null ? 0L : a.getProcessingBusinessUnit().getID());
		}
		return units.size() > 1;
	}

	protected boolean isMonthlyPrice1(long invoiceFrequencyID) {
		return Main.getBean(InvoiceHeaderCreator.class).isMonthlyPrice1(invoiceFrequencyID);
	}

	protected double transformInMonthlyPrice(double price, InvoiceHeader invoiceHeader, double coefficient, boolean always, int calculationMethod) {
		return invoiceLineUtilityBean.transformInMonthlyPrice(price, invoiceHeader, coefficient, always, calculationMethod);
	}

	/** Quantity at the net price times the finishing method's price factor, rounded to the currency. */
	protected double calculateRoundAmount(InvoiceHeader invoiceHeader, FinishingMethod fm, double price, double discount, double quantity) {
		// No finishing method, or a factor of 0, means a factor of 1. Example: quantity 4 at price
		// 5, no discount, factor 1.5 gives 30.00.
		double factor = fm != null && fm.getPriceFactor() != 0 ? fm.getPriceFactor() : 1;
		return ABSNumberUtils.round(quantity * getNETPrice(price, discount) * factor, invoiceHeader.getCurrency().getInvoiceAmountDecimals());
	}

	/** Why a customer is not charged: 1, the customer is set up not to be charged. */
	protected int getNoChargeReasonForCustomer(InvoiceHeader invoiceHeader) {
		// Always 1 in this class.
		return 1;
	}

	/** A line (not extended, not on the invoice) recording what the customer was not charged. */
	protected InvoiceLineProduct createNotChargedLossInvoiceLine(DTONotChargedInvoiceLineInput input) {
		// The line is neither added to the header nor numbered, and gets no dummy ID. It only
		// records what was not charged.
		InvoiceLineProduct line = new InvoiceLineProduct();
		line.setInvoiceHeader(input.getInvoiceHeader());
		line.setInvoiceLineType(new InvoiceLineType(input.getInvoiceLineType()));
		line.setInvoiceLineSubType(input.getInvoiceLineSubType());
		if (input.getPlpc() != null) {
			line.setProductListPerCustomer(input.getPlpc());
			line.setProduct(input.getPlpc().getProduct());
			line.setSizeDefinition(input.getPlpc().getSizeDefinition());
			line.setFinishingMethod(input.getPlpc().getFinishingMethod());
		}
		if (input.getWearerInventory() != null) {
			line.setWearerEmployment(input.getWearerInventory().getWearerEmployment());
		}
		line.setBilledQty(input.getBillQuantity());
		line.setPrice(input.getPrice());
		line.setAmount(input.getAmount());
		line.setExtend(false);
		return line;
	}

	/** A warning that the product line has no valid size. */
	protected void logProductWithNoValidSize(Product product, SizeDefinition size) {
		// "?" stands for a missing product; a missing size prints nothing after "size".
		custInvGen.write_warningLOG("\t\t\tProduct " + (product != null ? product.getCode() : "?") + ": no valid size "
				+ (size != null ? size.getID() : ""));
	}

	/** The description of the line type in the customer's language (else the plant's). */
	protected String getInvLineDescription(InvoiceLineType type, Language customerLanguage, Language plantLanguage) {
		return invoiceLineUtilityBean.getInvLineDescription(type, customerLanguage != null ? customerLanguage : plantLanguage, invoiceEntities);
	}

	/** A product line without product (e.g. insurance) of the generator's type, not added to the header. */
	protected InvoiceLineProduct createEmptyPInvoiceLine(String description, InvoiceHeader invoiceHeader, double price, double quantity,
			TaxGroup taxGroup, Map<SpecialCharge, Double> custSpecChargeAmounts, long processBusinessUnitID) {
		// Without a product, the code is null and the description is the given one. Billing and
		// soil count methods are 0, there is no discount, and delivered equals billed. The line is
		// not added to the header and not numbered.
		InvoiceLineProduct line = newProductLine(invoiceHeader, null, null, null, null, description, 0, 0, price, 0.0, quantity, quantity,
				processBusinessUnitID, null);
		if (taxGroup != null) {
			line.setTaxGroup(taxGroup);
		}
		line.setExtend(true);
		return line;
	}

	/**
	 * A product line of a wearer (or of no product line: lease, prep charges) of the generator's
	 * type, not added to the header.
	 */
	protected InvoiceLineProduct createProductInvoiceLineDummyPLPC(InvoiceHeader invoiceHeader, WearerEmployment wearerEmployment,
			String code, String description, int billingMethod, double price, double discount, double deliveredQty, double billedQty,
			int inventoryQty, boolean extend, TaxGroup taxGroup, List specialCharges, Map<SpecialCharge, Double> custSpecChargeAmounts,
			double replacementPrice, long processBusinessUnitID, boolean subjectToMinimum) {
		// Without a product, code and description are the given ones. Such a line is never a
		// credit.
		InvoiceLineProduct line = createProductInvoiceLineUS(invoiceHeader, null, null, null, code, description, billingMethod, 0, price,
				discount, deliveredQty, billedQty, inventoryQty, extend, taxGroup, specialCharges, custSpecChargeAmounts, replacementPrice,
				subjectToMinimum, processBusinessUnitID, null, false);
		line.setWearerEmployment(wearerEmployment);
		return line;
	}

	/** The net price rounded to the decimals. */
	protected double getNETPrice(double price, double discount, int decimals) {
		return ABSNumberUtils.round(getNETPrice(price, discount), decimals);
	}

	/** As the other form, for a line of another invoice line type than the generator's. */
	protected InvoiceLineProduct createProductInvoiceLineDummyPLPC(InvoiceLineType type, InvoiceHeader invoiceHeader,
			WearerEmployment wearerEmployment, String code, String description, int billingMethod, double price, double discount,
			double deliveredQty, double billedQty, int inventoryQty, boolean extend, TaxGroup taxGroup, List specialCharges,
			Map<SpecialCharge, Double> custSpecChargeAmounts, double replacementPrice, long processBusinessUnitID, boolean subjectToMinimum) {
		InvoiceLineProduct line = createProductInvoiceLineDummyPLPC(invoiceHeader, wearerEmployment, code, description, billingMethod,
				price, discount, deliveredQty, billedQty, inventoryQty, extend, taxGroup, specialCharges, custSpecChargeAmounts,
				replacementPrice, processBusinessUnitID, subjectToMinimum);
		line.setInvoiceLineType(type);
		// The type's tax group is used only when the caller gave none. The turnover group and the
		// minimum flag stay those set for the generator's type.
		if (type != null && taxGroup == null) {
			line.setTaxGroup(type.getTaxGroup());
		}
		return line;
	}

	/** Whether the cost center (by id) is in the list. */
	protected boolean existsCostCenter(List<?> costCenters, long costCenterID) {
		// Null entries are skipped; the list itself must not be null.
		for (Object o : costCenters) {
			if (o != null && ((CostCenter) o).getID() == costCenterID) {
				return true;
			}
		}
		return false;
	}

	/**
	 * With the module CHARGESPECIALSIZE, a line of a size of a special (not standard) size billing
	 * group is charged at the price of the group (price type given), when it has one.
	 */
	protected void setSpecialSizeGroupPrice(InvoiceLineProduct line, ProductListPerCustomer plpc, InvoiceHeader invoiceHeader, int priceType)
			throws ServerArchipelException {
		SizeDefinition size = line.getSizeDefinition();
		// Nothing changes without the module, without a size or its billing group, or for a
		// standard group.
		if (!hasModule(ABSModules.CHARGESPECIALSIZE) || size == null || size.getSizeBillingGroup() == null
				|| size.getSizeBillingGroup().isStandard()) {
			return;
		}
		obvatia.bl.customer.GenericPrice groupPrice = pdPrices.findPrice(priceType, size.getSizeBillingGroup(), invoiceHeader.getInvoiceDate(), false);
		if (groupPrice != null) {
			line.setPrice(groupPrice.getPrice());
			// The amount is recomputed from the group price with the line's own discount. When no
			// group price is found, price and amount stay as they were.
			line.setAmount(ABSNumberUtils.round(line.getBilledQty() * getNETPrice(groupPrice.getPrice(), line.getDiscountPercentage()),
					invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
		}
	}

	/** Adds the generator's lines of a residential client's invoice; a generator without client lines adds none. */
	public void doGenerateDirectLines(obvatia.bl.invgen.cust.ClientInvoiceGenerator clientInvoiceGenerator, InvoiceHeader invoiceHeader,
			InvoiceEntities invoiceEntities) throws ServerArchipelException {
		custInvGen.write_debugMessage(3, getClass().getSimpleName() + ": no lines on client invoices");
	}

	/** Whether two objects are the same record (by ID); two nulls are equal. */
	protected boolean equals(obvatia.bl.PersistentObject a, obvatia.bl.PersistentObject b) {
		// This overloads, and does not override, Object.equals. Two distinct objects with the same
		// ID are equal; a null and a record are not.
		if (a == null || b == null) {
			return a == b;
		}
		return a.getID() == b.getID();
	}

	/** The products of client delivery note lines already handed out as a product line (see getDummyPLPCfromCDN). */
	private Set<String> cdnProductsDone = new HashSet<>();
	private List<?> cdnLinesOfProductsDone;
	/** Reads the status quo records of the invoice periods (rent from the status quo). */
	protected obvatia.dal.garment.SQProcessHelper sqProcessHelper = new obvatia.dal.garment.SQProcessHelper();

	private static String cdnKey(obvatia.bl.pwb.ClientDeliveryNoteLine l) {
		// For example, product 12, size 3 and no finishing method give "12*3*0".
		return (l.getProduct() != null ? l.getProduct().getID() : 0) + "*" + (l.getSizeDefinition() != null ? l.getSizeDefinition().getID() : 0)
				+ "*" + (l.getFinishingMethod() != null ? l.getFinishingMethod().getID() : 0);
	}

	/**
	 * A product line (not stored) for the next product of the client delivery note lines that is
	 * not one of the customer's product lines and not handed out before
	 * for the same list (the callers take the lines they bill out of it), with its price and
	 * discount of the price type at the date; null when there is none left. (The customer's
	 * activities are not read here: every product is invoiced.)
	 */
	protected ProductListPerCustomer getDummyPLPCfromCDN(ArrayList cdnLines, obvatia.bl.customer.Customer customer, java.util.Date date,
			ArrayList priceLists, ArrayList discountLists, int priceType, ArrayList customerActivities) throws ServerArchipelException {
		if (cdnLines == null) {
			// a customer without client delivery notes
			return null;
		}
		// The lists are compared by identity: a new list, even with the same contents, starts
		// over, while the same list resumes where it left off.
		if (cdnLines != cdnLinesOfProductsDone) {
			cdnLinesOfProductsDone = cdnLines;
			cdnProductsDone.clear();
		}
		// A null collection of the customer's product lines counts as none.
		List<?> own = custInvGen.getInitialCollection(obvatia.bl.invgen.cust.CustomerCollection.PLPC);
		for (Object o : cdnLines) {
			obvatia.bl.pwb.ClientDeliveryNoteLine l = (obvatia.bl.pwb.ClientDeliveryNoteLine) o;
			String key = cdnKey(l);
			boolean inPLPC = false;
			for (Object p : own == null ? new ArrayList<>() : own) {
				ProductListPerCustomer plpc = (ProductListPerCustomer) p;
				// A product line covers a delivery line when product and finishing method match,
				// and the size matches or the product line's size has code "*". All product lines
				// are checked.
				inPLPC |= equals(plpc.getProduct(), l.getProduct()) && equals(plpc.getFinishingMethod(), l.getFinishingMethod())
						&& (equals(plpc.getSizeDefinition(), l.getSizeDefinition()) || plpc.getSizeDefinition() != null && "*".equals(plpc.getSizeDefinition().getCode()));
			}
			// Products the customer has as product lines never enter the set. add returns false
			// for a key handed out before, which skips it.
			if (inPLPC || !cdnProductsDone.add(key)) {
				continue;
			}
			ProductListPerCustomer dummy = new ProductListPerCustomer();
			dummy.setCustomer(customer);
			dummy.setCustomerID(customer.getID());
			dummy.setProduct(l.getProduct());
			dummy.setSizeDefinition(l.getSizeDefinition());
			dummy.setFinishingMethod(l.getFinishingMethod());
			// The discount is looked up only when discount lists are given.
			dummy.setCurrentPrice(priceType, pdPrices.findPriceForPriceLists(priceType, priceLists, dummy, date, false));
			if (discountLists != null) {
				dummy.setCurrentDiscount(priceType, pdPrices.findDiscount(priceType, discountLists, dummy, date));
			}
			// One product line per call. Callers call again until null.
			return dummy;
		}
		return null;
	}

	/**
	 * For a product line of size "*": a copy per other size of its product and finishing method
	 * found on the client delivery note lines, with the wash price and discount of that size.
	 */
	protected ArrayList<ProductListPerCustomer> getDummyPLPCLinesFromCDNLines(InvoiceHeader invoiceHeader, ProductListPerCustomer plpc,
			ArrayList cdnLines, ArrayList priceLists, ArrayList discountLists) throws ServerArchipelException {
		ArrayList<ProductListPerCustomer> dummies = new ArrayList<>();
		Set<Long> sizes = new HashSet<>();
		for (Object o : cdnLines) {
			obvatia.bl.pwb.ClientDeliveryNoteLine l = (obvatia.bl.pwb.ClientDeliveryNoteLine) o;
			// Only sizes other than the product line's own are copied, each size once. Delivery
			// lines without a size are skipped.
			if (equals(l.getProduct(), plpc.getProduct()) && equals(l.getFinishingMethod(), plpc.getFinishingMethod())
					&& l.getSizeDefinition() != null && !equals(l.getSizeDefinition(), plpc.getSizeDefinition())
					&& sizes.add(l.getSizeDefinition().getID())) {
				ProductListPerCustomer dummy = plpc.makeCopy();
				dummy.setSizeDefinition(l.getSizeDefinition());
				// Price type 1 is used for both price and discount, at the invoice end date.
				dummy.setCurrentPrice(1, pdPrices.findPriceForPriceLists(1, priceLists, dummy, invoiceHeader.getEndDate(), false));
				dummy.setCurrentDiscount(1, pdPrices.findDiscount(1, discountLists, dummy, invoiceHeader.getEndDate()));
				dummies.add(dummy);
			}
		}
		return dummies;
	}

	/**
	 * Adds the client's quantity to the line's client record (one per client), or a new one to
	 * the list and the line.
	 */
	protected void fillInvoiceLineClientInfo(InvoiceLine invoiceLine, ArrayList<obvatia.bl.billing.InvoiceLineClient> allInvoiceLineClients,
			double quantity, long clientID, double amount) {
		for (obvatia.bl.billing.InvoiceLineClient ilc : allInvoiceLineClients) {
			// The invoice line is matched by identity and the client by ID. Quantity and amount
			// are added, not replaced.
			if (ilc.getInvoiceLine() == invoiceLine && ilc.getClientID() == clientID) {
				ilc.setQuantity(ilc.getQuantity() + quantity);
				ilc.setAmount(ilc.getAmount() + amount);
				return;
			}
		}
		obvatia.bl.billing.InvoiceLineClient ilc = new obvatia.bl.billing.InvoiceLineClient();
		ilc.setInvoiceLine(invoiceLine);
		ilc.setClientID(clientID);
		ilc.setQuantity(quantity);
		ilc.setAmount(amount);
		allInvoiceLineClients.add(ilc);
	}

	/** Books the quantity of the year and week on the cost center, in its report and its invoice split lines. */
	protected void createCCLines(CostCenter costCenter, ArrayList<obvatia.bl.billing.CostCenterReport> costCenterReportLines,
			ArrayList<obvatia.bl.billing.CostCenterInvoiceLine> costCenterInvoiceLines, int year, int week, double quantity, int sequence,
			boolean noDepartmentBudget) {
		// A zero quantity books nothing.
		if (quantity == 0) {
			return;
		}
		ccrp.insertOrUpdateCostCenterReport(costCenterReportLines, costCenter, year, week, quantity);
		ccil.insertOrUpdateCostCenterInvoice(costCenterInvoiceLines, costCenter, quantity);
	}

	/** Adds the quantities per sequence (key) of the week to the wearer's invoice line additions. */
	protected void insertOrUpdateInvoiceLineAddition(ArrayList invoiceLineAdditions, WearerEmployment wEmp, int year, int week,
			Map<?, ?> qtyPerSequence) {
		for (Map.Entry<?, ?> e : qtyPerSequence.entrySet()) {
			// Keys must be numbers (taken as the int sequence) and values numbers (the quantity),
			// or the casts throw.
			invoiceLineRentUtilityBean.insertOrUpdateInvoiceLineAddition(invoiceLineAdditions, wEmp, year, week,
					((Number) e.getValue()).doubleValue(), ((Number) e.getKey()).intValue(), false);
		}
	}

	/**
	 * Whether a sales work order is invoiced in this run: a customer invoicing its sales notes
	 * directly gets them on the route stop invoice (route status control) only, with the work
	 * order's own direct invoice flag; every other customer on its periodical invoice.
	 */
	protected boolean checkConditionIfCommingFromRouteStatusControlInvoice(obvatia.bl.garment.WorkOrder workOrder, boolean directInvSalesNotes) {
		// Without direct sales notes, only a run that is not a route status control run invoices.
		// With them, a work order is invoiced when its direct invoice flag matches the run: a
		// route control run takes direct work orders, a periodical run the others. A null work
		// order goes in either run.
		boolean fromRouteControl = custInvGen instanceof obvatia.bl.invgen.cust.CustomerInvoiceGeneratorRouteControlUS;
		if (!directInvSalesNotes) {
			return !fromRouteControl;
		}
		return workOrder == null || fromRouteControl == workOrder.getDirectInvoice();
	}

	/** Books the quantity of the week on the cost center under the key of its price and budget code. */
	@SuppressWarnings("unchecked")
	protected void createCCLinesHTBudget(CostCenter costCenter, java.util.HashMap reportPerKey, java.util.HashMap invoicePerKey, int year, int week,
			int quantity, Double price, String budgetCode) {
		obvatia.bl.billing.KeyStructure key = new obvatia.bl.billing.KeyStructure();
		key.setPrice(price);
		key.setBudget(budgetCode);
		// Each key gets its own lists on first use. Keys share a list only when KeyStructure's
		// equals and hashCode treat them as the same.
		ccrp.insertOrUpdateCostCenterReport((List) reportPerKey.computeIfAbsent(key, k -> new ArrayList<>()), costCenter, year, week, quantity);
		ccil.insertOrUpdateCostCenterInvoice((List) invoicePerKey.computeIfAbsent(key, k -> new ArrayList<>()), costCenter, quantity);
	}

	/**
	 * The amount of the cost center split lines at the price, after setting on each the quantity
	 * delivered at that price (the delivered amounts per price).
	 */
	protected double processCostCenterInvoiceFillDelQty(ArrayList costCenterInvoiceLines, double price, double discount, int decimals,
			Map<?, ?> deliveredAmtPerPrice, double priceFactor, InvoiceHeader invoiceHeader, int sign) {
		if (costCenterInvoiceLines == null) {
			return 0.0;
		}
		// The delivered map is looked up by the price as a Double. The delivered quantity is set
		// only when there is exactly one split line, and truncated to a whole number (3.7 gives
		// 3).
		Object delivered = deliveredAmtPerPrice != null ? deliveredAmtPerPrice.get(price) : null;
		if (delivered instanceof Number && costCenterInvoiceLines.size() == 1) {
			((obvatia.bl.billing.CostCenterInvoiceLine) costCenterInvoiceLines.get(0)).setDeliveredQuantity(((Number) delivered).intValue());
		}
		return ccil.processCostCenterInvoice(costCenterInvoiceLines, price, discount, decimals, sign, priceFactor);
	}

	/** The rent price (price type 2) of the product line in the price lists at the invoice end date; its own rent price when none. */
	protected double getRentPriceAtDate(ProductListPerCustomer plpc, InvoiceHeader invoiceHeader, ArrayList priceLists, int priceDateOffset)
			throws ServerArchipelException {
		return rentPrice(plpc, priceLists, plusDays(invoiceHeader.getEndDate(), priceDateOffset), false);
	}

	/** The rent price valid at the start of the next period (prices that start later included). */
	protected double getRentPriceInFuture(ProductListPerCustomer plpc, InvoiceHeader invoiceHeader, ArrayList priceLists, int priceDateOffset)
			throws ServerArchipelException {
		// The next period's start is used when set; otherwise the invoice end date.
		java.util.Date date = invoiceHeader.getNextPeriodStartDate() != null ? invoiceHeader.getNextPeriodStartDate() : invoiceHeader.getEndDate();
		return rentPrice(plpc, priceLists, plusDays(date, priceDateOffset), true);
	}

	private double rentPrice(ProductListPerCustomer plpc, ArrayList priceLists, java.util.Date date, boolean withFuture) throws ServerArchipelException {
		// With no price of type 2 in the lists, the product line's own current type 2 price is
		// used.
		obvatia.bl.customer.GenericPrice gp = pdPrices.findPriceForPriceLists(2, priceLists, plpc, date, withFuture);
		return gp != null ? gp.getPrice() : plpc.getCurrentPriceValue(2);
	}

	private static java.util.Date plusDays(java.util.Date date, int days) {
		// An offset of 0 or a null date returns the date itself. For example, the end date with
		// offset -1 gives the day before.
		return days == 0 || date == null ? date : obvatia.util.ABSDateUtils.getDatePlusDays(new java.sql.Date(date.getTime()), days);
	}
}
