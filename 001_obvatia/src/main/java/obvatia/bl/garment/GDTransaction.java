/*
 * Business object for one garment dispenser transaction record. It holds the wearer's number,
 * names, sex, active and inactive dates, card and admin numbers, and the product, size and grade
 * as text codes. It also holds batch and export data, a status and an optional dispenser message,
 * and is tied to a customer and a business unit. Getters and setters only store and return values,
 * and nothing here checks the fields or keeps them consistent with one another.
 */
package obvatia.bl.garment;

import obvatia.bl.delivery.Status;
import java.sql.Date;
import java.sql.Timestamp;
import obvatia.bl.customer.Customer;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.PersistentObject;

/**
 * GDTransaction business object.
 */
public class GDTransaction extends PersistentObject {

	/**
	 * Fixed serialization version: changing it makes previously serialized instances unreadable.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Fields start at Java defaults: references null, numbers 0, booleans false.
	 */
	public GDTransaction() {
	}

	/**
	 * Builds an instance for an existing id, which is handed to the superclass.
	 */
	public GDTransaction(long id) {
		super(id);
	}

	/**
	 * The plain dates use java.sql.Date, which stands for a day only, while creationDate is a
	 * Timestamp and keeps the time of day as well.
	 */
	private Date acceptDate;
	private String adminNr;
	private Date batchDate;
	/**
	 * batchNumber, departmentNumber, numberOfWashings and wearerNumber are primitive longs, so an
	 * unset value reads as 0 and cannot be told apart from a real 0.
	 */
	private long batchNumber;
	/**
	 * Customer and business unit are held as whole objects, while department, product, size and
	 * grade are held only as numbers or codes that this class never resolves.
	 */
	private BusinessUnit businessUnit;
	private String cardNumber;
	/**
	 * changesPerWeek, credit, fieldIndex, priority and gdTransactionType are plain ints with no
	 * range check and a default of 0.
	 */
	private int changesPerWeek;
	private String costCenterCode;
	private Timestamp creationDate;
	private int credit;
	private Customer customer;
	private long departmentNumber;
	private Date exportDate;
	private int fieldIndex;
	private String functionCode;
	private String garmentDispenserCode;
	/**
	 * The dispenser message and the status are optional references and stay null until they are
	 * set.
	 */
	private GarmentDispenserMessage garmentDispenserMessage;
	private int gdTransactionType;
	private String gradeCode;
	private Date lastIssueDate;
	private long numberOfWashings;
	private String oldAdminNumber;
	private String oldGDNumber;
	private String primaryID;
	private int priority;
	private String productCode;
	private String productDescription;
	private Date productTransactionDate;
	private String remark;
	private String secondaryID;
	private String sex;
	private String sizeCode;
	private Status status;
	private Date wearerDateActive;
	private Date wearerDateInactive;
	private String wearerFirstName;
	private String wearerName;
	private long wearerNumber;
	/**
	 * customerOwned and personalizedItem are primitive booleans, so an unset value reads as false.
	 */
	private boolean customerOwned;
	/**
	 * dummyForPool is a boxed Boolean with three states: true, false and null for unknown.
	 */
	private Boolean dummyForPool;
	private boolean personalizedItem;
	private String oldGDCode;

	public Date getAcceptDate() {
		return acceptDate;
	}

	public void setAcceptDate(Date acceptDate) {
		this.acceptDate = acceptDate;
	}

	public String getAdminNr() {
		return adminNr;
	}

	public void setAdminNr(String adminNr) {
		this.adminNr = adminNr;
	}

	public Date getBatchDate() {
		return batchDate;
	}

	public void setBatchDate(Date batchDate) {
		this.batchDate = batchDate;
	}

	public long getBatchNumber() {
		return batchNumber;
	}

	public void setBatchNumber(long batchNumber) {
		this.batchNumber = batchNumber;
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}

