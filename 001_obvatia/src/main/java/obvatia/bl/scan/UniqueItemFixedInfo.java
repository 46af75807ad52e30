/*
 * Carries a set of item-level values: stock and issue dates and day, week and issue counters,
 * purchase and historical replacement prices, and links to a supplier, currency, quality grade,
 * reason code, purchase order line, issuing work order, stock room location and loss-charge
 * invoice line. It is a plain bean over PersistentObject: each getter returns its field and each
 * setter stores the value as given, with no checks, copies or derived values, so the code that
 * loads or saves it decides what each field means. Fields never set keep Java defaults: null
 * references, zero numbers and false.
 */
package obvatia.bl.scan;

import java.sql.Date;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.customer.Currency;
import obvatia.bl.garment.PurchaseOrderLine;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.StockRoomLocation;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.product.Supplier;

/**
 * Business object: unique item fixed info.
 */
public class UniqueItemFixedInfo extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * A long, while daysInCircPrevIssue below is an int; both stay 0 until a setter is called.
	 */
	private long daysInStockPrevious;
	private Date lastOnStockDate;
	private InvoiceLineProduct lossChargeInvoiceLine;
	/**
	 * Like numberOfIssues, nothing in this class adds to this count; a caller replaces the whole
	 * value through the setter.
	 */
	private int noOfWeeksTotal;
	/**
	 * False unless setTemporaryID(true) is called; no other code here changes it.
	 */
	private boolean temporaryID;
	/**
	 * Kept as a bare id, not an object reference; it is 0 when never set and nothing here checks
	 * it against a stored record.
	 */
	private long wearerInventoryCreditID;
	private int daysInCircPrevIssue;
	private Date lossChargeDate;
	private StockRoomLocation stockRoomLocation;
	private WorkOrder issuedByWorkOrder;
	private Date lastIssueDate;
	private PurchaseOrderLine purchaseOrderLine;
	/**
	 * A plain double with no rounding or conversion in this class; the currency field is stored
	 * separately and is not checked against it.
	 */
	private double purchasePrice;
	private QualityGrade qualityGrade;
	private Supplier supplier;
	private Currency currency;
	private Date endDateFullRent;
	private Date firstIssueDate;
	/**
	 * The first-use and last-use replacement prices are two independent doubles; setting one never
	 * updates the other.
	 */
	private double histReplacementPriceFirstUse;
	private double histReplacementPriceLastUse;
	private int numberOfIssues;
	private Date purchaseDate;
	private ReasonCode reasonCode;

	public UniqueItemFixedInfo() {
	}

	public UniqueItemFixedInfo(long id) {
		super(id);
	}

	public WorkOrder getIssuedByWorkOrder() {
		return issuedByWorkOrder;
	}

	public void setIssuedByWorkOrder(WorkOrder issuedByWorkOrder) {
		this.issuedByWorkOrder = issuedByWorkOrder;
	}

	/**
	 * The java.sql.Date setters keep the caller's object by reference, so changing that Date after
	 * setting it also changes the value held here.
	 */
	public Date getLastIssueDate() {
		return lastIssueDate;
	}

	public void setLastIssueDate(Date lastIssueDate) {
		this.lastIssueDate = lastIssueDate;
	}

	public PurchaseOrderLine getPurchaseOrderLine() {
		return purchaseOrderLine;
	}

	public void setPurchaseOrderLine(PurchaseOrderLine purchaseOrderLine) {
		this.purchaseOrderLine = purchaseOrderLine;
	}

	public double getPurchasePrice() {
		return purchasePrice;
	}

	public void setPurchasePrice(double purchasePrice) {
		this.purchasePrice = purchasePrice;
	}

	public QualityGrade getQualityGrade() {
		return qualityGrade;
	}

	public void setQualityGrade(QualityGrade qualityGrade) {
		this.qualityGrade = qualityGrade;
	}

	public Supplier getSupplier() {
		return supplier;
	}

	public void setSupplier(Supplier supplier) {
		this.supplier = supplier;
	}

	public Currency getCurrency() {
		return currency;
	}

	public void setCurrency(Currency currency) {
		this.currency = currency;
	}

	public Date getEndDateFullRent() {
		return endDateFullRent;
	}

	public void setEndDateFullRent(Date endDateFullRent) {
		this.endDateFullRent = endDateFullRent;
	}

	public Date getFirstIssueDate() {
		return firstIssueDate;
	}

	public void setFirstIssueDate(Date firstIssueDate) {
		this.firstIssueDate = firstIssueDate;
	}

	public double getHistReplacementPriceFirstUse() {
		return histReplacementPriceFirstUse;
	}

	public void setHistReplacementPriceFirstUse(double histReplacementPriceFirstUse) {
		this.histReplacementPriceFirstUse = histReplacementPriceFirstUse;
	}

	public double getHistReplacementPriceLastUse() {
		return histReplacementPriceLastUse;
	}

	public void setHistReplacementPriceLastUse(double histReplacementPriceLastUse) {
		this.histReplacementPriceLastUse = histReplacementPriceLastUse;
	}

	public int getNumberOfIssues() {
		return numberOfIssues;
	}

	public void setNumberOfIssues(int numberOfIssues) {
		this.numberOfIssues = numberOfIssues;
	}

	public Date getPurchaseDate() {
		return purchaseDate;
	}

	public void setPurchaseDate(Date purchaseDate) {
		this.purchaseDate = purchaseDate;
	}

	public ReasonCode getReasonCode() {
		return reasonCode;
	}

	public void setReasonCode(ReasonCode reasonCode) {
		this.reasonCode = reasonCode;
	}

	public int getDaysInCircPrevIssue() {
		return daysInCircPrevIssue;
	}

	public void setDaysInCircPrevIssue(int daysInCircPrevIssue) {
		this.daysInCircPrevIssue = daysInCircPrevIssue;
	}

	public Date getLossChargeDate() {
		return lossChargeDate;
	}

	public void setLossChargeDate(Date lossChargeDate) {
		this.lossChargeDate = lossChargeDate;
	}

	public StockRoomLocation getStockRoomLocation() {
		return stockRoomLocation;
	}

	public void setStockRoomLocation(StockRoomLocation stockRoomLocation) {
		this.stockRoomLocation = stockRoomLocation;
	}

	public long getDaysInStockPrevious() {
		return daysInStockPrevious;
	}

	public void setDaysInStockPrevious(long daysInStockPrevious) {
		this.daysInStockPrevious = daysInStockPrevious;
	}

	public Date getLastOnStockDate() {
		return lastOnStockDate;
	}

	public void setLastOnStockDate(Date lastOnStockDate) {
		this.lastOnStockDate = lastOnStockDate;
	}

	public InvoiceLineProduct getLossChargeInvoiceLine() {
		return lossChargeInvoiceLine;
	}

	public void setLossChargeInvoiceLine(InvoiceLineProduct lossChargeInvoiceLine) {
		this.lossChargeInvoiceLine = lossChargeInvoiceLine;
	}

	public int getNoOfWeeksTotal() {
		return noOfWeeksTotal;
	}

	public void setNoOfWeeksTotal(int noOfWeeksTotal) {
		this.noOfWeeksTotal = noOfWeeksTotal;
	}

	public boolean isTemporaryID() {
		return temporaryID;
	}

	public void setTemporaryID(boolean temporaryID) {
		this.temporaryID = temporaryID;
	}

	public long getWearerInventoryCreditID() {
		return wearerInventoryCreditID;
	}

	public void setWearerInventoryCreditID(long wearerInventoryCreditID) {
		this.wearerInventoryCreditID = wearerInventoryCreditID;
	}

}
