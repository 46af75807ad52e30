/*
 * Holds one purchase order line as a persistent business object. It records a product and size
 * with a quality grade, price, tax code, turnover group and market segment, several ordered,
 * stock, direct-issue, cancelled, confirmed and received quantities, and dates for confirmation,
 * last receipt and a Timestamp-typed expected date. The line points back to its
 * PurchaseOrderHeader by object reference but to its purchase request by a bare long ID. Each
 * setter stores its argument as given and each getter returns the stored value or reference, so
 * the class keeps no rule tying its quantities or dates together.
 */
package obvatia.bl.garment;

import java.sql.Date;
import obvatia.bl.customer.MarketSegment;
import java.sql.Timestamp;
import obvatia.bl.billing.TurnoverGroup;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.PersistentObject;

/**
 * PurchaseOrderLine business object.
 */
public class PurchaseOrderLine extends PersistentObject {

	/**
	 * Fixed at 1, so Java serialization accepts streams written before a field was added or
	 * removed; fields absent from the stream come back as their defaults (0, false, null).
	 */
	private static final long serialVersionUID = 1L;

	public PurchaseOrderLine() {
	}

	/**
	 * Passes the persistent ID to PersistentObject; every field declared here keeps its Java
	 * default until a setter runs.
	 */
	public PurchaseOrderLine(long id) {
		super(id);
	}

	private Product product;
	/**
	 * Reference to the owning header; nothing here registers this line with the header, so the
	 * link exists only on whichever side a caller sets.
	 */
	private PurchaseOrderHeader purchaseOrderHeader;
	private double purchasePrice;
	/**
	 * Kept as a bare ID rather than a PurchaseRequest object, and 0 until set.
	 */
	private long purchaseRequestID;
	private QualityGrade qualityGrade;
	/**
	 * The quantity fields are independent ints: quantityOrdered is not computed from
	 * quantityOrderedStock plus quantityOrderedDirrectIssue, and any value, negative included, is
	 * kept as given.
	 */
	private int quantityCancelled;
	private int quantityOrderedDirrectIssue;
	private int quantityOrderedStock;
	private int quantityOrdered;
	private int quantityReceived;
	private SizeDefinition sizeDefinition;
	private boolean uniqueitem;
	private int confirmationUser_id;
	/**
	 * Holds the char value 0 until setDbFlag is called.
	 */
	private char dbFlag;
	/**
	 * A Timestamp, unlike the java.sql.Date fields further down, so it carries a time of day as
	 * well as a day.
	 */
	private Timestamp finExpDate;
	private int finExpQtyCancelled;
	private int finExpQtyOrdered;
	private int packing;
	private int quantityConfirmed;
	/**
	 * Free text with no format check; null until set.
	 */
	private String taxCode;
	private TurnoverGroup turnoverGroup;

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public PurchaseOrderHeader getPurchaseOrderHeader() {
		return purchaseOrderHeader;
	}

	public void setPurchaseOrderHeader(PurchaseOrderHeader purchaseOrderHeader) {
		this.purchaseOrderHeader = purchaseOrderHeader;
	}

	public double getPurchasePrice() {
		return purchasePrice;
	}

	public void setPurchasePrice(double purchasePrice) {
		this.purchasePrice = purchasePrice;
	}

	public long getPurchaseRequestID() {
		return purchaseRequestID;
	}

	public void setPurchaseRequestID(long purchaseRequestID) {
		this.purchaseRequestID = purchaseRequestID;
	}

	public QualityGrade getQualityGrade() {
		return qualityGrade;
	}

	public void setQualityGrade(QualityGrade qualityGrade) {
		this.qualityGrade = qualityGrade;
	}

	public int getQuantityCancelled() {
		return quantityCancelled;
	}

	public void setQuantityCancelled(int quantityCancelled) {
		this.quantityCancelled = quantityCancelled;
	}

	public int getQuantityOrderedDirrectIssue() {
		return quantityOrderedDirrectIssue;
	}

