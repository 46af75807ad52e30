/*
 * Records one repair as independent fields, each with its own getter and setter, with identity
 * handled by PersistentObject. The repair timestamp and the separate day, week and year ints are
 * stored independently. The item is referenced as UniqueItemNonPool rather than the UniqueItem
 * type used by the other scan history records.
 */
package obvatia.bl.scan;

import java.sql.Timestamp;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.Product;

/**
 * Business object: repair history.
 */
public class RepairHistory extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private BusinessUnit businessUnit;
	private Customer customer;
	private boolean customerOwned;
	/**
	 * Whole minutes as an int. Nothing here copies RepairType's defaultTime into it, so it reads 0
	 * until set.
	 */
	private int minutes;
	/**
	 * Text kept separate from uniqueItem; the two are not cross-checked.
	 */
	private String primaryID;
	private Product product;
	private int quantity;
	/**
	 * Any int is accepted; the class gives no meaning to its values.
	 */
	private int status;
	/**
	 * An int here, unlike the double amounts in the other history records, so assigning 12.75
	 * needs a cast, which stores 12.
	 */
	private int amount;
	/**
	 * Day, week and year default to 0, and setRepairDate does not fill them.
	 */
	private int day;
	private DistributionPoint distributionPoint;
	private Timestamp repairDate;
	private RepairType repairType;
	private UniqueItemNonPool uniqueItem;
	private WearerEmployment wearerEmployment;
	private int week;
	private int year;

	public RepairHistory() {
	}

	public RepairHistory(long id) {
		super(id);
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public int getDay() {
		return day;
	}

	public void setDay(int day) {
		this.day = day;
	}

	public DistributionPoint getDistributionPoint() {
		return distributionPoint;
	}

	public void setDistributionPoint(DistributionPoint distributionPoint) {
		this.distributionPoint = distributionPoint;
	}

	public Timestamp getRepairDate() {
		return repairDate;
	}

	/**
	 * Timestamp stored as given; null is accepted.
	 */
	public void setRepairDate(Timestamp repairDate) {
		this.repairDate = repairDate;
	}

	public RepairType getRepairType() {
		return repairType;
	}

	public void setRepairType(RepairType repairType) {
		this.repairType = repairType;
	}

	public UniqueItemNonPool getUniqueItem() {
		return uniqueItem;
	}

	public void setUniqueItem(UniqueItemNonPool uniqueItem) {
		this.uniqueItem = uniqueItem;
	}

	public WearerEmployment getWearerEmployment() {
		return wearerEmployment;
	}

	public void setWearerEmployment(WearerEmployment wearerEmployment) {
		this.wearerEmployment = wearerEmployment;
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

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public boolean isCustomerOwned() {
		return customerOwned;
	}

	public void setCustomerOwned(boolean customerOwned) {
		this.customerOwned = customerOwned;
	}

	public int getMinutes() {
		return minutes;
	}

	public void setMinutes(int minutes) {
		this.minutes = minutes;
	}

	public String getPrimaryID() {
		return primaryID;
	}

	public void setPrimaryID(String primaryID) {
		this.primaryID = primaryID;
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

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

}
