/*
 * Records one item leaving stock as independent fields, each with its own getter and setter, with
 * identity handled by PersistentObject through the id constructor. Nothing computes or
 * cross-checks values. The outOfStockDate and the separate day, week and year ints are set one by
 * one, and references such as product, supplier and stockroom stay null until set.
 */
package obvatia.bl.scan;

import java.sql.Timestamp;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.Supplier;

/**
 * Business object: out of stock history.
 */
public class OutOfStockHistory extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Named processedBusinessUnit, not processBusinessUnit as in OutOfCirculationHistory, so its
	 * accessors are getProcessedBusinessUnit and setProcessedBusinessUnit.
	 */
	private BusinessUnit processedBusinessUnit;
	private RagReason ragReason;
	/**
	 * Defaults to false and is not derived from relatedCustomer.
	 */
	private boolean customerOwned;
	/**
	 * Timestamp with a time of day. setOutOfStockDate leaves outOfStockDay, outOfStockWeek and
	 * outOfStockYear unchanged, so all four must be set to agree.
	 */
	private Timestamp outOfStockDate;
	private int outOfStockDay;
	private int outOfStockWeek;
	private int outOfStockYear;
	private Product product;
	private QualityGrade qualityGrade;
	/**
	 * An int here, whereas OutOfCirculationHistory keeps a double; copying 1.5 across needs an
	 * explicit cast, which truncates it to 1.
	 */
	private int quantity;
	/**
	 * This field and the stockroom and uniqueitem fields use lower-case spellings, giving
	 * getReasoncode, getStockroom and getUniqueitem. Property-name lookups by reflection must use
	 * these exact names.
	 */
	private ReasonCode reasoncode;
	/**
	 * Null when no customer is set; customerOwned is set independently of it.
	 */
	private Customer relatedCustomer;
	private SizeDefinition sizeDefinition;
	private StockRoom stockroom;
	private Supplier supplier;
	private UniqueItem uniqueitem;

	/**
	 * Leaves all fields at their defaults; quantity reads 0 until set.
	 */
	public OutOfStockHistory() {
	}

	public OutOfStockHistory(long id) {
		super(id);
	}

	public boolean isCustomerOwned() {
		return customerOwned;
	}

	public void setCustomerOwned(boolean customerOwned) {
		this.customerOwned = customerOwned;
	}

	public Timestamp getOutOfStockDate() {
		return outOfStockDate;
	}

	public void setOutOfStockDate(Timestamp outOfStockDate) {
		this.outOfStockDate = outOfStockDate;
	}

	public int getOutOfStockDay() {
		return outOfStockDay;
	}

	public void setOutOfStockDay(int outOfStockDay) {
		this.outOfStockDay = outOfStockDay;
	}

	public int getOutOfStockWeek() {
		return outOfStockWeek;
	}

	public void setOutOfStockWeek(int outOfStockWeek) {
		this.outOfStockWeek = outOfStockWeek;
	}

	public int getOutOfStockYear() {
		return outOfStockYear;
	}

	public void setOutOfStockYear(int outOfStockYear) {
		this.outOfStockYear = outOfStockYear;
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public QualityGrade getQualityGrade() {
		return qualityGrade;
	}

	public void setQualityGrade(QualityGrade qualityGrade) {
		this.qualityGrade = qualityGrade;
	}

	public int getQuantity() {
		return quantity;
	}

	/**
	 * Accepts any int, including zero and negative counts.
	 */
	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public ReasonCode getReasoncode() {
		return reasoncode;
	}

	public void setReasoncode(ReasonCode reasoncode) {
		this.reasoncode = reasoncode;
	}

	public Customer getRelatedCustomer() {
		return relatedCustomer;
	}

	public void setRelatedCustomer(Customer relatedCustomer) {
		this.relatedCustomer = relatedCustomer;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}

	public StockRoom getStockroom() {
		return stockroom;
	}

	public void setStockroom(StockRoom stockroom) {
		this.stockroom = stockroom;
	}

	public Supplier getSupplier() {
		return supplier;
	}

	public void setSupplier(Supplier supplier) {
		this.supplier = supplier;
	}

	public UniqueItem getUniqueitem() {
		return uniqueitem;
	}

	public void setUniqueitem(UniqueItem uniqueitem) {
		this.uniqueitem = uniqueitem;
	}

	public BusinessUnit getProcessedBusinessUnit() {
		return processedBusinessUnit;
	}

	public void setProcessedBusinessUnit(BusinessUnit processedBusinessUnit) {
		this.processedBusinessUnit = processedBusinessUnit;
	}

	public RagReason getRagReason() {
		return ragReason;
	}

	public void setRagReason(RagReason ragReason) {
		this.ragReason = ragReason;
	}

}
