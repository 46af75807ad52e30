/*
 * Holds one status-quo row for items in circulation. It ties a customer, a wearer employment, a
 * distribution point and a product to a StatusQuoHeader, and carries per-row counts: maximum
 * inventory, total in circulation, beyond-lifetime circulation, quantity rented per piece and a
 * year-week value. Size and finishing method are each held twice, as text and as a numeric id.
 * Every member apart from the constructors is a plain getter or setter with no checks, so nulls,
 * zeros and negative counts are stored exactly as given. The id constructor hands the key to
 * PersistentObject.
 */
package obvatia.bl.garment;

import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.PersistentObject;
import obvatia.bl.product.Product;

/**
 * SQItemInCirculation business object.
 */
public class SQItemInCirculation extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * The customer type is written fully qualified rather than imported, and its getter and setter
	 * use the same qualified form.
	 */
	private obvatia.bl.customer.Customer customer;
	private WearerEmployment wearerEmployment;
	private StatusQuoHeader statusQuoHeader;
	/**
	 * This is the numeric key of the size, kept apart from the sizeDefinition text. The two have
	 * separate setters, so nothing here keeps them in agreement.
	 */
	private long sizeDefinitionID;
	/**
	 * The same pairing applies to the finishing method: this id and the finishingMethod text are
	 * set independently.
	 */
	private long finishingMethodID;

	public SQItemInCirculation() {
	}

	/**
	 * Binds the new instance to an existing key through PersistentObject. The no-arg constructor
	 * leaves the key at whatever the superclass sets.
	 */
	public SQItemInCirculation(long id) {
		super(id);
	}

	private int beyondLifeTimeCirc;
	private DistributionPoint distributionPoint;
	private String finishingMethod;
	private int maxInv;
	private Product product;
	/**
	 * This is a long count, unlike the int inventory counts beside it.
	 */
	private long qtyRentedPerPiece;
	private String sizeDefinition;
	private int totalCircInv;
	private int yearWeek;

	public int getBeyondLifeTimeCirc() {
		return beyondLifeTimeCirc;
	}

	public void setBeyondLifeTimeCirc(int beyondLifeTimeCirc) {
		this.beyondLifeTimeCirc = beyondLifeTimeCirc;
	}

	public DistributionPoint getDistributionPoint() {
		return distributionPoint;
	}

	public void setDistributionPoint(DistributionPoint distributionPoint) {
		this.distributionPoint = distributionPoint;
	}

	public String getFinishingMethod() {
		return finishingMethod;
	}

	public void setFinishingMethod(String finishingMethod) {
		this.finishingMethod = finishingMethod;
	}

	public int getMaxInv() {
		return maxInv;
	}

	public void setMaxInv(int maxInv) {
		this.maxInv = maxInv;
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public long getQtyRentedPerPiece() {
		return qtyRentedPerPiece;
	}

	public void setQtyRentedPerPiece(long qtyRentedPerPiece) {
		this.qtyRentedPerPiece = qtyRentedPerPiece;
	}

	public String getSizeDefinition() {
		return sizeDefinition;
	}

	public void setSizeDefinition(String sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}

	public int getTotalCircInv() {
		return totalCircInv;
	}

	public void setTotalCircInv(int totalCircInv) {
		this.totalCircInv = totalCircInv;
	}

	public int getYearWeek() {
		return yearWeek;
	}

	public void setYearWeek(int yearWeek) {
		this.yearWeek = yearWeek;
	}

	public obvatia.bl.customer.Customer getCustomer() {
		return customer;
	}

	public void setCustomer(obvatia.bl.customer.Customer customer) {
		this.customer = customer;
	}

	public WearerEmployment getWearerEmployment() {
		return wearerEmployment;
	}

	public void setWearerEmployment(WearerEmployment wearerEmployment) {
		this.wearerEmployment = wearerEmployment;
	}

	public StatusQuoHeader getStatusQuoHeader() {
		return statusQuoHeader;
	}

	public void setStatusQuoHeader(StatusQuoHeader statusQuoHeader) {
		this.statusQuoHeader = statusQuoHeader;
	}

	public long getSizeDefinitionID() {
		return sizeDefinitionID;
	}

	public void setSizeDefinitionID(long sizeDefinitionID) {
		this.sizeDefinitionID = sizeDefinitionID;
	}

	public long getFinishingMethodID() {
		return finishingMethodID;
	}

	public void setFinishingMethodID(long finishingMethodID) {
		this.finishingMethodID = finishingMethodID;
	}

}
