/*
 * Persistent history row of soil quantities for one customer link, product link and size
 * definition link. It is placed in time by a receiving date plus separate day number, week and
 * year fields. It is tied to an invoice header, a bag tag, a distribution point and two business
 * units, one for processing and one for invoicing. All values are stored exactly as set: no
 * quantity is derived from another, and the time fields are not computed from the receiving date.
 */
package obvatia.bl.billing;

import obvatia.bl.PersistentObject;
import java.sql.Date;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.ProductLink;
import obvatia.bl.product.SizeDefinitionLink;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.delivery.BagTag;

/**
 * Business object SoilHistory.
 */
public class SoilHistory extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private CustomerLink customerLink;
	/**
	 * Both processBusinessUnit and invoiceBusinessUnit, the latter declared further down, are
	 * independent fields. They may differ or be null.
	 */
	private BusinessUnit processBusinessUnit;
	private ProductLink productLink;
	/**
	 * The five quantity columns are separate: none is the sum of the others in this class, so any
	 * total has to be built by the caller. There is no range check, so negative values pass
	 * through.
	 */
	private int quantityAbused;
	private int quantityCleanReturn;
	private int quantityHeavySoil;
	private int quantityLoss;
	private int quantitySoil;
	/**
	 * Day number, week and year are stored apart from receivingDate and are not derived from it.
	 * Calling one setter leaves the other fields unchanged, so callers must keep them consistent.
	 */
	private int dayNumber;
	/**
	 * The invoice header this row is tied to; it stays null until setInvoiceHeader is called.
	 */
	private InvoiceHeader invoiceHeader;
	private Date receivingDate;
	private int week;
	private int year;

	public CustomerLink getCustomerLink() {
		return customerLink;
	}

	public void setCustomerLink(CustomerLink customerLink) {
		this.customerLink = customerLink;
	}

	public BusinessUnit getProcessBusinessUnit() {
		return processBusinessUnit;
	}

	public void setProcessBusinessUnit(BusinessUnit processBusinessUnit) {
		this.processBusinessUnit = processBusinessUnit;
	}

	public ProductLink getProductLink() {
		return productLink;
	}

	public void setProductLink(ProductLink productLink) {
		this.productLink = productLink;
	}

	public int getQuantityAbused() {
		return quantityAbused;
	}

	public void setQuantityAbused(int quantityAbused) {
		this.quantityAbused = quantityAbused;
	}

	public int getQuantityCleanReturn() {
		return quantityCleanReturn;
	}

	public void setQuantityCleanReturn(int quantityCleanReturn) {
		this.quantityCleanReturn = quantityCleanReturn;
	}

	public int getQuantityHeavySoil() {
		return quantityHeavySoil;
	}

	public void setQuantityHeavySoil(int quantityHeavySoil) {
		this.quantityHeavySoil = quantityHeavySoil;
	}

	public int getQuantityLoss() {
		return quantityLoss;
	}

	public void setQuantityLoss(int quantityLoss) {
		this.quantityLoss = quantityLoss;
	}

	public int getQuantitySoil() {
		return quantitySoil;
	}

	public void setQuantitySoil(int quantitySoil) {
		this.quantitySoil = quantitySoil;
	}

	public int getDayNumber() {
		return dayNumber;
	}

	public void setDayNumber(int dayNumber) {
		this.dayNumber = dayNumber;
	}

	public InvoiceHeader getInvoiceHeader() {
		return invoiceHeader;
	}

	public void setInvoiceHeader(InvoiceHeader invoiceHeader) {
		this.invoiceHeader = invoiceHeader;
	}

	public Date getReceivingDate() {
		return receivingDate;
	}

	public void setReceivingDate(Date receivingDate) {
		this.receivingDate = receivingDate;
	}

	public int getWeek() {
		return week;
	}

	public void setWeek(int week) {
		this.week = week;
	}

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	private BusinessUnit invoiceBusinessUnit;
	/**
	 * A link object rather than the SizeDefinition itself, unlike SoilLine, which holds a
	 * SizeDefinition.
	 */
	private SizeDefinitionLink sizeDefinitionLink;

	public BusinessUnit getInvoiceBusinessUnit() {
		return invoiceBusinessUnit;
	}

	public void setInvoiceBusinessUnit(BusinessUnit invoiceBusinessUnit) {
		this.invoiceBusinessUnit = invoiceBusinessUnit;
	}

	public SizeDefinitionLink getSizeDefinitionLink() {
		return sizeDefinitionLink;
	}

	public void setSizeDefinitionLink(SizeDefinitionLink sizeDefinitionLink) {
		this.sizeDefinitionLink = sizeDefinitionLink;
	}

	private BagTag bagTag;
	private DistributionPoint distributionPoint;

	public BagTag getBagTag() {
		return bagTag;
	}

	public void setBagTag(BagTag bagTag) {
		this.bagTag = bagTag;
	}

	public DistributionPoint getDistributionPoint() {
		return distributionPoint;
	}

	public void setDistributionPoint(DistributionPoint distributionPoint) {
		this.distributionPoint = distributionPoint;
	}
}
