/*
 * A flattened view of one unique item. Besides the id from PersistentObject, it keeps ready-made
 * text: product, size, finishing method and flag descriptions, the wearer's name, the IDs, the
 * locker and the admin number. It also holds the wearer number, the garment sequence, the flag
 * count, the pool flag, the last scan time and a reference to the parent Product. The values are
 * plain copies, and nothing here refreshes them if their sources change.
 */
package obvatia.dto.scan;

import java.sql.Timestamp;

import obvatia.bl.PersistentObject;
import obvatia.bl.product.Product;

/**
 * Data transfer bean UniqueItemWeb.
 */
public class UniqueItemWeb extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Leaves the id to whatever PersistentObject's no-argument constructor sets.
	 */
	public UniqueItemWeb() {
	}

	/**
	 * Passes the id to PersistentObject, so the object starts with that identity.
	 */
	public UniqueItemWeb(long id) {
		super(id);
	}

	private String adminNumber;
	private String finishingMethodDesc;
	/**
	 * garmentSequenceNumber and numberOfFlags are ints that read as 0 when unset, so zero flags
	 * and an unset count look the same.
	 */
	private int garmentSequenceNumber;
	/**
	 * A java.sql.Timestamp that is null when no scan time was set.
	 */
	private Timestamp lastScanDate;
	private String locker;
	private int numberOfFlags;
	/**
	 * The only field that holds a business object rather than a copied value. The product code and
	 * descriptions are also kept as separate strings, and nothing keeps the two in step.
	 */
	private Product parentProduct;
	private String primaryID;
	private String productCode;
	private String productCodeDesc;
	private String productDesc;
	private String secondaryID;
	private String sizeCode;
	private String sizeDesc;
	private String uniqueItemFlagDescription;
	/**
	 * A primitive boolean, so it reads false when never set.
	 */
	private boolean uniqueItemPool;
	private String wearerFullName;
	/**
	 * wearerNumber is a long while adminNumber, primaryID and secondaryID are Strings, so only
	 * wearerNumber defaults to 0 and the others default to null.
	 */
	private long wearerNumber;

	public String getAdminNumber() {
		return adminNumber;
	}

	public void setAdminNumber(String adminNumber) {
		this.adminNumber = adminNumber;
	}

	public String getFinishingMethodDesc() {
		return finishingMethodDesc;
	}

	public void setFinishingMethodDesc(String finishingMethodDesc) {
		this.finishingMethodDesc = finishingMethodDesc;
	}

	public int getGarmentSequenceNumber() {
		return garmentSequenceNumber;
	}

	public void setGarmentSequenceNumber(int garmentSequenceNumber) {
		this.garmentSequenceNumber = garmentSequenceNumber;
	}

	public Timestamp getLastScanDate() {
		return lastScanDate;
	}

	public void setLastScanDate(Timestamp lastScanDate) {
		this.lastScanDate = lastScanDate;
	}

	public String getLocker() {
		return locker;
	}

	public void setLocker(String locker) {
		this.locker = locker;
	}

	public int getNumberOfFlags() {
		return numberOfFlags;
	}

	public void setNumberOfFlags(int numberOfFlags) {
		this.numberOfFlags = numberOfFlags;
	}

	public Product getParentProduct() {
		return parentProduct;
	}

	public void setParentProduct(Product parentProduct) {
		this.parentProduct = parentProduct;
	}

	public String getPrimaryID() {
		return primaryID;
	}

	public void setPrimaryID(String primaryID) {
		this.primaryID = primaryID;
	}

	public String getProductCode() {
		return productCode;
	}

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}

	public String getProductCodeDesc() {
		return productCodeDesc;
	}

	public void setProductCodeDesc(String productCodeDesc) {
		this.productCodeDesc = productCodeDesc;
	}

	public String getProductDesc() {
		return productDesc;
	}

	public void setProductDesc(String productDesc) {
		this.productDesc = productDesc;
	}

	public String getSecondaryID() {
		return secondaryID;
	}

	public void setSecondaryID(String secondaryID) {
		this.secondaryID = secondaryID;
	}

	public String getSizeCode() {
		return sizeCode;
	}

	public void setSizeCode(String sizeCode) {
		this.sizeCode = sizeCode;
	}

	public String getSizeDesc() {
		return sizeDesc;
	}

	public void setSizeDesc(String sizeDesc) {
		this.sizeDesc = sizeDesc;
	}

	public String getUniqueItemFlagDescription() {
		return uniqueItemFlagDescription;
	}

	public void setUniqueItemFlagDescription(String uniqueItemFlagDescription) {
		this.uniqueItemFlagDescription = uniqueItemFlagDescription;
	}

	public boolean isUniqueItemPool() {
		return uniqueItemPool;
	}

	public void setUniqueItemPool(boolean uniqueItemPool) {
		this.uniqueItemPool = uniqueItemPool;
	}

	public String getWearerFullName() {
		return wearerFullName;
	}

	public void setWearerFullName(String wearerFullName) {
		this.wearerFullName = wearerFullName;
	}

	public long getWearerNumber() {
		return wearerNumber;
	}

	public void setWearerNumber(long wearerNumber) {
		this.wearerNumber = wearerNumber;
	}

}
