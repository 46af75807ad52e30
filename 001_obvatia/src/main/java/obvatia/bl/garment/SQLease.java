/*
 * Holds one status-quo lease line: a quantity and a price for a product in a given size, tied to a
 * distribution point, a wearer employment and the StatusQuoHeader it belongs to. All members are
 * unchecked getter and setter pairs around two constructors, the id one passing the key to
 * PersistentObject.
 */
package obvatia.bl.garment;

import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.PersistentObject;

/**
 * SQLease business object.
 */
public class SQLease extends PersistentObject {

	private static final long serialVersionUID = 1L;

	public SQLease() {
	}

	public SQLease(long id) {
		super(id);
	}

	private DistributionPoint distributionPoint;
	/**
	 * The price is a double and the quantity an int. No total is derived from them here.
	 */
	private double price;
	private Product product;
	private int quantity;
	/**
	 * Size is a SizeDefinition reference here, not the text-plus-id pair used by the item
	 * status-quo row.
	 */
	private SizeDefinition sizeDefinition;
	private StatusQuoHeader statusQuoHeader;
	private WearerEmployment wearerEmployment;

	public DistributionPoint getDistributionPoint() {
		return distributionPoint;
	}

	public void setDistributionPoint(DistributionPoint distributionPoint) {
		this.distributionPoint = distributionPoint;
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

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}

	public StatusQuoHeader getStatusQuoHeader() {
		return statusQuoHeader;
	}

	public void setStatusQuoHeader(StatusQuoHeader statusQuoHeader) {
		this.statusQuoHeader = statusQuoHeader;
	}

	public WearerEmployment getWearerEmployment() {
		return wearerEmployment;
	}

	public void setWearerEmployment(WearerEmployment wearerEmployment) {
		this.wearerEmployment = wearerEmployment;
	}

}