	public String getCardNumber() {
		return cardNumber;
	}

	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}

	public int getChangesPerWeek() {
		return changesPerWeek;
	}

	public void setChangesPerWeek(int changesPerWeek) {
		this.changesPerWeek = changesPerWeek;
	}

	public String getCostCenterCode() {
		return costCenterCode;
	}

	public void setCostCenterCode(String costCenterCode) {
		this.costCenterCode = costCenterCode;
	}

	public Timestamp getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(Timestamp creationDate) {
		this.creationDate = creationDate;
	}

	public int getCredit() {
		return credit;
	}

	public void setCredit(int credit) {
		this.credit = credit;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public long getDepartmentNumber() {
		return departmentNumber;
	}

	public void setDepartmentNumber(long departmentNumber) {
		this.departmentNumber = departmentNumber;
	}

	public Date getExportDate() {
		return exportDate;
	}

	public void setExportDate(Date exportDate) {
		this.exportDate = exportDate;
	}

	public int getFieldIndex() {
		return fieldIndex;
	}

	public void setFieldIndex(int fieldIndex) {
		this.fieldIndex = fieldIndex;
	}

	public String getFunctionCode() {
		return functionCode;
	}

	public void setFunctionCode(String functionCode) {
		this.functionCode = functionCode;
	}

	public String getGarmentDispenserCode() {
		return garmentDispenserCode;
	}

	public void setGarmentDispenserCode(String garmentDispenserCode) {
		this.garmentDispenserCode = garmentDispenserCode;
	}

	public GarmentDispenserMessage getGarmentDispenserMessage() {
		return garmentDispenserMessage;
	}

	public void setGarmentDispenserMessage(GarmentDispenserMessage garmentDispenserMessage) {
		this.garmentDispenserMessage = garmentDispenserMessage;
	}

	public int getGdTransactionType() {
		return gdTransactionType;
	}

	public void setGdTransactionType(int gdTransactionType) {
		this.gdTransactionType = gdTransactionType;
	}

	public String getGradeCode() {
		return gradeCode;
	}

	public void setGradeCode(String gradeCode) {
		this.gradeCode = gradeCode;
	}

	public Date getLastIssueDate() {
		return lastIssueDate;
	}

	public void setLastIssueDate(Date lastIssueDate) {
		this.lastIssueDate = lastIssueDate;
	}

	public long getNumberOfWashings() {
		return numberOfWashings;
	}

	public void setNumberOfWashings(long numberOfWashings) {
		this.numberOfWashings = numberOfWashings;
	}

	public String getOldAdminNumber() {
		return oldAdminNumber;
	}

	public void setOldAdminNumber(String oldAdminNumber) {
		this.oldAdminNumber = oldAdminNumber;
	}

	public String getOldGDNumber() {
		return oldGDNumber;
	}

	public void setOldGDNumber(String oldGDNumber) {
		this.oldGDNumber = oldGDNumber;
	}

	public String getPrimaryID() {
		return primaryID;
	}

	public void setPrimaryID(String primaryID) {
		this.primaryID = primaryID;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public String getProductCode() {
		return productCode;
	}

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}

	public String getProductDescription() {
		return productDescription;
	}

	public void setProductDescription(String productDescription) {
		this.productDescription = productDescription;
	}

	public Date getProductTransactionDate() {
		return productTransactionDate;
	}

	public void setProductTransactionDate(Date productTransactionDate) {
		this.productTransactionDate = productTransactionDate;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getSecondaryID() {
		return secondaryID;
	}

	public void setSecondaryID(String secondaryID) {
		this.secondaryID = secondaryID;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getSizeCode() {
		return sizeCode;
	}

	public void setSizeCode(String sizeCode) {
		this.sizeCode = sizeCode;
	}

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	public Date getWearerDateActive() {
		return wearerDateActive;
	}

	public void setWearerDateActive(Date wearerDateActive) {
		this.wearerDateActive = wearerDateActive;
	}

	public Date getWearerDateInactive() {
		return wearerDateInactive;
	}

	public void setWearerDateInactive(Date wearerDateInactive) {
		this.wearerDateInactive = wearerDateInactive;
	}

	public String getWearerFirstName() {
		return wearerFirstName;
	}

	public void setWearerFirstName(String wearerFirstName) {
		this.wearerFirstName = wearerFirstName;
	}

	public String getWearerName() {
		return wearerName;
	}

	public void setWearerName(String wearerName) {
		this.wearerName = wearerName;
	}

	public long getWearerNumber() {
		return wearerNumber;
	}

	public void setWearerNumber(long wearerNumber) {
		this.wearerNumber = wearerNumber;
	}

	public boolean isCustomerOwned() {
		return customerOwned;
	}

	public void setCustomerOwned(boolean customerOwned) {
		this.customerOwned = customerOwned;
	}

	/**
	 * Returns the Boolean itself, so callers must test for null before unboxing, or a
	 * NullPointerException is thrown.
	 */
	public Boolean isDummyForPool() {
		return dummyForPool;
	}

	/**
	 * Accepts null, which puts the flag back into its unknown state.
	 */
	public void setDummyForPool(Boolean dummyForPool) {
		this.dummyForPool = dummyForPool;
	}

	public boolean isPersonalizedItem() {
		return personalizedItem;
	}

	public void setPersonalizedItem(boolean personalizedItem) {
		this.personalizedItem = personalizedItem;
	}

	public String getOldGDCode() {
		return oldGDCode;
	}

	/**
	 * The old GD code is stored apart from the old GD and admin numbers, and all three are free
	 * text.
	 */
	public void setOldGDCode(String oldGDCode) {
		this.oldGDCode = oldGDCode;
	}

}
