/*
 * A transfer bean of counts and references for one status quo row of items in circulation, keyed
 * by wearer employment, product and size definition IDs. It also carries cost center, distribution
 * point and finishing method IDs, an emblem template and the status quo header. It extends
 * PersistentObject but keeps its own iD field for getID and setID. All members are plain fields
 * with no checks or derived values, so whoever builds the bean must fill in every total.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

/**
 * Transfer bean: the items of a status quo in circulation per wearer, product and size (read with the persistent objects of the rent run).
 */
public class DTOSQItemsInCirculation extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * The int counts start at 0, so an unset count cannot be told apart from a real zero.
	 */
	private int beyondLifeTimeCirc;
	/**
	 * The ID fields are primitive longs that start at 0 rather than null.
	 */
	private long costCenterID;
	private long distributionPointID;
	/**
	 * Held by reference and null until set, like statusQuoHeader.
	 */
	private EmblemTemplate emblemTemplate;
	private long finishingMethodID;
	private int freeIssuedCircInv;
	private int freeSeasonCircInv;
	private int maxInv;
	private long productID;
	private int qtyCustomerRentStop;
	/**
	 * The only count kept as a long; putting it into an int needs a cast, which keeps only the low
	 * 32 bits of values past Integer.MAX_VALUE.
	 */
	private long qtyRentEmblem;
	private int qtyRentStop;
	private int qtyRentedDepositStock;
	private int qtyRentedPerPiecePool;
	private int qtyRentedPerPiece;
	private long sizeDefID;
	private StatusQuoHeader statusQuoHeader;
	/**
	 * Stored as given; nothing here checks it against the free, beyond-lifetime or maximum
	 * inventory counts or their sum.
	 */
	private int totalCircInv;
	private long wearerEmploymentID;
	/**
	 * A primitive boolean, so it reads false until set.
	 */
	private boolean noDepartmentBudget;

	public int getBeyondLifeTimeCirc() {
		return beyondLifeTimeCirc;
	}

	public void setBeyondLifeTimeCirc(int beyondLifeTimeCirc) {
		this.beyondLifeTimeCirc = beyondLifeTimeCirc;
	}

	public long getCostCenterID() {
		return costCenterID;
	}

	public void setCostCenterID(long costCenterID) {
		this.costCenterID = costCenterID;
	}

	public long getDistributionPointID() {
		return distributionPointID;
	}

	public void setDistributionPointID(long distributionPointID) {
		this.distributionPointID = distributionPointID;
	}

	public EmblemTemplate getEmblemTemplate() {
		return emblemTemplate;
	}

	public void setEmblemTemplate(EmblemTemplate emblemTemplate) {
		this.emblemTemplate = emblemTemplate;
	}

	public long getFinishingMethodID() {
		return finishingMethodID;
	}

	public void setFinishingMethodID(long finishingMethodID) {
		this.finishingMethodID = finishingMethodID;
	}

	public int getFreeIssuedCircInv() {
		return freeIssuedCircInv;
	}

	public void setFreeIssuedCircInv(int freeIssuedCircInv) {
		this.freeIssuedCircInv = freeIssuedCircInv;
	}

	public int getFreeSeasonCircInv() {
		return freeSeasonCircInv;
	}

	public void setFreeSeasonCircInv(int freeSeasonCircInv) {
		this.freeSeasonCircInv = freeSeasonCircInv;
	}

	public int getMaxInv() {
		return maxInv;
	}

	public void setMaxInv(int maxInv) {
		this.maxInv = maxInv;
	}

	public long getProductID() {
		return productID;
	}

	public void setProductID(long productID) {
		this.productID = productID;
	}

	public int getQtyCustomerRentStop() {
		return qtyCustomerRentStop;
	}

	public void setQtyCustomerRentStop(int qtyCustomerRentStop) {
		this.qtyCustomerRentStop = qtyCustomerRentStop;
	}

	public long getQtyRentEmblem() {
		return qtyRentEmblem;
	}

	public void setQtyRentEmblem(long qtyRentEmblem) {
		this.qtyRentEmblem = qtyRentEmblem;
	}

	public int getQtyRentStop() {
		return qtyRentStop;
	}

	public void setQtyRentStop(int qtyRentStop) {
		this.qtyRentStop = qtyRentStop;
	}

	public int getQtyRentedDepositStock() {
		return qtyRentedDepositStock;
	}

	public void setQtyRentedDepositStock(int qtyRentedDepositStock) {
		this.qtyRentedDepositStock = qtyRentedDepositStock;
	}

	public int getQtyRentedPerPiecePool() {
		return qtyRentedPerPiecePool;
	}

	public void setQtyRentedPerPiecePool(int qtyRentedPerPiecePool) {
		this.qtyRentedPerPiecePool = qtyRentedPerPiecePool;
	}

	public int getQtyRentedPerPiece() {
		return qtyRentedPerPiece;
	}

	public void setQtyRentedPerPiece(int qtyRentedPerPiece) {
		this.qtyRentedPerPiece = qtyRentedPerPiece;
	}

	public long getSizeDefID() {
		return sizeDefID;
	}

	public void setSizeDefID(long sizeDefID) {
		this.sizeDefID = sizeDefID;
	}

	public StatusQuoHeader getStatusQuoHeader() {
		return statusQuoHeader;
	}

	public void setStatusQuoHeader(StatusQuoHeader statusQuoHeader) {
		this.statusQuoHeader = statusQuoHeader;
	}

	public int getTotalCircInv() {
		return totalCircInv;
	}

	public void setTotalCircInv(int totalCircInv) {
		this.totalCircInv = totalCircInv;
	}

	public long getWearerEmploymentID() {
		return wearerEmploymentID;
	}

	public void setWearerEmploymentID(long wearerEmploymentID) {
		this.wearerEmploymentID = wearerEmploymentID;
	}

	public boolean isNoDepartmentBudget() {
		return noDepartmentBudget;
	}

	public void setNoDepartmentBudget(boolean noDepartmentBudget) {
		this.noDepartmentBudget = noDepartmentBudget;
	}

	/**
	 * Starts at 0; setID stores any value, negatives included.
	 */
	private long iD;

	public long getID() {
		return iD;
	}

	public void setID(long id) {
		this.iD = id;
	}

}
