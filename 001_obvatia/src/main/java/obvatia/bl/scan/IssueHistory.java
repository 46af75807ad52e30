/*
 * Holds one issue history record as a plain serializable bean. Each field is set and read through
 * its own accessor, with no checks, conversions or links between fields. Keeping related values
 * consistent is therefore up to the code that fills it, for example a date and its day, week and
 * year parts, a charge price and its status, or a product and its substitute. Object fields are
 * stored and returned as the same instances. Unset fields keep Java defaults: null for objects, 0
 * for numbers and false for booleans.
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
import obvatia.bl.garment.ShipmentListLine;
import obvatia.bl.garment.StockDefinitionPerItem;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.StockRoomLocation;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

/**
 * Business object: issue history.
 */
public class IssueHistory extends PersistentObject {

	/**
	 * Fixed at 1 so Java serialization does not derive a version from the field list. Adding or
	 * removing a field keeps older streams readable, and fields missing from a stream are left at
	 * their defaults.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * A plain double, so amounts and charge prices carry binary rounding when summed. It reads 0
	 * both when unset and when the amount really is zero.
	 */
	private double amount;
	/**
	 * The assign and in-circ dates sit beside separate day, week and year ints. Nothing here
	 * derives the parts from the date, so calling the setter for one leaves the others unchanged.
	 */
	private Timestamp assignDate;
	private int assignDay;
	private int assignWeek;
	private int assignYear;
	private Currency currency;
	private Customer customer;
	private DistributionPoint distributionPoint;
	private double exchangeChargePrice;
	/**
	 * Each charge status is a byte, so only values from -128 to 127 fit. The status and its price
	 * (exchange here, special size further down) are stored independently of each other.
	 */
	private byte exchangeChargeStatus;
	/**
	 * The export and in-circ dates are java.sql.Date, while the assign date and timestamp are
	 * java.sql.Timestamp, which adds nanoseconds; JDBC maps them to DATE and TIMESTAMP values.
	 */
	private Date exportdate;
	/**
	 * Three business unit roles are kept apart: for, invoiced and process. Any of them may point
	 * at the same unit as another, or be null.
	 */
	private BusinessUnit forBusinessUnit;
	/**
	 * The only boxed flag. A Boolean can be null, a third state that the primitive flags
	 * customerOwned and customerRelated cannot have, and unboxing a null here into a boolean
	 * throws NullPointerException.
	 */
	private Boolean fromNonUniqueStock;
	private Date inCircDate;
	private int inCircDay;
	private int inCircWeek;
	private int inCircYear;
	/**
	 * Stored as a raw id rather than an object, so an unset value reads 0.
	 */
	private long invoiceHeaderID;
	private BusinessUnit invoicedBusinessUnit;
	/**
	 * Three quality grades per record: original, requested and issue. Nothing here compares them
	 * or requires them to differ.
	 */
	private QualityGrade issueGrade;
	private int issueStatus;
	private QualityGrade originalGrade;
	private StockDefinitionPerItem originalStockDefPerItem;
	private double prepCharge;
	/**
	 * The primary ID as text, held beside the UniqueItem reference. The two are set separately and
	 * may disagree or be null.
	 */
	private String primaryID;
	private BusinessUnit processBusinessUnit;
	private Product product;
	/**
	 * A plain int count with no lower bound; 0 when never set.
	 */
	private int quantity;
	private ReasonCode reasonCode;
	private QualityGrade requestedGrade;
	private ShipmentListLine shipmentListLine;
	private SizeDefinition sizeDefinition;
	private double specialSizeChargePrice;
	private byte specialSizeChargeStatus;
	private StockRoom stockRoom;
	private StockRoomLocation stockRoomLocation;
	/**
	 * The substitute product and size definition are held beside the product and size definition,
	 * not in place of them. Both pairs stay available, and reading one never consults the other.
	 */
	private Product substituteProduct;
	private SizeDefinition substituteSizeDefinition;
	private UniqueItem uniqueItem;
	private WearerEmployment wearerEmployment;
	private WorkOrder workOrder;
	private String workstationCode;
	private boolean customerOwned;
	private boolean customerRelated;
	/**
	 * systemUserID and timestamp are set by callers like any other field; nothing here stamps them
	 * on change.
	 */
	private long systemUserID;
	private Timestamp timestamp;

	/**
	 * Leaves the id to PersistentObject's no-argument constructor; every field starts at its
	 * default.
	 */
	public IssueHistory() {
	}

