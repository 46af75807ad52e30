/*
 * Record of one residual value calculation for a unique item. It stores when the calculation ran
 * (timestamp, week and year) and what it was for: customer, department, distribution point, wearer
 * employment, product, size and finishing method. It also stores the scheme and definition
 * applied, beside fields mirroring their settings, and the resulting percentage and amount. The
 * class declares only setters, so the record is filled field by field. definitionType, the ranges
 * and the percentages mirror ResValSchemeDefinition, while calculationBasis, calculationWeeks and
 * replacementPriceType mirror ResidualValueScheme.
 */
package obvatia.bl.customer;

import java.sql.Date;
import java.sql.Timestamp;
import obvatia.bl.PersistentObject;
import obvatia.bl.garment.WearerEmploymentLink;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.ProductLink;
import obvatia.bl.product.SizeDefinitionLink;
import obvatia.bl.scan.UniqueItemLink;

/**
 * Residual value history.
 */
public class ResidualValueHistory extends PersistentObject {

	private int baseCalculationWeeks;
	private int calculationBasis;
	private Timestamp calculationDate;
	private int calculationWeeks;
	private Currency currency;
	private CustomerLink customerLink;
	/**
	 * A byte here, whereas ResValSchemeDefinition keeps its type as an int with TYPE_FIXED 1 and
	 * TYPE_LINEAR 2. Both values fit in a byte.
	 */
	private byte definitionType;
	private DepartmentLink departmentLink;
	private DistributionPointLink distributionPointLink;
	private double endPercentage;
	/**
	 * endRange and startRange correspond to rangeEnd and rangeStart of ResValSchemeDefinition,
	 * whose contains() includes both ends.
	 */
	private int endRange;
	private FinishingMethod finishingMethod;
	private double fixedPercentage;
	private ProductLink productLink;
	private double replacementPrice;
	/**
	 * A byte here, while ResidualValueScheme keeps replacementPriceType as an int. Setting this
	 * field from the scheme's value therefore needs a cast, which keeps only the low 8 bits.
	 */
	private byte replacementPriceType;
	private ResValSchemeDefinition resValSchemeDefinition;
	private double residualValueAmount;
	/**
	 * For a linear definition the percentage follows ResValSchemeDefinition.getPercentage. For
	 * example, with range 0 to 52, start 100 and end 20, age 26 gives 100 + (20 - 100) * 26 / 52 =
	 * 60.
	 */
	private double residualValuePercentage;
	private ResidualValueScheme residualValueScheme;
	private String residualValueSchemeCode;
	private SizeDefinitionLink sizeDefinitionLink;
	private double startPercentage;
	private int startRange;
	private int transactionType;
	private UniqueItemLink uniqueItemLink;
	/**
	 * When the scheme's basis is not BASIS_WEEKS, ResidualValueScheme.determineResidualValue takes
	 * the total washes itself as the age.
	 */
	private int washes;
	private WearerEmploymentLink wearerEmploymentLink;
	private int week;
	/**
	 * With BASIS_WEEKS, the scheme derives the age from days in circulation, rounded up to whole
	 * weeks. So 8 days give 2 weeks, and 14 days also give 2.
	 */
	private int weeksInCirc;
	private int weeksOnStock;
	private int year;

	public void setBaseCalculationWeeks(int baseCalculationWeeks) {
		this.baseCalculationWeeks = baseCalculationWeeks;
	}

	public void setCalculationBasis(int calculationBasis) {
		this.calculationBasis = calculationBasis;
	}

	public void setCalculationDate(Timestamp calculationDate) {
		this.calculationDate = calculationDate;
	}

	public void setCalculationWeeks(int calculationWeeks) {
		this.calculationWeeks = calculationWeeks;
	}

	public void setCurrency(Currency currency) {
		this.currency = currency;
	}

	public void setCustomerLink(CustomerLink customerLink) {
		this.customerLink = customerLink;
	}

	public void setDefinitionType(byte definitionType) {
		this.definitionType = definitionType;
	}

	public void setDepartmentLink(DepartmentLink departmentLink) {
		this.departmentLink = departmentLink;
	}

	public void setDistributionPointLink(DistributionPointLink distributionPointLink) {
		this.distributionPointLink = distributionPointLink;
	}

	public void setEndPercentage(double endPercentage) {
		this.endPercentage = endPercentage;
	}

	public void setEndRange(int endRange) {
		this.endRange = endRange;
	}

	public void setFinishingMethod(FinishingMethod finishingMethod) {
		this.finishingMethod = finishingMethod;
	}

	public void setFixedPercentage(double fixedPercentage) {
		this.fixedPercentage = fixedPercentage;
	}

	public void setProductLink(ProductLink productLink) {
		this.productLink = productLink;
	}

	public void setReplacementPrice(double replacementPrice) {
		this.replacementPrice = replacementPrice;
	}

	public void setReplacementPriceType(byte replacementPriceType) {
		this.replacementPriceType = replacementPriceType;
	}

	public void setResValSchemeDefinition(ResValSchemeDefinition resValSchemeDefinition) {
		this.resValSchemeDefinition = resValSchemeDefinition;
	}

	public void setResidualValueAmount(double residualValueAmount) {
		this.residualValueAmount = residualValueAmount;
	}

	public void setResidualValuePercentage(double residualValuePercentage) {
		this.residualValuePercentage = residualValuePercentage;
	}

	public void setResidualValueScheme(ResidualValueScheme residualValueScheme) {
		this.residualValueScheme = residualValueScheme;
	}

	public void setResidualValueSchemeCode(String residualValueSchemeCode) {
		this.residualValueSchemeCode = residualValueSchemeCode;
	}

	public void setSizeDefinitionLink(SizeDefinitionLink sizeDefinitionLink) {
		this.sizeDefinitionLink = sizeDefinitionLink;
	}

	public void setStartPercentage(double startPercentage) {
		this.startPercentage = startPercentage;
	}

	public void setStartRange(int startRange) {
		this.startRange = startRange;
	}

	public void setTransactionType(int transactionType) {
		this.transactionType = transactionType;
	}

	public void setUniqueItemLink(UniqueItemLink uniqueItemLink) {
		this.uniqueItemLink = uniqueItemLink;
	}

	public void setWashes(int washes) {
		this.washes = washes;
	}

	public void setWearerEmploymentLink(WearerEmploymentLink wearerEmploymentLink) {
		this.wearerEmploymentLink = wearerEmploymentLink;
	}

	public void setWeek(int week) {
		this.week = week;
	}

	public void setWeeksInCirc(int weeksInCirc) {
		this.weeksInCirc = weeksInCirc;
	}

	public void setWeeksOnStock(int weeksOnStock) {
		this.weeksOnStock = weeksOnStock;
	}

	public void setYear(int year) {
		this.year = year;
	}
}
