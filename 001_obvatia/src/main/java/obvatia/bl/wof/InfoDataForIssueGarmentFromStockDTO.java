/*
 * Gathers the inputs of issuing one garment from stock for a work order line: who gets it, the
 * item and its grade, the customer, route and stop, emblems, modifications and how it is charged.
 * Object fields stay null and primitive fields stay 0 or false until set, and the getters hand
 * back the same objects and lists. createIssueHistoryForIssueGarmentFromStock reads
 * wearerEmployment and qualityGrade and calls getWorkOrder on workOrderLine, so workOrderLine must
 * be set before that call.
 */
package obvatia.bl.wof;

import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.customer.Customer;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.List;
import obvatia.bl.delivery.Route;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.dto.wof.request.WorkOrderLineEmblemInfoRequestDTO;
import obvatia.dto.wof.response.WorkOrderFulfillmentModificationDTO;
import java.io.Serializable;

/**
 * Transfer bean.
 */
public class InfoDataForIssueGarmentFromStockDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private Customer customerRelated;
	private Date deliveryDate;
	/**
	 * Has the same element type WOFEmblemProcessing takes. There, a null or empty list issues
	 * every open emblem of the line, and a filled list issues only the confirmed ones.
	 */
	private List<WorkOrderLineEmblemInfoRequestDTO> emblems;
	/**
	 * Has the same element type WOFModificationProcessing takes. There, a null or empty list
	 * copies the work order line's modifications onto the item instead.
	 */
	private List<WorkOrderFulfillmentModificationDTO> modifications;
	private BusinessUnit processBusinessUnit;
	private long purchaseOrderLineID;
	private QualityGrade qualityGrade;
	private Route route;
	/**
	 * Reads 0 until set.
	 */
	private long stopID;
	/**
	 * The item being issued; its ID and primary ID feed the scan, and its primary ID, product and
	 * size feed the issue and sales history rows.
	 */
	private UniqueItemNonPool uniqueItem;
	private WearerEmployment wearerEmployment;
	private WearerInventory wearerInventory;
	private WorkOrderLine workOrderLine;
	/**
	 * Has the same meaning as the freeOfCharge flag that WOFEmblemProcessing writes on each emblem
	 * link of the item.
	 */
	private boolean itemFreeOfCharge;
	private boolean itemWillBeSold;
	private int stockType;

	public Customer getCustomerRelated() {
		return customerRelated;
	}

	public void setCustomerRelated(Customer customerRelated) {
		this.customerRelated = customerRelated;
	}

	public Date getDeliveryDate() {
		return deliveryDate;
	}

	public void setDeliveryDate(Date deliveryDate) {
		this.deliveryDate = deliveryDate;
	}

	public List<WorkOrderLineEmblemInfoRequestDTO> getEmblems() {
		return emblems;
	}

	public void setEmblems(List<WorkOrderLineEmblemInfoRequestDTO> emblems) {
		this.emblems = emblems;
	}

	public List<WorkOrderFulfillmentModificationDTO> getModifications() {
		return modifications;
	}

	public void setModifications(List<WorkOrderFulfillmentModificationDTO> modifications) {
		this.modifications = modifications;
	}

	public BusinessUnit getProcessBusinessUnit() {
		return processBusinessUnit;
	}

	public void setProcessBusinessUnit(BusinessUnit processBusinessUnit) {
		this.processBusinessUnit = processBusinessUnit;
	}

	public long getPurchaseOrderLineID() {
		return purchaseOrderLineID;
	}

	public void setPurchaseOrderLineID(long purchaseOrderLineID) {
		this.purchaseOrderLineID = purchaseOrderLineID;
	}

	public QualityGrade getQualityGrade() {
		return qualityGrade;
	}

	public void setQualityGrade(QualityGrade qualityGrade) {
		this.qualityGrade = qualityGrade;
	}

	public Route getRoute() {
		return route;
	}

	public void setRoute(Route route) {
		this.route = route;
	}

	public long getStopID() {
		return stopID;
	}

	public void setStopID(long stopID) {
		this.stopID = stopID;
	}

	public UniqueItemNonPool getUniqueItem() {
		return uniqueItem;
	}

	public void setUniqueItem(UniqueItemNonPool uniqueItem) {
		this.uniqueItem = uniqueItem;
	}

	public WearerEmployment getWearerEmployment() {
		return wearerEmployment;
	}

	public void setWearerEmployment(WearerEmployment wearerEmployment) {
		this.wearerEmployment = wearerEmployment;
	}

	public WearerInventory getWearerInventory() {
		return wearerInventory;
	}

	public void setWearerInventory(WearerInventory wearerInventory) {
		this.wearerInventory = wearerInventory;
	}

	public WorkOrderLine getWorkOrderLine() {
		return workOrderLine;
	}

	public void setWorkOrderLine(WorkOrderLine workOrderLine) {
		this.workOrderLine = workOrderLine;
	}

	public boolean isItemFreeOfCharge() {
		return itemFreeOfCharge;
	}

	public void setItemFreeOfCharge(boolean itemFreeOfCharge) {
		this.itemFreeOfCharge = itemFreeOfCharge;
	}

	public boolean isItemWillBeSold() {
		return itemWillBeSold;
	}

	public void setItemWillBeSold(boolean itemWillBeSold) {
		this.itemWillBeSold = itemWillBeSold;
	}

	public int getStockType() {
		return stockType;
	}

	public void setStockType(int stockType) {
		this.stockType = stockType;
	}

}
