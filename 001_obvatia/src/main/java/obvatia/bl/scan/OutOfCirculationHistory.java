/*
 * Holds one record of an item leaving circulation as a set of independent fields, each with its
 * own getter and setter. Identity comes from PersistentObject through the id constructor. No
 * method reads or derives one field from another: the timestamp, the day, week and year numbers,
 * the percentages, the amount and the residual value all stay exactly as set, so whoever fills the
 * object must keep them consistent. Setters store the passed reference itself, so later changes to
 * a passed Currency, Customer or Product object show through this record.
 */
package obvatia.bl.scan;

import java.sql.Date;
import java.sql.Timestamp;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

/**
 * Business object: out of circulation history.
 */
public class OutOfCirculationHistory extends PersistentObject {

	/**
	 * Java serialization checks this class version number; changing it makes data written with the
	 * old value unreadable by this class.
	 */
	private static final long serialVersionUID = 1L;

	private Currency currency;
	/**
	 * Three BusinessUnit references are kept apart (invoiced, process and forBusinessUnit). They
	 * may name the same unit or different ones, and each can be null on its own.
	 */
	private BusinessUnit invoicedBusinessUnit;
	/**
	 * Kept as text, not as a link to uniqueItem, so it holds whatever string was set even if
	 * uniqueItem is null or refers to another item.
	 */
	private String primaryID;
	/**
	 * Defaults to false. Nothing ties it to whether customer is set, so a record can carry a
	 * customer with this flag false, or the reverse.
	 */
	private boolean customerRelated;
	/**
	 * Date-only java.sql.Date values, while outOfCircDate below is a Timestamp with a time of day;
	 * both stay null until set.
	 */
	private Date endDateFullRent;
	private Date inCircDate;
	/**
	 * Plain int with no unit enforced here; zero is both the default and a storable value, so a
	 * reader can't tell an unset lifetime from zero.
	 */
	private int normLifeTime;
	/**
	 * Stored as a double, so money carries binary floating-point rounding: a caller adding 0.1 and
	 * 0.2 before setting stores 0.30000000000000004.
	 */
	private double amount;
	/**
	 * Integer code; any int is accepted and the class gives no meaning to its values.
	 */
	private int chargeType;
	private Customer customer;
	private DistributionPoint distributionPoint;
	/**
	 * Held as a bare long ID rather than an object reference, like the two invoice IDs below; an
	 * unset ID reads as 0.
	 */
	private long dummyFinishingMethodID;
	private long invoiceHeaderID;
	private long invoiceLineSubtypeID;
	/**
	 * Timestamp with date and time. The outOfCircDay, outOfCircWeek and outOfCircYear ints further
	 * down are separate, and setOutOfCircDate does not update them, so changing one leaves the
	 * others stale until they are set too.
	 */
	private Timestamp outOfCircDate;
	private BusinessUnit processBusinessUnit;
	private Product product;
	/**
	 * A double here, while OutOfStockHistory and RepairHistory keep quantity as an int, so only
	 * this record can hold a fractional quantity such as 1.5.
	 */
	private double quantity;
	/**
	 * Stored as a reference. The bypassCustomerInsurance and chargeResidualValue flags are read
	 * from that RagReason object and are not copied into this record.
	 */
	private RagReason ragReason;
	private ReasonCode reasonCode;
	/**
	 * A stored value only; nothing here computes it from amount, the percentages or normLifeTime.
	 */
	private double residualValue;
	private SizeDefinition sizeDefinition;
	/**
	 * Any int is accepted; the class gives no meaning to its values.
	 */
	private int status;
	/**
	 * No range check: the setter accepts negative values or values above 100, and the class does
	 * not fix whether 50 or 0.5 means half.
	 */
	private double toBeChargePercentage;
	private UniqueItem uniqueItem;
	private WearerEmployment wearerEmployment;
	/**
	 * Two separate week counts that are never summed or compared here. A total must be worked out
	 * by the caller: 12 and 5 give 17.
	 */
	private int weeksInUsePrevIssue;
	private int weeksInUseThisIssue;
	/**
	 * Free text that may be null, with no length or format check.
	 */
	private String workstationCode;
	/**
	 * Separate from customerRelated; both default to false and are set independently.
	 */
	private boolean customerOwned;
	/**
	 * Only a flag: setting it does not change amount.
	 */
	private boolean minimumAmountCharged;
	/**
	 * Area, location and row codes are stored as text beside the stockRoom reference. The class
	 * does not check that they belong to that stock room.
	 */
	private String areaCode;
	/**
	 * Kept beside toBeChargePercentage and theoreticalPercentage as a third separate double; none
	 * of the three is derived from the others here.
	 */
	private double enteredPercentage;
	private BusinessUnit forBusinessUnit;
	private String locationCode;
	/**
	 * Day, week and year default to 0 until set, and they are never filled from outOfCircDate.
	 */
	private int outOfCircDay;
	private int outOfCircWeek;
	private int outOfCircYear;
	/**
	 * Bare long ID, reading 0 when unset.
	 */
	private long packingNoteID;
	/**
	 * Null until set, like every object field in this class.
	 */
	private QualityGrade qualityGrade;
	private String rowCode;
	private StockRoom stockRoom;
	private double theoreticalPercentage;