	public void setQuantityOrderedDirrectIssue(int quantityOrderedDirrectIssue) {
		this.quantityOrderedDirrectIssue = quantityOrderedDirrectIssue;
	}

	public int getQuantityOrderedStock() {
		return quantityOrderedStock;
	}

	public void setQuantityOrderedStock(int quantityOrderedStock) {
		this.quantityOrderedStock = quantityOrderedStock;
	}

	public int getQuantityOrdered() {
		return quantityOrdered;
	}

	public void setQuantityOrdered(int quantityOrdered) {
		this.quantityOrdered = quantityOrdered;
	}

	public int getQuantityReceived() {
		return quantityReceived;
	}

	public void setQuantityReceived(int quantityReceived) {
		this.quantityReceived = quantityReceived;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}

	public boolean isUniqueitem() {
		return uniqueitem;
	}

	public void setUniqueitem(boolean uniqueitem) {
		this.uniqueitem = uniqueitem;
	}

	public int getConfirmationUser_id() {
		return confirmationUser_id;
	}

	public void setConfirmationUser_id(int confirmationUser_id) {
		this.confirmationUser_id = confirmationUser_id;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public Timestamp getFinExpDate() {
		// Returns the stored Timestamp object itself, so a caller that changes it changes this
		// line's value too.
		return finExpDate;
	}

	public void setFinExpDate(Timestamp finExpDate) {
		this.finExpDate = finExpDate;
	}

	public int getFinExpQtyCancelled() {
		return finExpQtyCancelled;
	}

	public void setFinExpQtyCancelled(int finExpQtyCancelled) {
		this.finExpQtyCancelled = finExpQtyCancelled;
	}

	public int getFinExpQtyOrdered() {
		return finExpQtyOrdered;
	}

	public void setFinExpQtyOrdered(int finExpQtyOrdered) {
		this.finExpQtyOrdered = finExpQtyOrdered;
	}

	public int getPacking() {
		return packing;
	}

	public void setPacking(int packing) {
		this.packing = packing;
	}

	public int getQuantityConfirmed() {
		return quantityConfirmed;
	}

	public void setQuantityConfirmed(int quantityConfirmed) {
		this.quantityConfirmed = quantityConfirmed;
	}

	public String getTaxCode() {
		return taxCode;
	}

	public void setTaxCode(String taxCode) {
		this.taxCode = taxCode;
	}

	public TurnoverGroup getTurnoverGroup() {
		return turnoverGroup;
	}

	public void setTurnoverGroup(TurnoverGroup turnoverGroup) {
		this.turnoverGroup = turnoverGroup;
	}

	/**
	 * Date here is java.sql.Date through the imports, not java.util.Date; these fields start null.
	 */
	private Date confirmedDate;
	private Date lastReceiveDate;
	private MarketSegment marketSegment;
	private String remark;
	private String supplierProductCode;
	private String supplierSizeCode;

	public Date getConfirmedDate() {
		return confirmedDate;
	}

	public void setConfirmedDate(Date confirmedDate) {
		this.confirmedDate = confirmedDate;
	}

	public Date getLastReceiveDate() {
		return lastReceiveDate;
	}

	public void setLastReceiveDate(Date lastReceiveDate) {
		this.lastReceiveDate = lastReceiveDate;
	}

	public MarketSegment getMarketSegment() {
		return marketSegment;
	}

	public void setMarketSegment(MarketSegment marketSegment) {
		this.marketSegment = marketSegment;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	/**
	 * Supplier codes are plain strings with no link to the Product and SizeDefinition references
	 * above; keeping them consistent is up to the caller.
	 */
	public String getSupplierProductCode() {
		return supplierProductCode;
	}

	public void setSupplierProductCode(String supplierProductCode) {
		this.supplierProductCode = supplierProductCode;
	}

	public String getSupplierSizeCode() {
		return supplierSizeCode;
	}

	public void setSupplierSizeCode(String supplierSizeCode) {
		this.supplierSizeCode = supplierSizeCode;
	}

}
