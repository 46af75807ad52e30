/*
 * A persisted container entry on a packing note. It holds the container, its type, weights, price
 * and a tax group code. It refers to its note by id, not by object.
 */
package obvatia.bl.delivery;

import obvatia.bl.PersistentObject;
import obvatia.bl.product.WeighingCategory;

/**
 * Business object: packing note container.
 */
public class PackingNoteContainer extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private ContainerType containerType;
	/**
	 * The note is kept as an id, so loading a container does not load its note, and the value is
	 * zero until set.
	 */
	private long packingNoteID;
	private double amount;
	private Container container;
	/**
	 * Gross and tare are stored separately, and no net weight is derived here.
	 */
	private double grossWeight;
	private double tareWeight;
	private WeighingCategory weighingCategory;
	/**
	 * A boxed Short, so it can be null, unlike the other numbers here. Unboxing a null value in a
	 * caller throws a NullPointerException.
	 */
	private Short weightDecimals;
	private boolean createContainerScanAfterStore;
	private char dbFlag;
	private double price;
	/**
	 * A short, so values run from -32768 to 32767.
	 */
	private short sequenceNumber;
	private double soilPortion;
	private String taxGroupCode;

	public PackingNoteContainer() {
	}

	public PackingNoteContainer(long id) {
		super(id);
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public Container getContainer() {
		return container;
	}

	public void setContainer(Container container) {
		this.container = container;
	}

	public double getGrossWeight() {
		return grossWeight;
	}

	public void setGrossWeight(double grossWeight) {
		this.grossWeight = grossWeight;
	}

	public double getTareWeight() {
		return tareWeight;
	}

	public void setTareWeight(double tareWeight) {
		this.tareWeight = tareWeight;
	}

	public WeighingCategory getWeighingCategory() {
		return weighingCategory;
	}

	public void setWeighingCategory(WeighingCategory weighingCategory) {
		this.weighingCategory = weighingCategory;
	}

	public Short getWeightDecimals() {
		return weightDecimals;
	}

	public void setWeightDecimals(Short weightDecimals) {
		this.weightDecimals = weightDecimals;
	}

	public boolean isCreateContainerScanAfterStore() {
		return createContainerScanAfterStore;
	}

	public void setCreateContainerScanAfterStore(boolean createContainerScanAfterStore) {
		this.createContainerScanAfterStore = createContainerScanAfterStore;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public short getSequenceNumber() {
		return sequenceNumber;
	}

	public void setSequenceNumber(short sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}

	public double getSoilPortion() {
		return soilPortion;
	}

	public void setSoilPortion(double soilPortion) {
		this.soilPortion = soilPortion;
	}

	public String getTaxGroupCode() {
		return taxGroupCode;
	}

	public void setTaxGroupCode(String taxGroupCode) {
		this.taxGroupCode = taxGroupCode;
	}

	public ContainerType getContainerType() {
		return containerType;
	}

	public void setContainerType(ContainerType containerType) {
		this.containerType = containerType;
	}

	public long getPackingNoteID() {
		return packingNoteID;
	}

	public void setPackingNoteID(long packingNoteID) {
		this.packingNoteID = packingNoteID;
	}

}
