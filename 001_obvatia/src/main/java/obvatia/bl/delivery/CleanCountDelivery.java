/*
 * Persistent record of a clean count delivery: the product, size definition and finishing method
 * delivered, the distribution point, packing note and delivery date, several counts, and the user
 * id, workstation and timestamp of the recording. It also refers to a cleanroom batch and a
 * sterilization run. Every field has a plain getter and setter and no method holds any logic or
 * check.
 */
package obvatia.bl.delivery;

import java.sql.Date;
import java.sql.Timestamp;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.ors.CleanroomBatch;
import obvatia.bl.ors.SterilizationRun;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

/**
 * Business object: clean count delivery.
 */
public class CleanCountDelivery extends PersistentObject {

	/**
	 * A fixed serialization id, so serialized deliveries keep the same version id across compiles.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Batch, run, product and the other object fields are plain references; setting one does not
	 * check it against the others, so for example a product need not match the size definition.
	 */
	private CleanroomBatch cleanroomBatch;
	/**
	 * The record keeps a day, deliveryDate as java.sql.Date, and a separate moment, timestamp as
	 * java.sql.Timestamp; neither is filled in automatically.
	 */
	private Date deliveryDate;
	private DistributionPoint distributionPoint;
	private FinishingMethod finishingMethod;
	/**
	 * The count fields notSoilCount, quantity, quantityCOG, soilCount, standardCount and
	 * circulatingInventory are independent ints that start at 0; nothing here checks that they add
	 * up or stay non-negative.
	 */
	private int notSoilCount;
	private PackingNote packingNote;
	private Product product;
	private int quantity;
	private int quantityCOG;
	private SizeDefinition sizeDefinition;
	private int soilCount;
	private int standardCount;
	private SterilizationRun sterilizationRun;
	/**
	 * The user is kept as a bare id, while the workstation is kept as an object reference.
	 */
	private long systemUserID;
	private Workstation workstation;
	private int circulatingInventory;
	private Timestamp timestamp;

	public CleanCountDelivery() {
	}

	public CleanCountDelivery(long id) {
		super(id);
	}

	public CleanroomBatch getCleanroomBatch() {
		return cleanroomBatch;
	}

	public void setCleanroomBatch(CleanroomBatch cleanroomBatch) {
		this.cleanroomBatch = cleanroomBatch;
	}

	public Date getDeliveryDate() {
		return deliveryDate;
	}

	public void setDeliveryDate(Date deliveryDate) {
		this.deliveryDate = deliveryDate;
	}

	public DistributionPoint getDistributionPoint() {
		return distributionPoint;
	}

	public void setDistributionPoint(DistributionPoint distributionPoint) {
		this.distributionPoint = distributionPoint;
	}

	public FinishingMethod getFinishingMethod() {
		return finishingMethod;
	}

	public void setFinishingMethod(FinishingMethod finishingMethod) {
		this.finishingMethod = finishingMethod;
	}

	public int getNotSoilCount() {
		return notSoilCount;
	}

	public void setNotSoilCount(int notSoilCount) {
		this.notSoilCount = notSoilCount;
	}

	public PackingNote getPackingNote() {
		return packingNote;
	}

	public void setPackingNote(PackingNote packingNote) {
		this.packingNote = packingNote;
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

	public int getQuantityCOG() {
		return quantityCOG;
	}

	public void setQuantityCOG(int quantityCOG) {
		this.quantityCOG = quantityCOG;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}

	public int getSoilCount() {
		return soilCount;
	}

	public void setSoilCount(int soilCount) {
		this.soilCount = soilCount;
	}

	public int getStandardCount() {
		return standardCount;
	}

	public void setStandardCount(int standardCount) {
		this.standardCount = standardCount;
	}

	public SterilizationRun getSterilizationRun() {
		return sterilizationRun;
	}

	public void setSterilizationRun(SterilizationRun sterilizationRun) {
		this.sterilizationRun = sterilizationRun;
	}

	public long getSystemUserID() {
		return systemUserID;
	}

	public void setSystemUserID(long systemUserID) {
		this.systemUserID = systemUserID;
	}

	public Workstation getWorkstation() {
		return workstation;
	}

	public void setWorkstation(Workstation workstation) {
		this.workstation = workstation;
	}

	public int getCirculatingInventory() {
		return circulatingInventory;
	}

	public void setCirculatingInventory(int circulatingInventory) {
		this.circulatingInventory = circulatingInventory;
	}

	public Timestamp getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(Timestamp timestamp) {
		this.timestamp = timestamp;
	}

}
