package obvatia.bl.invgen.line;

import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;

import obvatia.bl.ABSModules;
import obvatia.bl.GenericService;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.InvoiceLineType;
import obvatia.bl.billing.InvoiceLineVarious;
import obvatia.bl.billing.SpecialCharge;
import obvatia.bl.billing.TaxGroup;
import obvatia.bl.billing.TurnoverGroup;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.Language;
import obvatia.bl.invgen.InvoiceEntities;
import obvatia.bl.invgen.costcenter.CostCenterInvoiceLineProcess;
import obvatia.bl.invgen.costcenter.CostCenterReportProcess;
import obvatia.bl.invgen.line.rent.InvoiceLineRentUtilityBean;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.billing.IPDInvoiceLine;
import obvatia.dal.billing.IPDInvoiceLineType;
import obvatia.dal.billing.IPDTaxGroup;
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
	protected InvoiceLineUtilityBean invoiceLineUtilityBean;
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

	protected AbstractInvoiceLineGenerator(int invoiceLineType, int invoiceLineSubType) {
		this.invoiceLineType = invoiceLineType;
		this.invoiceLineSubType = invoiceLineSubType;
	}

	protected AbstractInvoiceLineGenerator() {
		this(0, 0);
	}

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
		if (custInvGen != null) {
			invoiceEntities = custInvGen.getInvoiceEntities();
			settingsAndModules = custInvGen.getSettingOrModule();
		}
	}

	/** Adds the generator's lines of a direct (route stop) invoice to the header. */
	public abstract void doGenerateDirectLines(InvoiceHeader invoiceHeader) throws ServerArchipelException;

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
		Language language = customerLanguage != null ? customerLanguage : plantLanguage;
		obvatia.bl.DescriptionObject d = language != null ? type.getDescription(language) : null;
		return d != null ? d.getDescription() : type.getDescription();
	}

	/**
	 * A line of the generator's type with an amount of its own (a charge, a minimum, a special
	 * charge), added to the header. With a percentage the amount is that percentage of the amount
	 * given.
	 */
	protected InvoiceLineVarious createVariousInvoiceLine(InvoiceHeader invoiceHeader, String code, String description,
			double amount, double percentage, boolean extend, TaxGroup taxGroup, CostCenter costCenter,
			TurnoverGroup turnoverGroup, double price, List<SpecialCharge> specialCharges,
			Map<SpecialCharge, Double> custSpecChargeAmounts, long businessUnitID, double minAmount, double maxAmount) {
		double lineAmount = percentage != 0.0 ? amount * percentage / 100 : amount;
		if (minAmount != 0.0 && lineAmount < minAmount) {
			lineAmount = minAmount;
		}
		if (maxAmount != 0.0 && lineAmount > maxAmount) {
			lineAmount = maxAmount;
		}
		InvoiceLineVarious line = newVariousLine(invoiceHeader, code, description, businessUnitID);
		line.setAmount(ABSNumberUtils.round(lineAmount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
		line.setPercentage(percentage);
		line.setExtend(extend);
		line.setPrice(price);
		line.setBilledQty(1);
		line.setTaxGroup(taxGroup != null ? taxGroup : line.getInvoiceLineType() != null ? line.getInvoiceLineType().getTaxGroup() : null);
		line.setTurnoverGroup(turnoverGroup != null ? turnoverGroup
				: line.getInvoiceLineType() != null ? line.getInvoiceLineType().getTurnoverGroup() : null);
		if (custSpecChargeAmounts != null && specialCharges != null) {
			for (SpecialCharge sc : specialCharges) {
				custSpecChargeAmounts.merge(sc, line.getAmount(), Double::sum);
			}
		}
		return line;
	}

	/**
	 * A line of the generator's type for a quantity at a price (periodical invoices), added to the
	 * header.
	 */
	protected InvoiceLineVarious createVariousInvoiceLine(InvoiceHeader invoiceHeader, String code, String description,
			double billedQty, double percentage, double discount, double amount, double price, long businessUnitID,
			String reference, double minAmount, double maxAmount, int weekNo, double weight) {
		InvoiceLineVarious line = newVariousLine(invoiceHeader, code, description, businessUnitID);
		double lineAmount = amount;
		if (minAmount != 0.0 && lineAmount < minAmount) {
			lineAmount = minAmount;
		}
		if (maxAmount != 0.0 && lineAmount > maxAmount) {
			lineAmount = maxAmount;
		}
		line.setBilledQty(billedQty);
		line.setPercentage(percentage);
		line.setDiscountPercentage(discount);
		line.setAmount(ABSNumberUtils.round(lineAmount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
		line.setPrice(price);
		line.setPnReference(reference);
		line.setExtend(true);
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
		line.setSubjectToMinimum(type != null && type.isIncludeInMinimumCalc());
		line.setCode(code);
		line.setDescription(description);
		line.setTemporarDummyID(invoiceEntities.getAndIncrementCrtTemporarDummyID());
		line.setLineNumber(invoiceEntities.getAndIncrementLastLineNumber());
		line.setProcessingBusinessUnit(new obvatia.bl.plant.BusinessUnit(businessUnitID));
		invoiceHeader.getInvoiceLines().add(line);
		return line;
	}
}
