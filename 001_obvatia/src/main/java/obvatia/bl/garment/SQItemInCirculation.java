package obvatia.bl.garment;

import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.PersistentObject;

/**
 * SQItemInCirculation business object.
 */
public class SQItemInCirculation extends PersistentObject {

	private static final long serialVersionUID = 1L;

	public SQItemInCirculation() {
	}

	public SQItemInCirculation(long id) {
		super(id);
	}

	private int beyondLifeTimeCirc;
	private DistributionPoint distributionPoint;
	private String finishingMethod;
	private int maxInv;
	private String product;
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

	public String getProduct() {
		return product;
	}

	public void setProduct(String product) {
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

}
