/*
 * Holds one entry of the label print queue as plain state with no logic of its own. It records
 * what the label is about (an item, product and size, wearer employment, customer, finishing
 * method, sterilization run or curtain), where and how it prints (printer, layout, label type,
 * station and a text buffer), and its charge (amount, price, quantity, invoice number, invoiced
 * business unit). Every getter returns its field as stored and every setter overwrites it, so
 * callers fill an entry field by field and read it back through IPrintQueue or this class. Status
 * and processed are separate fields that nothing here keeps in step.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.product.SizeDefinition;
import obvatia.bl.delivery.UniqueCurtain;
import obvatia.bl.ors.SterilizationRun;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.customer.Customer;
import java.util.Date;
import obvatia.bl.scan.UniqueItem;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.product.Product;
import obvatia.bl.garment.LabelLayout;
import obvatia.bl.plant.BusinessUnit;
import java.sql.Timestamp;
import obvatia.bl.PersistentObject;
import obvatia.bl.garment.ReasonCode;

/**
 * A label to print (table PRINTQUEUE): what it is for, on which printer and in which layout.
 */
public class PrintQueue extends PersistentObject implements IPrintQueue {

	/**
	 * Serialization version of this class; changing the value makes instances serialized under the
	 * old one fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Can be set either as an object or by id, through the overloaded setter at the end of the
	 * class.
	 */
	private SizeDefinition sizeDefinition;

	private Customer customer;
	private FinishingMethod finishingMethod;
	private BusinessUnit invoicedBusinessUnit;
	private SterilizationRun sterilizationRun;
	private UniqueCurtain uniqueCurtain;

	/**
	 * Amount and price are doubles here, whereas the residential-item queue holds its price as a
	 * BigDecimal.
	 */
	private double amount;
	private BusinessUnit businessUnit;
	private Timestamp creationDate;
	private LabelLayout labelLayout;
	private LabelPrinter labelPrinter;
	private int labelType;
	private double price;
	private Product product;
	private int quantity;
	private ReasonCode reasonCode;
	private String stationNumber;
	private int status;
	/**
	 * The label's text is kept as a mutable builder rather than as a String.
	 */
	private StringBuilder stringBuilderToPrint;
	private UniqueItem uniqueItem;
	private WearerEmployment wearerEmployment;
	private boolean customerOwned;
	private int garmentSequenceNumber;
	private int invoiceNumber;
	private Date issueDate;
	private int printQueueType;
	private boolean processed;

	/**
	 * Leaves every reference null, every number 0 and every flag false until the setters fill
	 * them.
	 */
	public PrintQueue() {
	}

	/**
	 * Sets the id through setID, while the residential-item queue passes it to the super
	 * constructor.
	 */
	public PrintQueue(long id) {
		setID(id);
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}

	public Timestamp getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(Timestamp creationDate) {
		this.creationDate = creationDate;
	}

	public LabelLayout getLabelLayout() {
		return labelLayout;
	}

	public void setLabelLayout(LabelLayout labelLayout) {
		this.labelLayout = labelLayout;
	}

	public LabelPrinter getLabelPrinter() {
		return labelPrinter;
	}

	public void setLabelPrinter(LabelPrinter labelPrinter) {
		this.labelPrinter = labelPrinter;
	}

	public int getLabelType() {
		return labelType;
	}

	public void setLabelType(int labelType) {
		this.labelType = labelType;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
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

	public String getStationNumber() {
		return stationNumber;
	}

	public void setStationNumber(String stationNumber) {
		this.stationNumber = stationNumber;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * Returns the stored builder itself, so any text a caller appends to it becomes part of this
	 * entry; it is null until set.
	 */
	public StringBuilder getStringBuilderToPrint() {
		return stringBuilderToPrint;
	}

	public void setStringBuilderToPrint(StringBuilder stringBuilderToPrint) {
		this.stringBuilderToPrint = stringBuilderToPrint;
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

	public boolean isCustomerOwned() {
		return customerOwned;
	}

	public void setCustomerOwned(boolean customerOwned) {
		this.customerOwned = customerOwned;
	}

	public int getGarmentSequenceNumber() {
		return garmentSequenceNumber;
	}

	public void setGarmentSequenceNumber(int garmentSequenceNumber) {
		this.garmentSequenceNumber = garmentSequenceNumber;
	}

	public int getInvoiceNumber() {
		return invoiceNumber;
	}

	public void setInvoiceNumber(int invoiceNumber) {
		this.invoiceNumber = invoiceNumber;
	}

	/**
	 * The issue date is a java.util.Date, while creationDate is a java.sql.Timestamp.
	 */
	public Date getIssueDate() {
		return issueDate;
	}

	public void setIssueDate(Date issueDate) {
		this.issueDate = issueDate;
	}

	public int getPrintQueueType() {
		return printQueueType;
	}

	public void setPrintQueueType(int printQueueType) {
		this.printQueueType = printQueueType;
	}

	public boolean isProcessed() {
		return processed;
	}

	public void setProcessed(boolean processed) {
		this.processed = processed;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public FinishingMethod getFinishingMethod() {
		return finishingMethod;
	}

	public void setFinishingMethod(FinishingMethod finishingMethod) {
		this.finishingMethod = finishingMethod;
	}

	public BusinessUnit getInvoicedBusinessUnit() {
		return invoicedBusinessUnit;
	}

	public void setInvoicedBusinessUnit(BusinessUnit invoicedBusinessUnit) {
		this.invoicedBusinessUnit = invoicedBusinessUnit;
	}

	public SterilizationRun getSterilizationRun() {
		return sterilizationRun;
	}

	public void setSterilizationRun(SterilizationRun sterilizationRun) {
		this.sterilizationRun = sterilizationRun;
	}

	public UniqueCurtain getUniqueCurtain() {
		return uniqueCurtain;
	}

	public void setUniqueCurtain(UniqueCurtain uniqueCurtain) {
		this.uniqueCurtain = uniqueCurtain;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}

	/** The size by its id. */
	public void setSizeDefinition(int sizeDefinitionId) {
		// Replaces any size object set earlier with a new one built from the id alone, so it
		// carries only what the SizeDefinition(int) constructor sets.
		this.sizeDefinition = new SizeDefinition(sizeDefinitionId);
	}
}