	/**
	 * Leaves every field at its Java default of null, zero or false; id handling is left to
	 * PersistentObject.
	 */
	public OutOfCirculationHistory() {
	}

	/**
	 * Hands the id to PersistentObject's constructor; every field here still starts at its
	 * default.
	 */
	public OutOfCirculationHistory(long id) {
		super(id);
	}

	public double getAmount() {
		return amount;
	}

	/**
	 * No validation or rounding: negative values and NaN are stored as given.
	 */
	public void setAmount(double amount) {
		this.amount = amount;
	}

	public int getChargeType() {
		return chargeType;
	}

	public void setChargeType(int chargeType) {
		this.chargeType = chargeType;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public DistributionPoint getDistributionPoint() {
		return distributionPoint;
	}

	public void setDistributionPoint(DistributionPoint distributionPoint) {
		this.distributionPoint = distributionPoint;
	}

	public long getDummyFinishingMethodID() {
		return dummyFinishingMethodID;
	}

	public void setDummyFinishingMethodID(long dummyFinishingMethodID) {
		this.dummyFinishingMethodID = dummyFinishingMethodID;
	}

	public long getInvoiceHeaderID() {
		return invoiceHeaderID;
	}

	public void setInvoiceHeaderID(long invoiceHeaderID) {
		this.invoiceHeaderID = invoiceHeaderID;
	}

	public long getInvoiceLineSubtypeID() {
		return invoiceLineSubtypeID;
	}

	public void setInvoiceLineSubtypeID(long invoiceLineSubtypeID) {
		this.invoiceLineSubtypeID = invoiceLineSubtypeID;
	}

	public Timestamp getOutOfCircDate() {
		return outOfCircDate;
	}

	public void setOutOfCircDate(Timestamp outOfCircDate) {
		this.outOfCircDate = outOfCircDate;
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

	public double getQuantity() {
		return quantity;
	}

	public void setQuantity(double quantity) {
		this.quantity = quantity;
	}

	public RagReason getRagReason() {
		return ragReason;
	}

	public void setRagReason(RagReason ragReason) {
		this.ragReason = ragReason;
	}

	public ReasonCode getReasonCode() {
		return reasonCode;
	}

	public void setReasonCode(ReasonCode reasonCode) {
		this.reasonCode = reasonCode;
	}

	public double getResidualValue() {
		return residualValue;
	}

	public void setResidualValue(double residualValue) {
		this.residualValue = residualValue;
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

	public double getToBeChargePercentage() {
		return toBeChargePercentage;
	}

	public void setToBeChargePercentage(double toBeChargePercentage) {
		this.toBeChargePercentage = toBeChargePercentage;
	}

	public UniqueItem getUniqueItem() {
		return uniqueItem;
	}

	public void setUniqueItem(UniqueItem uniqueItem) {
		this.uniqueItem = uniqueItem;
	}

	public WearerEmployment getWearerEmployment() {
		return wearerEmployment;
	}

	public void setWearerEmployment(WearerEmployment wearerEmployment) {
		this.wearerEmployment = wearerEmployment;
	}

	public int getWeeksInUsePrevIssue() {
		return weeksInUsePrevIssue;
	}

	public void setWeeksInUsePrevIssue(int weeksInUsePrevIssue) {
		this.weeksInUsePrevIssue = weeksInUsePrevIssue;
	}

	public int getWeeksInUseThisIssue() {
		return weeksInUseThisIssue;
	}

	public void setWeeksInUseThisIssue(int weeksInUseThisIssue) {
		this.weeksInUseThisIssue = weeksInUseThisIssue;
	}

	public String getWorkstationCode() {
		return workstationCode;
	}

	public void setWorkstationCode(String workstationCode) {
		this.workstationCode = workstationCode;
	}

	public boolean isCustomerOwned() {
		return customerOwned;
	}

	public void setCustomerOwned(boolean customerOwned) {
		this.customerOwned = customerOwned;
	}

	public boolean isMinimumAmountCharged() {
		return minimumAmountCharged;
	}

	public void setMinimumAmountCharged(boolean minimumAmountCharged) {
		this.minimumAmountCharged = minimumAmountCharged;
	}

	public String getAreaCode() {
		return areaCode;
	}

	public void setAreaCode(String areaCode) {
		this.areaCode = areaCode;
	}

	public double getEnteredPercentage() {
		return enteredPercentage;
	}

	public void setEnteredPercentage(double enteredPercentage) {
		this.enteredPercentage = enteredPercentage;
	}

	public BusinessUnit getForBusinessUnit() {
		return forBusinessUnit;
	}

	public void setForBusinessUnit(BusinessUnit forBusinessUnit) {
		this.forBusinessUnit = forBusinessUnit;
	}

	public String getLocationCode() {
		return locationCode;
	}

	public void setLocationCode(String locationCode) {
		this.locationCode = locationCode;
	}

	public int getOutOfCircDay() {
		return outOfCircDay;
	}

	/**
	 * Accepts any int, including 0 or a value outside a calendar range; nothing checks it against
	 * outOfCircDate.
	 */
	public void setOutOfCircDay(int outOfCircDay) {
		this.outOfCircDay = outOfCircDay;
	}

	public int getOutOfCircWeek() {
		return outOfCircWeek;
	}

	public void setOutOfCircWeek(int outOfCircWeek) {
		this.outOfCircWeek = outOfCircWeek;
	}

	public int getOutOfCircYear() {
		return outOfCircYear;
	}

	public void setOutOfCircYear(int outOfCircYear) {
		this.outOfCircYear = outOfCircYear;
	}

	public long getPackingNoteID() {
		return packingNoteID;
	}

	public void setPackingNoteID(long packingNoteID) {
		this.packingNoteID = packingNoteID;
	}

	public QualityGrade getQualityGrade() {
		return qualityGrade;
	}

	public void setQualityGrade(QualityGrade qualityGrade) {
		this.qualityGrade = qualityGrade;
	}

	public String getRowCode() {
		return rowCode;
	}

	public void setRowCode(String rowCode) {
		this.rowCode = rowCode;
	}

	public StockRoom getStockRoom() {
		return stockRoom;
	}

	public void setStockRoom(StockRoom stockRoom) {
		this.stockRoom = stockRoom;
	}

	public double getTheoreticalPercentage() {
		return theoreticalPercentage;
	}

	public void setTheoreticalPercentage(double theoreticalPercentage) {
		this.theoreticalPercentage = theoreticalPercentage;
	}

	public boolean isCustomerRelated() {
		return customerRelated;
	}

	public void setCustomerRelated(boolean customerRelated) {
		this.customerRelated = customerRelated;
	}

	public Date getEndDateFullRent() {
		return endDateFullRent;
	}

	public void setEndDateFullRent(Date endDateFullRent) {
		this.endDateFullRent = endDateFullRent;
	}

	public Date getInCircDate() {
		return inCircDate;
	}

	public void setInCircDate(Date inCircDate) {
		this.inCircDate = inCircDate;
	}

	public int getNormLifeTime() {
		return normLifeTime;
	}

	public void setNormLifeTime(int normLifeTime) {
		this.normLifeTime = normLifeTime;
	}

	public Currency getCurrency() {
		return currency;
	}

	public void setCurrency(Currency currency) {
		this.currency = currency;
	}

	public BusinessUnit getInvoicedBusinessUnit() {
		return invoicedBusinessUnit;
	}

	public void setInvoicedBusinessUnit(BusinessUnit invoicedBusinessUnit) {
		this.invoicedBusinessUnit = invoicedBusinessUnit;
	}

	public String getPrimaryID() {
		return primaryID;
	}

	public void setPrimaryID(String primaryID) {
		this.primaryID = primaryID;
	}

}
