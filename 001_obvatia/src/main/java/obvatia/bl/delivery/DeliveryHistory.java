/*
 * Persistent record of one delivered item: the ordered, delivered, shortage and standard amounts;
 * the customer, department, distribution point, product, size and finishing method it concerns;
 * prices, discount and currency; the invoicing and processing business units; and the delivery
 * date with its day number, week and year. Each field is set and read independently, and no setter
 * derives or checks another field. It refers to a packing-note line and to parent products only by
 * raw IDs.
 */
package obvatia.bl.delivery;

import java.sql.Date;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.DepartmentLink;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.ProductLink;
import obvatia.bl.product.SizeDefinitionLink;

/**
 * Business object: delivery history.
 */
public class DeliveryHistory extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * A plain ID rather than a loaded PackingNoteLine object, so the line itself needs a separate
	 * lookup.
	 */
	private long packingNoteLineID;
	/**
	 * Whole-number counts; amountShortage is stored, not computed from the ordered and delivered
	 * amounts, so all three have to be set together to stay consistent.
	 */
	private long amountDelivered;
	private long amountOrdered;
	private long amountShortage;
	/**
	 * A double, unlike the three long amounts beside it, so it can hold a fraction.
	 */
	private double amountStandard;
	private CustomerLink customerLink;
	private DistributionPointLink distributionPointLink;
	private FinishingMethod finishingMethod;
	private ProductLink productLink;
	private SizeDefinitionLink sizeDefinitionLink;
	private Currency currency;
	/**
	 * Calendar parts kept beside deliveryDate; setDeliveryDate does not update them, so whoever
	 * sets the date also sets these.
	 */
	private int dayNumber;
	private Date deliveryDate;
	private DepartmentLink departmentLink;
	/**
	 * Discount, price and internal price are independent doubles; nothing here applies the
	 * discount to either price.
	 */
	private double discount;
	private double internalPrice;
	/**
	 * Two business units are kept apart, one for invoicing and one for processing; they may be the
	 * same object or differ.
	 */
	private BusinessUnit invoiceBusinessUnit;
	/**
	 * Stored as a short, with no meaning enforced here.
	 */
	private short packIndication;
	/**
	 * Raw IDs of parent products; they read 0 when unset, the default for longs.
	 */
	private long parentPackProductID;
	private long parentProductID;
	private double pieceWeight;
	private double price;
	private BusinessUnit processBusinessUnit;
	private int week;
	private int year;

	/**
	 * Leaves every reference null and every number zero; callers fill the fields through the
	 * setters.
	 */
	public DeliveryHistory() {
	}

	/**
	 * Passes the ID to PersistentObject; no other field is loaded.
	 */
	public DeliveryHistory(long id) {
		super(id);
	}

	public long getAmountDelivered() {
		return amountDelivered;
	}

	public void setAmountDelivered(long amountDelivered) {
		this.amountDelivered = amountDelivered;
	}

	public long getAmountOrdered() {
		return amountOrdered;
	}

	public void setAmountOrdered(long amountOrdered) {
		this.amountOrdered = amountOrdered;
	}

	public long getAmountShortage() {
		return amountShortage;
	}

	public void setAmountShortage(long amountShortage) {
		this.amountShortage = amountShortage;
	}

	public double getAmountStandard() {
		return amountStandard;
	}

	public void setAmountStandard(double amountStandard) {
		this.amountStandard = amountStandard;
	}

	public CustomerLink getCustomerLink() {
		return customerLink;
	}

	public void setCustomerLink(CustomerLink customerLink) {
		this.customerLink = customerLink;
	}

	public DistributionPointLink getDistributionPointLink() {
		return distributionPointLink;
	}

	public void setDistributionPointLink(DistributionPointLink distributionPointLink) {
		this.distributionPointLink = distributionPointLink;
	}

	public FinishingMethod getFinishingMethod() {
		return finishingMethod;
	}

	public void setFinishingMethod(FinishingMethod finishingMethod) {
		this.finishingMethod = finishingMethod;
	}

	public ProductLink getProductLink() {
		return productLink;
	}

	public void setProductLink(ProductLink productLink) {
		this.productLink = productLink;
	}

	public SizeDefinitionLink getSizeDefinitionLink() {
		return sizeDefinitionLink;
	}

	public void setSizeDefinitionLink(SizeDefinitionLink sizeDefinitionLink) {
		this.sizeDefinitionLink = sizeDefinitionLink;
	}

	public Currency getCurrency() {
		return currency;
	}

	public void setCurrency(Currency currency) {
		this.currency = currency;
	}

	public int getDayNumber() {
		return dayNumber;
	}

	public void setDayNumber(int dayNumber) {
		this.dayNumber = dayNumber;
	}

	public Date getDeliveryDate() {
		return deliveryDate;
	}

	public void setDeliveryDate(Date deliveryDate) {
		this.deliveryDate = deliveryDate;
	}

	public DepartmentLink getDepartmentLink() {
		return departmentLink;
	}

	public void setDepartmentLink(DepartmentLink departmentLink) {
		this.departmentLink = departmentLink;
	}

	public double getDiscount() {
		return discount;
	}

	public void setDiscount(double discount) {
		this.discount = discount;
	}

	public double getInternalPrice() {
		return internalPrice;
	}

	public void setInternalPrice(double internalPrice) {
		this.internalPrice = internalPrice;
	}

	public BusinessUnit getInvoiceBusinessUnit() {
		return invoiceBusinessUnit;
	}

	public void setInvoiceBusinessUnit(BusinessUnit invoiceBusinessUnit) {
		this.invoiceBusinessUnit = invoiceBusinessUnit;
	}

	public short getPackIndication() {
		return packIndication;
	}

	public void setPackIndication(short packIndication) {
		this.packIndication = packIndication;
	}

	public long getParentPackProductID() {
		return parentPackProductID;
	}

	public void setParentPackProductID(long parentPackProductID) {
		this.parentPackProductID = parentPackProductID;
	}

	public long getParentProductID() {
		return parentProductID;
	}

	public void setParentProductID(long parentProductID) {
		this.parentProductID = parentProductID;
	}

	public double getPieceWeight() {
		return pieceWeight;
	}

	public void setPieceWeight(double pieceWeight) {
		this.pieceWeight = pieceWeight;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public BusinessUnit getProcessBusinessUnit() {
		return processBusinessUnit;
	}

	public void setProcessBusinessUnit(BusinessUnit processBusinessUnit) {
		this.processBusinessUnit = processBusinessUnit;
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

	public long getPackingNoteLineID() {
		return packingNoteLineID;
	}

	public void setPackingNoteLineID(long packingNoteLineID) {
		this.packingNoteLineID = packingNoteLineID;
	}

}