	/**
	 * Passes the id to PersistentObject; the other fields still start at their defaults and must
	 * be set one by one.
	 */
	public IssueHistory(long id) {
		super(id);
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	/**
	 * Returns the stored Timestamp itself, not a copy, so a caller that changes it changes this
	 * record too. The same holds for every Date and object getter.
	 */
	public Timestamp getAssignDate() {
		return assignDate;
	}

	public void setAssignDate(Timestamp assignDate) {
		this.assignDate = assignDate;
	}

	public int getAssignDay() {
		return assignDay;
	}

	public void setAssignDay(int assignDay) {
		this.assignDay = assignDay;
	}

	public int getAssignWeek() {
		return assignWeek;
	}

	public void setAssignWeek(int assignWeek) {
		this.assignWeek = assignWeek;
	}

	public int getAssignYear() {
		return assignYear;
	}

	public void setAssignYear(int assignYear) {
		this.assignYear = assignYear;
	}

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

	public DistributionPoint getDistributionPoint() {
		return distributionPoint;
	}

	public void setDistributionPoint(DistributionPoint distributionPoint) {
		this.distributionPoint = distributionPoint;
	}

	public double getExchangeChargePrice() {
		return exchangeChargePrice;
	}

	public void setExchangeChargePrice(double exchangeChargePrice) {
		this.exchangeChargePrice = exchangeChargePrice;
	}

	public byte getExchangeChargeStatus() {
		return exchangeChargeStatus;
	}

	public void setExchangeChargeStatus(byte exchangeChargeStatus) {
		this.exchangeChargeStatus = exchangeChargeStatus;
	}

	public Date getExportdate() {
		return exportdate;
	}

	public void setExportdate(Date exportdate) {
		this.exportdate = exportdate;
	}

	public BusinessUnit getForBusinessUnit() {
		return forBusinessUnit;
	}

	public void setForBusinessUnit(BusinessUnit forBusinessUnit) {
		this.forBusinessUnit = forBusinessUnit;
	}

	public Boolean getFromNonUniqueStock() {
		return fromNonUniqueStock;
	}

	public void setFromNonUniqueStock(Boolean fromNonUniqueStock) {
		this.fromNonUniqueStock = fromNonUniqueStock;
	}

	public Date getInCircDate() {
		return inCircDate;
	}

	public void setInCircDate(Date inCircDate) {
		this.inCircDate = inCircDate;
	}

	public int getInCircDay() {
		return inCircDay;
	}

	public void setInCircDay(int inCircDay) {
		this.inCircDay = inCircDay;
	}

	public int getInCircWeek() {
		return inCircWeek;
	}

	public void setInCircWeek(int inCircWeek) {
		this.inCircWeek = inCircWeek;
	}

	public int getInCircYear() {
		return inCircYear;
	}

	public void setInCircYear(int inCircYear) {
		this.inCircYear = inCircYear;
	}

	public long getInvoiceHeaderID() {
		return invoiceHeaderID;
	}

	public void setInvoiceHeaderID(long invoiceHeaderID) {
		this.invoiceHeaderID = invoiceHeaderID;
	}

	public BusinessUnit getInvoicedBusinessUnit() {
		return invoicedBusinessUnit;
	}

	public void setInvoicedBusinessUnit(BusinessUnit invoicedBusinessUnit) {
		this.invoicedBusinessUnit = invoicedBusinessUnit;
	}

	public QualityGrade getIssueGrade() {
		return issueGrade;
	}

	public void setIssueGrade(QualityGrade issueGrade) {
		this.issueGrade = issueGrade;
	}

	public int getIssueStatus() {
		return issueStatus;
	}

	public void setIssueStatus(int issueStatus) {
		this.issueStatus = issueStatus;
	}

	public QualityGrade getOriginalGrade() {
		return originalGrade;
	}

	public void setOriginalGrade(QualityGrade originalGrade) {
		this.originalGrade = originalGrade;
	}

	public StockDefinitionPerItem getOriginalStockDefPerItem() {
		return originalStockDefPerItem;
	}

	public void setOriginalStockDefPerItem(StockDefinitionPerItem originalStockDefPerItem) {
		this.originalStockDefPerItem = originalStockDefPerItem;
	}

	public double getPrepCharge() {
		return prepCharge;
	}

	public void setPrepCharge(double prepCharge) {
		this.prepCharge = prepCharge;
	}

	public String getPrimaryID() {
		return primaryID;
	}

	public void setPrimaryID(String primaryID) {
		this.primaryID = primaryID;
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

	public ReasonCode getReasonCode() {
		return reasonCode;
	}

	public void setReasonCode(ReasonCode reasonCode) {
		this.reasonCode = reasonCode;
	}

	public QualityGrade getRequestedGrade() {
		return requestedGrade;
	}

	public void setRequestedGrade(QualityGrade requestedGrade) {
		this.requestedGrade = requestedGrade;
	}

	public ShipmentListLine getShipmentListLine() {
		return shipmentListLine;
	}

	public void setShipmentListLine(ShipmentListLine shipmentListLine) {
		this.shipmentListLine = shipmentListLine;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}

	public double getSpecialSizeChargePrice() {
		return specialSizeChargePrice;
	}

	public void setSpecialSizeChargePrice(double specialSizeChargePrice) {
		this.specialSizeChargePrice = specialSizeChargePrice;
	}

	public byte getSpecialSizeChargeStatus() {
		return specialSizeChargeStatus;
	}

	public void setSpecialSizeChargeStatus(byte specialSizeChargeStatus) {
		this.specialSizeChargeStatus = specialSizeChargeStatus;
	}

	public StockRoom getStockRoom() {
		return stockRoom;
	}

	public void setStockRoom(StockRoom stockRoom) {
		this.stockRoom = stockRoom;
	}

	public StockRoomLocation getStockRoomLocation() {
		return stockRoomLocation;
	}

	public void setStockRoomLocation(StockRoomLocation stockRoomLocation) {
		this.stockRoomLocation = stockRoomLocation;
	}

	public Product getSubstituteProduct() {
		return substituteProduct;
	}

	public void setSubstituteProduct(Product substituteProduct) {
		this.substituteProduct = substituteProduct;
	}

	public SizeDefinition getSubstituteSizeDefinition() {
		return substituteSizeDefinition;
	}

	public void setSubstituteSizeDefinition(SizeDefinition substituteSizeDefinition) {
		this.substituteSizeDefinition = substituteSizeDefinition;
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

	public WorkOrder getWorkOrder() {
		return workOrder;
	}

	public void setWorkOrder(WorkOrder workOrder) {
		this.workOrder = workOrder;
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

	public boolean isCustomerRelated() {
		return customerRelated;
	}

	public void setCustomerRelated(boolean customerRelated) {
		this.customerRelated = customerRelated;
	}

	public long getSystemUserID() {
		return systemUserID;
	}

	public void setSystemUserID(long systemUserID) {
		this.systemUserID = systemUserID;
	}

	public Timestamp getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(Timestamp timestamp) {
		this.timestamp = timestamp;
	}

}
