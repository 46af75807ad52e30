/*
 * Holds one purchase request: the product, size and requested grade wanted, for which customer and
 * stock room, from which supplier and supplier product, at what price, priority and dates.
 * Quantities are spread over a double quantityOrder and the long fields calculatedOrder,
 * requestedStock and requestedDirectIssue, each set separately with no derivation between them.
 * The bestPrice and bestTerms flags and the int requestType and priority are stored as given, and
 * this class attaches no behaviour to them. PurchaseRequestAllocation refers to this class when
 * tying allocated quantities to stock reservations.
 */
package obvatia.bl.garment;

import java.util.Date;
import obvatia.bl.product.Supplier;
import java.sql.Timestamp;
import obvatia.bl.customer.Customer;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.SupplierProduct;
import obvatia.bl.PersistentObject;

/**
 * PurchaseRequest business object.
 */
public class PurchaseRequest extends PersistentObject {

	private static final long serialVersionUID = 1L;

	public PurchaseRequest() {
	}

	/**
	 * Passes the ID to PersistentObject; the other fields stay at 0, false or null until set.
	 */
	public PurchaseRequest(long id) {
		super(id);
	}

	/**
	 * A long, like requestedStock and requestedDirectIssue, while quantityOrder is a double.
	 */
	private long calculatedOrder;
	private Customer customer;
	/**
	 * Written fully qualified because the simple name Date in this file resolves to the imported
	 * java.util.Date; the request's dates are java.sql.Date.
	 */
	private java.sql.Date expectedDeliveryDate;
	private int priority;
	private Product product;
	/**
	 * Converting this double to one of the long quantity fields needs an explicit cast, which
	 * truncates: 2.7 becomes 2.
	 */
	private double quantityOrder;
	private int requestType;
	private java.sql.Date requestedDate;
	private long requestedDirectIssue;
	private QualityGrade requestedGrade;
	private long requestedStock;
	private SizeDefinition sizeDefinition;
	private StockRoom stockRoom;
	private SupplierProduct supplierProduct;
	private Supplier supplier;
	private boolean bestPrice;
	private boolean bestTerms;
	private double purchasePrice;

	public long getCalculatedOrder() {
		return calculatedOrder;
	}

	public void setCalculatedOrder(long calculatedOrder) {
		this.calculatedOrder = calculatedOrder;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public java.sql.Date getExpectedDeliveryDate() {
		return expectedDeliveryDate;
	}

	public void setExpectedDeliveryDate(java.sql.Date expectedDeliveryDate) {
		this.expectedDeliveryDate = expectedDeliveryDate;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public double getQuantityOrder() {
		return quantityOrder;
	}

	public void setQuantityOrder(double quantityOrder) {
		this.quantityOrder = quantityOrder;
	}

	public int getRequestType() {
		return requestType;
	}

	public void setRequestType(int requestType) {
		this.requestType = requestType;
	}

	public java.sql.Date getRequestedDate() {
		return requestedDate;
	}

	public void setRequestedDate(java.sql.Date requestedDate) {
		this.requestedDate = requestedDate;
	}

	public long getRequestedDirectIssue() {
		return requestedDirectIssue;
	}

	public void setRequestedDirectIssue(long requestedDirectIssue) {
		this.requestedDirectIssue = requestedDirectIssue;
	}

	public QualityGrade getRequestedGrade() {
		return requestedGrade;
	}

	public void setRequestedGrade(QualityGrade requestedGrade) {
		this.requestedGrade = requestedGrade;
	}

	public long getRequestedStock() {
		return requestedStock;
	}

	public void setRequestedStock(long requestedStock) {
		this.requestedStock = requestedStock;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}

	public StockRoom getStockRoom() {
		return stockRoom;
	}

	public void setStockRoom(StockRoom stockRoom) {
		this.stockRoom = stockRoom;
	}

	public SupplierProduct getSupplierProduct() {
		return supplierProduct;
	}

	public void setSupplierProduct(SupplierProduct supplierProduct) {
		this.supplierProduct = supplierProduct;
	}

	public Supplier getSupplier() {
		return supplier;
	}

	public void setSupplier(Supplier supplier) {
		this.supplier = supplier;
	}

	/**
	 * Boolean getters here use the get prefix rather than is, so readers call getBestPrice and
	 * getBestTerms.
	 */
	public boolean getBestPrice() {
		return bestPrice;
	}

	public void setBestPrice(boolean bestPrice) {
		this.bestPrice = bestPrice;
	}

	public boolean getBestTerms() {
		return bestTerms;
	}

	public void setBestTerms(boolean bestTerms) {
		this.bestTerms = bestTerms;
	}

	public double getPurchasePrice() {
		return purchasePrice;
	}

	public void setPurchasePrice(double purchasePrice) {
		this.purchasePrice = purchasePrice;
	}

}
