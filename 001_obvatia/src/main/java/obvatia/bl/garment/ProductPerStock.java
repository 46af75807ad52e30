/*
 * Persistent link of one product, one size definition and one stock room. Each is a mutable
 * reference with a getter and setter, and the constructors defer to the parent, optionally with an
 * id.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

/**
 * ProductPerStock business object: a product in a size in a stock room.
 */
public class ProductPerStock extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private Product product;
	private SizeDefinition sizeDefinition;
	private StockRoom stockRoom;

	public ProductPerStock() {
	}

	/**
	 * Gives the parent the id of an existing row; the no-argument form leaves the id to the
	 * parent's default.
	 */
	public ProductPerStock(long id) {
		super(id);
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

}
