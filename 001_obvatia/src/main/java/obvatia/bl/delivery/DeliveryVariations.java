/*
 * Persistent record of a signed amount for one article (product, size and finishing method) at a
 * distribution point and plant department on a delivery date. It also holds reason codes, links to
 * notes, cleanroom and web order, and who made it and when. It has no logic beyond getters,
 * setters and a copy method. The delivery service's cleanup finds records with a negative amount
 * that are not yet processed within a date range, and marks them processed.
 */
package obvatia.bl.delivery;

import java.sql.Date;
import java.sql.Timestamp;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.ProductConversionLine;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.ors.CleanroomBatch;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

/**
 * Business object: delivery variations.
 */
public class DeliveryVariations extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private ReasonCode adjustmentReason;
	/**
	 * A signed whole number. The delivery service's cleanup selects only variations whose amount
	 * is below zero.
	 */
	private int amount;
	/**
	 * A second note link alongside packingNote, and the two are set and read separately.
	 */
	private PackingNote causeNote;
	private Date chargeStartDate;
	/**
	 * The cleanup selects on this date, from its start date to its end date, both ends included.
	 */
	private Date deliveryDate;
	private DistributionPoint distributionPoint;
	private Date endDate;
	private FinishingMethod finishingMethod;
	private int origin;
	private PlantDepartment plantDepartment;
	private Product product;
	private ProductConversionLine productConversionCPL;
	private ReasonCode reasonCode;
	private String reference;
	private SizeDefinition sizeDefinition;
	private Date soilCountDate;
	private int soilCountSubType;
	/**
	 * Typed only as PersistentObject, so any persistent type can be linked here.
	 */
	private PersistentObject webOrderLine;
	private boolean updateRentQty;
	private CleanroomBatch cleanroomBatch;
	private boolean fixedAmount;
	private PlantDepartment oldPlantDepartment;
	private PackingNote packingNote;
	/**
	 * Stays false until the cleanup, run without markOnly, sets it and stores the variation. Its
	 * selection matches unprocessed records by the value N.
	 */
	private boolean processed;
	/**
	 * A plain ID rather than a user object.
	 */
	private long systemUserID;
	/**
	 * A java.sql.Timestamp with a time of day, unlike the date-only fields above.
	 */
	private Timestamp timestamp;

	public DeliveryVariations() {
	}

	public DeliveryVariations(long id) {
		super(id);
	}

	public ReasonCode getAdjustmentReason() {
		return adjustmentReason;
	}

	public void setAdjustmentReason(ReasonCode adjustmentReason) {
		this.adjustmentReason = adjustmentReason;
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public PackingNote getCauseNote() {
		return causeNote;
	}

	public void setCauseNote(PackingNote causeNote) {
		this.causeNote = causeNote;
	}

	public Date getChargeStartDate() {
		return chargeStartDate;
	}

	public void setChargeStartDate(Date chargeStartDate) {
		this.chargeStartDate = chargeStartDate;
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

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public FinishingMethod getFinishingMethod() {
		return finishingMethod;
	}

	public void setFinishingMethod(FinishingMethod finishingMethod) {
		this.finishingMethod = finishingMethod;
	}

	public int getOrigin() {
		return origin;
	}

	public void setOrigin(int origin) {
		this.origin = origin;
	}

	public PlantDepartment getPlantDepartment() {
		return plantDepartment;
	}

	public void setPlantDepartment(PlantDepartment plantDepartment) {
		this.plantDepartment = plantDepartment;
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public ProductConversionLine getProductConversionCPL() {
		return productConversionCPL;
	}

	public void setProductConversionCPL(ProductConversionLine productConversionCPL) {
		this.productConversionCPL = productConversionCPL;
	}

	public ReasonCode getReasonCode() {
		return reasonCode;
	}

	public void setReasonCode(ReasonCode reasonCode) {
		this.reasonCode = reasonCode;
	}

	public String getReference() {
		return reference;
	}

	public void setReference(String reference) {
		this.reference = reference;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}

	public Date getSoilCountDate() {
		return soilCountDate;
	}

	public void setSoilCountDate(Date soilCountDate) {
		this.soilCountDate = soilCountDate;
	}

	public int getSoilCountSubType() {
		return soilCountSubType;
	}

	public void setSoilCountSubType(int soilCountSubType) {
		this.soilCountSubType = soilCountSubType;
	}

	public PersistentObject getWebOrderLine() {
		return webOrderLine;
	}

	public void setWebOrderLine(PersistentObject webOrderLine) {
		this.webOrderLine = webOrderLine;
	}

	public boolean isUpdateRentQty() {
		return updateRentQty;
	}

	public void setUpdateRentQty(boolean updateRentQty) {
		this.updateRentQty = updateRentQty;
	}

	public CleanroomBatch getCleanroomBatch() {
		return cleanroomBatch;
	}

	public void setCleanroomBatch(CleanroomBatch cleanroomBatch) {
		this.cleanroomBatch = cleanroomBatch;
	}

	public boolean isFixedAmount() {
		return fixedAmount;
	}

	public void setFixedAmount(boolean fixedAmount) {
		this.fixedAmount = fixedAmount;
	}

	public PlantDepartment getOldPlantDepartment() {
		return oldPlantDepartment;
	}

	public void setOldPlantDepartment(PlantDepartment oldPlantDepartment) {
		this.oldPlantDepartment = oldPlantDepartment;
	}

	public PackingNote getPackingNote() {
		return packingNote;
	}

	public void setPackingNote(PackingNote packingNote) {
		this.packingNote = packingNote;
	}

	public boolean isProcessed() {
		return processed;
	}

	public void setProcessed(boolean processed) {
		this.processed = processed;
	}

	public long getSystemUserID() {
		return systemUserID;
	}

	public void setSystemUserID(long systemUserID) {
		this.systemUserID = systemUserID;
	}

	public Timestamp getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(Timestamp timestamp) {
		this.timestamp = timestamp;
	}

	/**
	 * Casts the result of the inherited clone. Whether linked objects such as the product or the
	 * notes are shared or copied depends on that clone.
	 */
	public DeliveryVariations makeCopy() {
		return (DeliveryVariations) clone();
	}

}
