/*
 * Defines stock for one combination of stock room, product, size, customer and customer-owned
 * flag, with minimum and maximum quantities for new and used garments and a default supplier.
 * StockRoomService looks a definition up by those five keys before creating one.
 * StockReservationPerGrade rows point to it.
 */
package obvatia.bl.garment;

import obvatia.bl.customer.Customer;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.Supplier;
import obvatia.bl.PersistentObject;

/**
 * StockDefinitionPerItem business object.
 */
public class StockDefinitionPerItem extends PersistentObject {

	private static final long serialVersionUID = 1L;

	public StockDefinitionPerItem() {
	}

	public StockDefinitionPerItem(long id) {
		super(id);
	}

	/**
	 * StockRoomService.insertStockDefinitionPerItems passes a null customer on as -1.
	 */
	private Customer customer;
	/**
	 * A null default supplier is likewise passed on as -1 when definitions are inserted.
	 * StockRoomService.updateStockDefinitionItems can replace it later.
	 */
	private Supplier defaultSupplier;
	/**
	 * The minimum quantities are longs and the maximums further down are ints. The setters store
	 * any value with no range or ordering check.
	 */
	private long minQtyNew;
	private long minQtyUsed;
	private Product product;
	private SizeDefinition sizeDefinition;
	private StockRoom stockRoom;
	/**
	 * This flag is one of the five lookup keys, so the same room, product, size and customer can
	 * hold one definition per ownership value.
	 */
	private boolean customerOwned;
	private int maxQtyNew;
	private int maxQtyUsed;

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public Supplier getDefaultSupplier() {
		return defaultSupplier;
	}

	public void setDefaultSupplier(Supplier defaultSupplier) {
		this.defaultSupplier = defaultSupplier;
	}

	public long getMinQtyNew() {
		return minQtyNew;
	}

	public void setMinQtyNew(long minQtyNew) {
		this.minQtyNew = minQtyNew;
	}

	public long getMinQtyUsed() {
		return minQtyUsed;
	}

	public void setMinQtyUsed(long minQtyUsed) {
		this.minQtyUsed = minQtyUsed;
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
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

	public boolean isCustomerOwned() {
		return customerOwned;
	}

	public void setCustomerOwned(boolean customerOwned) {
		this.customerOwned = customerOwned;
	}

	public int getMaxQtyNew() {
		return maxQtyNew;
	}

	public void setMaxQtyNew(int maxQtyNew) {
		this.maxQtyNew = maxQtyNew;
	}

	public int getMaxQtyUsed() {
		return maxQtyUsed;
	}

	public void setMaxQtyUsed(int maxQtyUsed) {
		this.maxQtyUsed = maxQtyUsed;
	}

}
