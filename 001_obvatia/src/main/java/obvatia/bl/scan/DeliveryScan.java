/*
 * Records one delivery scan as a persistent bean. It stores the item, product, size, finishing
 * method, customer, delivery and distribution point, wearer, locker, business units and packing
 * note the scan touched, plus flags, dates and timestamps. Nearly all members are plain fields
 * with getters and setters. The one piece of logic, equalProductTo, decides whether two scans
 * concern the same product, size and finishing method by comparing link ids.
 */
package obvatia.bl.scan;

import java.sql.Date;
import java.sql.Timestamp;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.DeliveryPointLink;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.garment.Locker;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.Stay;
import obvatia.bl.garment.WearerEmploymentLink;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.ProductLink;
import obvatia.bl.product.SizeDefinitionLink;

/**
 * Business object: delivery scan.
 */
public class DeliveryScan extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Kept apart from businessUnit below; the two may hold different units, and nothing here
	 * relates them.
	 */
	private BusinessUnit internalProcessingBU;
	private String scanStation;
	private BusinessUnit businessUnit;
	private Locker locker;
	private CustomerLink customerLink;
	private DeliveryPointLink deliveryPointLink;
	/**
	 * A raw id, 0 until set, rather than a link object like the other references.
	 */
	private long deliveryVariationId;
	private DistributionPointLink distributionPointLink;
	private FinishingMethod finishingMethod;
	/**
	 * An int rather than a boolean; this class gives its values no meaning.
	 */
	private int outScanNoDelivery;
	private Stay previousStay;
	private ProductLink productLink;
	private RouteControl routeControl;
	private SizeDefinitionLink sizeDefinitionLink;
	private UniqueItemLink uniqueItemLink;
	/**
	 * Boolean flags default to false, so a scan built with the no-argument constructor is not
	 * charged for washing, not a loan variation and not from stock until set.
	 */
	private boolean chargeWashing;
	private boolean deliveryvariationForLoan;
	/**
	 * Stored as a String here, while BatchJob numbers are ints; no conversion happens in this
	 * class.
	 */
	private String batchNumber;
	private boolean fromStock;
	private PackingNote packingNote;
	/**
	 * A java.sql.Date for the planned delivery day, alongside the two Timestamp fields below,
	 * which carry the time of day as well.
	 */
	private Date plannedDeliveryDate;
	private PlantDepartment plantDepartment;
	private ReasonCode reasonCode;
	/**
	 * scanTimeStamp and timestamp are set independently; nothing here derives one from the other.
	 */
	private Timestamp scanTimeStamp;
	private Timestamp timestamp;
	private WearerEmploymentLink wearerEmploymentLink;

	public DeliveryScan() {
	}

	public DeliveryScan(long id) {
		super(id);
	}

	public CustomerLink getCustomerLink() {
		return customerLink;
	}

	public void setCustomerLink(CustomerLink customerLink) {
		this.customerLink = customerLink;
	}

	public DeliveryPointLink getDeliveryPointLink() {
		return deliveryPointLink;
	}

	public void setDeliveryPointLink(DeliveryPointLink deliveryPointLink) {
		this.deliveryPointLink = deliveryPointLink;
	}

	public long getDeliveryVariationId() {
		return deliveryVariationId;
	}

	public void setDeliveryVariationId(long deliveryVariationId) {
		this.deliveryVariationId = deliveryVariationId;
	}

	public DistributionPointLink getDistributionPointLink() {
		return distributionPointLink;
	}

	public void setDistributionPointLink(DistributionPointLink distributionPointLink) {
		this.distributionPointLink = distributionPointLink;
	}

	public FinishingMethod getFinishingMethod() {
		return finishingMethod;
	}

	public void setFinishingMethod(FinishingMethod finishingMethod) {
		this.finishingMethod = finishingMethod;
	}

	public int getOutScanNoDelivery() {
		return outScanNoDelivery;
	}

	public void setOutScanNoDelivery(int outScanNoDelivery) {
		this.outScanNoDelivery = outScanNoDelivery;
	}

	public Stay getPreviousStay() {
		return previousStay;
	}

	public void setPreviousStay(Stay previousStay) {
		this.previousStay = previousStay;
	}

	public ProductLink getProductLink() {
		return productLink;
	}

	public void setProductLink(ProductLink productLink) {
		this.productLink = productLink;
	}

	public RouteControl getRouteControl() {
		return routeControl;
	}

	public void setRouteControl(RouteControl routeControl) {
		this.routeControl = routeControl;
	}

	public SizeDefinitionLink getSizeDefinitionLink() {
		return sizeDefinitionLink;
	}

	public void setSizeDefinitionLink(SizeDefinitionLink sizeDefinitionLink) {
		this.sizeDefinitionLink = sizeDefinitionLink;
	}

	public UniqueItemLink getUniqueItemLink() {
		return uniqueItemLink;
	}

	public void setUniqueItemLink(UniqueItemLink uniqueItemLink) {
		this.uniqueItemLink = uniqueItemLink;
	}

	public boolean isChargeWashing() {
		return chargeWashing;
	}

	public void setChargeWashing(boolean chargeWashing) {
		this.chargeWashing = chargeWashing;
	}

	public boolean isDeliveryvariationForLoan() {
		return deliveryvariationForLoan;
	}

	public void setDeliveryvariationForLoan(boolean deliveryvariationForLoan) {
		this.deliveryvariationForLoan = deliveryvariationForLoan;
	}

	public String getBatchNumber() {
		return batchNumber;
	}

	public void setBatchNumber(String batchNumber) {
		this.batchNumber = batchNumber;
	}

	public boolean isFromStock() {
		return fromStock;
	}

	public void setFromStock(boolean fromStock) {
		this.fromStock = fromStock;
	}

	public PackingNote getPackingNote() {
		return packingNote;
	}

	public void setPackingNote(PackingNote packingNote) {
		this.packingNote = packingNote;
	}

	public Date getPlannedDeliveryDate() {
		return plannedDeliveryDate;
	}

	public void setPlannedDeliveryDate(Date plannedDeliveryDate) {
		this.plannedDeliveryDate = plannedDeliveryDate;
	}

	public PlantDepartment getPlantDepartment() {
		return plantDepartment;
	}

	public void setPlantDepartment(PlantDepartment plantDepartment) {
		this.plantDepartment = plantDepartment;
	}

	public ReasonCode getReasonCode() {
		return reasonCode;
	}

	public void setReasonCode(ReasonCode reasonCode) {
		this.reasonCode = reasonCode;
	}

	public Timestamp getScanTimeStamp() {
		return scanTimeStamp;
	}

	public void setScanTimeStamp(Timestamp scanTimeStamp) {
		this.scanTimeStamp = scanTimeStamp;
	}

	public Timestamp getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(Timestamp timestamp) {
		this.timestamp = timestamp;
	}

	public WearerEmploymentLink getWearerEmploymentLink() {
		return wearerEmploymentLink;
	}

	public void setWearerEmploymentLink(WearerEmploymentLink wearerEmploymentLink) {
		this.wearerEmploymentLink = wearerEmploymentLink;
	}

	/**
	 * Returns true only when the other scan is not null, both scans have product links with equal
	 * ids and size definition links with equal ids, and the finishing methods match. A missing
	 * product or size link on either side gives false, even if both lack it. By contrast, two null
	 * finishing methods count as a match, while one null does not. Customer, item, dates and all
	 * other fields are ignored. Example: product 10, size 3 and no finishing method on both scans
	 * gives true; finishing method 7 on only one of them gives false.
	 */
	public boolean equalProductTo(DeliveryScan deliveryScan) {
		return deliveryScan != null
				&& productLink != null && deliveryScan.productLink != null && productLink.getID() == deliveryScan.productLink.getID()
				&& sizeDefinitionLink != null && deliveryScan.sizeDefinitionLink != null
				&& sizeDefinitionLink.getID() == deliveryScan.sizeDefinitionLink.getID()
				&& (finishingMethod == null ? deliveryScan.finishingMethod == null
						: deliveryScan.finishingMethod != null && finishingMethod.getID() == deliveryScan.finishingMethod.getID());
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}

	public Locker getLocker() {
		return locker;
	}

	public void setLocker(Locker locker) {
		this.locker = locker;
	}

	public BusinessUnit getInternalProcessingBU() {
		return internalProcessingBU;
	}

	public void setInternalProcessingBU(BusinessUnit internalProcessingBU) {
		this.internalProcessingBU = internalProcessingBU;
	}

	public String getScanStation() {
		return scanStation;
	}

	public void setScanStation(String scanStation) {
		this.scanStation = scanStation;
	}

}
