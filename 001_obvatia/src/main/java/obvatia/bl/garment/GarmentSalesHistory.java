/*
 * Records one sale or charge of garments: what was sold (product, size, quality grade, quantity),
 * at what price, discount and amount, to which customer, department, distribution point and wearer
 * employment, and from which stock room, unique item and work order line. It only carries values.
 * Nothing here computes amount from price and quantity, or the day, week and year from salesdate,
 * so the code that fills it must keep these in line. Two business units are kept, one for
 * processing and one for invoicing.
 */
package obvatia.bl.garment;

import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.scan.UniqueItem;
import java.sql.Timestamp;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.PersistentObject;

/**
 * GarmentSalesHistory business object.
 */
public class GarmentSalesHistory extends PersistentObject {

	private static final long serialVersionUID = 1L;

	public GarmentSalesHistory() {
	}

	/**
	 * Passes the id of an existing row to PersistentObject; every field of this class stays at its
	 * default until set.
	 */
	public GarmentSalesHistory(long id) {
		super(id);
	}

	/**
	 * amount, discountPercentage and salesPrice are doubles stored as given, with no rounding,
	 * range check or link to quantity, and the class does not fix whether 10 means ten percent or
	 * a fraction.
	 */
	private double amount;
	private double discountPercentage;
	private DistributionPoint distributionPoint;
	private BusinessUnit processBusinessUnit;
	private Product product;
	private int quantity;
	private double salesPrice;
	private Timestamp salesdate;
	private SizeDefinition sizeDefinition;
	/**
	 * A bare int with no constants or transitions defined in this class; a new object starts at 0.
	 */
	private int status;
	private WearerEmployment wearerEmployment;
	private WorkOrderLineEmblem workOrderLineEmblem;
	private WorkOrderLine workOrderLine;
	/**
	 * False until set; nothing in the class derives it from customer or wearerEmployment.
	 */
	private boolean customerRelated;
	/**
	 * Stored as given, with no range check.
	 */
	private double resValPercentage;

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public double getDiscountPercentage() {
		return discountPercentage;
	}

	public void setDiscountPercentage(double discountPercentage) {
		this.discountPercentage = discountPercentage;
	}

	public DistributionPoint getDistributionPoint() {
		return distributionPoint;
	}

	public void setDistributionPoint(DistributionPoint distributionPoint) {
		this.distributionPoint = distributionPoint;
	}

	public BusinessUnit getProcessBusinessUnit() {
		return processBusinessUnit;
	}

	public void setProcessBusinessUnit(BusinessUnit processBusinessUnit) {
		this.processBusinessUnit = processBusinessUnit;
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public double getSalesPrice() {
		return salesPrice;
	}

	public void setSalesPrice(double salesPrice) {
		this.salesPrice = salesPrice;
	}

	public Timestamp getSalesdate() {
		return salesdate;
	}

	public void setSalesdate(Timestamp salesdate) {
		this.salesdate = salesdate;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public WearerEmployment getWearerEmployment() {
		return wearerEmployment;
	}

	public void setWearerEmployment(WearerEmployment wearerEmployment) {
		this.wearerEmployment = wearerEmployment;
	}

	public WorkOrderLineEmblem getWorkOrderLineEmblem() {
		return workOrderLineEmblem;
	}

	public void setWorkOrderLineEmblem(WorkOrderLineEmblem workOrderLineEmblem) {
		this.workOrderLineEmblem = workOrderLineEmblem;
	}

	public WorkOrderLine getWorkOrderLine() {
		return workOrderLine;
	}

	public void setWorkOrderLine(WorkOrderLine workOrderLine) {
		this.workOrderLine = workOrderLine;
	}

	public boolean getCustomerRelated() {
		return customerRelated;
	}

	public void setCustomerRelated(boolean customerRelated) {
		this.customerRelated = customerRelated;
	}

	public double getResValPercentage() {
		return resValPercentage;
	}

	public void setResValPercentage(double resValPercentage) {
		this.resValPercentage = resValPercentage;
	}

	/**
	 * These references, like the ones above, are null until set, so readers must allow for a sale
	 * with no stock room, unique item or reason code.
	 */
	private Currency currency;
	private Customer customer;
	/**
	 * Kept apart from salesdate: setting salesdate changes none of day, week and year, and setting
	 * them does not change salesdate.
	 */
	private int day;
	private Department department;
	private BusinessUnit invoiceBusinessUnit;
	private QualityGrade qualityGrade;
	private ReasonCode reasonCode;
	private StockRoom stockRoom;
	private UniqueItem uniqueItem;
	private int week;
	private int year;

	public Currency getCurrency() {
		return currency;
	}

	public void setCurrency(Currency currency) {
		this.currency = currency;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public int getDay() {
		return day;
	}

	public void setDay(int day) {
		this.day = day;
	}

	public Department getDepartment() {
		return department;
	}

	public void setDepartment(Department department) {
		this.department = department;
	}

	public BusinessUnit getInvoiceBusinessUnit() {
		return invoiceBusinessUnit;
	}

	public void setInvoiceBusinessUnit(BusinessUnit invoiceBusinessUnit) {
		this.invoiceBusinessUnit = invoiceBusinessUnit;
	}

	public QualityGrade getQualityGrade() {
		return qualityGrade;
	}

	public void setQualityGrade(QualityGrade qualityGrade) {
		this.qualityGrade = qualityGrade;
	}

	public ReasonCode getReasonCode() {
		return reasonCode;
	}

	public void setReasonCode(ReasonCode reasonCode) {
		this.reasonCode = reasonCode;
	}

	public StockRoom getStockRoom() {
		return stockRoom;
	}

	public void setStockRoom(StockRoom stockRoom) {
		this.stockRoom = stockRoom;
	}

	public UniqueItem getUniqueItem() {
		return uniqueItem;
	}

	public void setUniqueItem(UniqueItem uniqueItem) {
		this.uniqueItem = uniqueItem;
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

	/**
	 * A string key of its own, separate from the long id handed to PersistentObject; nothing here
	 * ties one to the other.
	 */
	private String primaryID;

	public String getPrimaryID() {
		return primaryID;
	}

	public void setPrimaryID(String primaryID) {
		this.primaryID = primaryID;
	}

}
