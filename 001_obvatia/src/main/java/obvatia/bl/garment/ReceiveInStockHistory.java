/*
 * Records one receipt into stock: a quantity of a product, size and quality grade placed in a
 * stock room at a location and row code. It links to the PurchaseOrderLine and
 * StockReservationPerGrade involved, and holds a customer reference and a customerOwned flag. Each
 * setter stores its argument as given and the class computes nothing from the fields.
 */
package obvatia.bl.garment;

import obvatia.bl.customer.Customer;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.PersistentObject;

/**
 * ReceiveInStockHistory business object.
 */
public class ReceiveInStockHistory extends PersistentObject {

	private static final long serialVersionUID = 1L;

	public ReceiveInStockHistory() {
	}

	public ReceiveInStockHistory(long id) {
		super(id);
	}

	private Customer customer;
	/**
	 * Location and row codes are free strings with no format check; both are null until set.
	 */
	private String locationCode;
	private Product product;
	private PurchaseOrderLine purchaseOrderLine;
	private QualityGrade qualityGrade;
	/**
	 * An int set by callers; nothing in this class ties it to the linked PurchaseOrderLine's
	 * received quantity.
	 */
	private int quantity;
	private String rowCode;
	private SizeDefinition sizeDefinition;
	private StockReservationPerGrade stockReservationPerGrade;
	private StockRoom stockRoom;
	/**
	 * Stored independently of the customer field, so a record can be flagged customer-owned with
	 * no customer set, or the reverse.
	 */
	private boolean customerOwned;

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public String getLocationCode() {
		return locationCode;
	}

	public void setLocationCode(String locationCode) {
		this.locationCode = locationCode;
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public PurchaseOrderLine getPurchaseOrderLine() {
		return purchaseOrderLine;
	}

	public void setPurchaseOrderLine(PurchaseOrderLine purchaseOrderLine) {
		this.purchaseOrderLine = purchaseOrderLine;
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

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public String getRowCode() {
		return rowCode;
	}

	public void setRowCode(String rowCode) {
		this.rowCode = rowCode;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}

	public StockReservationPerGrade getStockReservationPerGrade() {
		return stockReservationPerGrade;
	}

	public void setStockReservationPerGrade(StockReservationPerGrade stockReservationPerGrade) {
		this.stockReservationPerGrade = stockReservationPerGrade;
	}

	public StockRoom getStockRoom() {
		return stockRoom;
	}

	public void setStockRoom(StockRoom stockRoom) {
		this.stockRoom = stockRoom;
	}

	public boolean isCustomerOwned() {
		return customerOwned;
	}

	public void setCustomerOwned(boolean customerOwned) {
		this.customerOwned = customerOwned;
	}

}
