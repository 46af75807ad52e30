/*
 * Carries one work order: its number and reference, the customer, distribution point and wearer
 * employment it serves, business units for processing and invoicing, stock room, route, dates from
 * entry to completion, status, priority, and many yes/no switches for printing, invoicing and
 * delivery. Its lines are held in allWorkOrderLines. The class has no logic: each instance field
 * is read and written through accessors that store and return values as given, so the line list
 * and referenced objects stay shared with callers. Some fields are reached under two names or two
 * types, noted where they are declared.
 */
package obvatia.bl.garment;

import obvatia.bl.delivery.Status;
import obvatia.bl.delivery.Route;
import obvatia.bl.plant.Employee;
import obvatia.bl.plant.PlantDepartment;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.PersistentObject;

/**
 * WorkOrder business object.
 */
public class WorkOrder extends PersistentObject {

	/**
	 * If instances are serialized, changing this number makes forms written earlier fail to read
	 * back.
	 */
	private static final long serialVersionUID = 1L;

	public WorkOrder() {
	}

	public WorkOrder(long id) {
		super(id);
	}

	/**
	 * An int, not a boolean, so it can hold more than two states; replacement and
	 * createForReplacementNow are separate booleans not derived from it.
	 */
	private int activateReplacementFlag;
	/**
	 * Null until set; the getter returns the stored list, so lines added through it belong to this
	 * order directly.
	 */
	private ArrayList<WorkOrderLine> allWorkOrderLines;
	/**
	 * businessUnit, invoiceBusinessUnit and internalProcessingBU are three independent references;
	 * none defaults to another when null.
	 */
	private BusinessUnit businessUnit;
	private Customer customer;
	/**
	 * A plain long, not an object reference, so it is not resolved or checked here.
	 */
	private long deliverFrom;
	private DistributionPoint distributionPoint;
	/**
	 * All the Date fields of this class are java.sql.Date and null until set; nothing here orders
	 * entry, request, needed, expected, shipping and completion dates.
	 */
	private Date entryDate;
	private Date expectedCompleteDate;
	private Date internalShippingDate;
	private BusinessUnit invoiceBusinessUnit;
	private Date neededDate;
	/**
	 * Stored as a bare int; the class gives no meaning to its values.
	 */
	private int origin;
	/**
	 * fixedStockRoom is a separate boolean and does not lock this reference here.
	 */
	private StockRoom processingStockRoom;
	private ReasonCode reasonCode;
	/**
	 * Separate from WearerInventory.specialGrade; nothing copies one into the other.
	 */
	private QualityGrade specialGrade;
	private Date startRentDate;
	private Status status;
	/**
	 * WearerEmployment keeps no list of orders, so only this side holds the link.
	 */
	private WearerEmployment wearerEmployment;
	private long workOrderNumber;
	/**
	 * Int kept beside the boolean approvedByCustomer; the two are separate fields and setting one
	 * leaves the other unchanged.
	 */
	private int iApprovedByCustomer;
	/**
	 * Plain boolean with an is-prefixed getter; distinct from the replacement switch below.
	 */
	private boolean createForReplacementNow;
	private boolean replacement;
	private boolean workOrderPrinted;
	private int addedToItemPickingPool;
	/**
	 * Primitive booleans from here on default to false for a new order.
	 */
	private boolean allowPartialInvoicing;
	private boolean allowPhasedDelivery;
	private boolean approvedByCustomer;
	private boolean billToCustomerRelated;
	private boolean blockedForInvoicing;
	private Date completionDate;
	/**
	 * creationUserID and dialogID are stored as bare longs, not as user or dialog objects.
	 */
	private long creationUserID;
	private boolean customerOwned;
	private long dialogID;
	private boolean directInvoice;
	/**
	 * Three print switches (pick list, emblem pick list, labels) plus workOrderPrinted are set one
	 * by one; none implies another here.
	 */
	private boolean emblemPickListPrinted;
	private boolean fixedStockRoom;
	private boolean labelsPrinted;
	private boolean offer;
	private OrderPriority orderPriority;
	private boolean pickListPrinted;
	private String referenceNumber;
	private String remark;
	private Date requestDate;
	/**
	 * An int selector next to startRentDate; nothing here fills the date from it.
	 */
	private int startRentFrom;
	/**
	 * Stored as a plain String, separate from creationUserID; neither is checked against the
	 * other.
	 */
	private String webUserName;
	/**
	 * Held alongside the String referenceNumber; the two are separate and are not kept equal by
	 * this class.
	 */
	private WorkOrderReferenceNumber workOrderReferenceNumber;

	public int getActivateReplacementFlag() {
		return activateReplacementFlag;
	}

	public void setActivateReplacementFlag(int activateReplacementFlag) {
		this.activateReplacementFlag = activateReplacementFlag;
	}

	public ArrayList<WorkOrderLine> getAllWorkOrderLines() {
		return allWorkOrderLines;
	}

	public void setAllWorkOrderLines(ArrayList<WorkOrderLine> allWorkOrderLines) {
		this.allWorkOrderLines = allWorkOrderLines;
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public long getDeliverFrom() {
		return deliverFrom;
	}

	public void setDeliverFrom(long deliverFrom) {
		this.deliverFrom = deliverFrom;
	}

	public DistributionPoint getDistributionPoint() {
		return distributionPoint;
	}

	public void setDistributionPoint(DistributionPoint distributionPoint) {
		this.distributionPoint = distributionPoint;
	}

	public Date getEntryDate() {
		return entryDate;
	}

	public void setEntryDate(Date entryDate) {
		this.entryDate = entryDate;
	}

	public Date getExpectedCompleteDate() {
		return expectedCompleteDate;
	}

	public void setExpectedCompleteDate(Date expectedCompleteDate) {
		this.expectedCompleteDate = expectedCompleteDate;
	}

	public Date getInternalShippingDate() {
		return internalShippingDate;
	}

	public void setInternalShippingDate(Date internalShippingDate) {
		this.internalShippingDate = internalShippingDate;
	}

	public BusinessUnit getInvoiceBusinessUnit() {
		return invoiceBusinessUnit;
	}

	public void setInvoiceBusinessUnit(BusinessUnit invoiceBusinessUnit) {
		this.invoiceBusinessUnit = invoiceBusinessUnit;
	}

	public Date getNeededDate() {
		return neededDate;
	}

	public void setNeededDate(Date neededDate) {
		this.neededDate = neededDate;
	}

	public int getOrigin() {
		return origin;
	}

	public void setOrigin(int origin) {
		this.origin = origin;
	}

	public StockRoom getProcessingStockRoom() {
		return processingStockRoom;
	}

	public void setProcessingStockRoom(StockRoom processingStockRoom) {
		this.processingStockRoom = processingStockRoom;
	}

	public ReasonCode getReasonCode() {
		return reasonCode;
	}

	public void setReasonCode(ReasonCode reasonCode) {
		this.reasonCode = reasonCode;
	}

	public QualityGrade getSpecialGrade() {
		return specialGrade;
	}

	public void setSpecialGrade(QualityGrade specialGrade) {
		this.specialGrade = specialGrade;
	}

	public Date getStartRentDate() {
		return startRentDate;
	}

	public void setStartRentDate(Date startRentDate) {
		this.startRentDate = startRentDate;
	}

	/**
	 * Status is the delivery package's type, imported from obvatia.bl.delivery.
	 */
	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	public WearerEmployment getWearerEmployment() {
		return wearerEmployment;
	}

	public void setWearerEmployment(WearerEmployment wearerEmployment) {
		this.wearerEmployment = wearerEmployment;
	}

	/**
	 * A long, so an order not yet numbered reads as 0, not null.
	 */
	public long getWorkOrderNumber() {
		return workOrderNumber;
	}

	public void setWorkOrderNumber(long workOrderNumber) {
		this.workOrderNumber = workOrderNumber;
	}

	/**
	 * Accessor names keep the lowercase i of the field, so the property reads as
	 * iApprovedByCustomer.
	 */
	public int getiApprovedByCustomer() {
		return iApprovedByCustomer;
	}

	public void setiApprovedByCustomer(int iApprovedByCustomer) {
		this.iApprovedByCustomer = iApprovedByCustomer;
	}

	public boolean isCreateForReplacementNow() {
		return createForReplacementNow;
	}

	public void setCreateForReplacementNow(boolean createForReplacementNow) {
		this.createForReplacementNow = createForReplacementNow;
	}

	public boolean isReplacement() {
		return replacement;
	}

	public void setReplacement(boolean replacement) {
		this.replacement = replacement;
	}

	public boolean isWorkOrderPrinted() {
		return workOrderPrinted;
	}

	public void setWorkOrderPrinted(boolean workOrderPrinted) {
		this.workOrderPrinted = workOrderPrinted;
	}

	public int getAddedToItemPickingPool() {
		return addedToItemPickingPool;
	}

	public void setAddedToItemPickingPool(int addedToItemPickingPool) {
		this.addedToItemPickingPool = addedToItemPickingPool;
	}

	/**
	 * Returned through a get-prefixed getter, as are the other booleans declared after
	 * workOrderPrinted, except customerOwned, which also has isCustomerOwned.
	 */
	public boolean getAllowPartialInvoicing() {
		return allowPartialInvoicing;
	}

	public void setAllowPartialInvoicing(boolean allowPartialInvoicing) {
		this.allowPartialInvoicing = allowPartialInvoicing;
	}

	public boolean getAllowPhasedDelivery() {
		return allowPhasedDelivery;
	}

	public void setAllowPhasedDelivery(boolean allowPhasedDelivery) {
		this.allowPhasedDelivery = allowPhasedDelivery;
	}

	public boolean getApprovedByCustomer() {
		return approvedByCustomer;
	}

	public void setApprovedByCustomer(boolean approvedByCustomer) {
		this.approvedByCustomer = approvedByCustomer;
	}

	public boolean getBillToCustomerRelated() {
		return billToCustomerRelated;
	}

	public void setBillToCustomerRelated(boolean billToCustomerRelated) {
		this.billToCustomerRelated = billToCustomerRelated;
	}

	public boolean getBlockedForInvoicing() {
		return blockedForInvoicing;
	}

	public void setBlockedForInvoicing(boolean blockedForInvoicing) {
		this.blockedForInvoicing = blockedForInvoicing;
	}

	public Date getCompletionDate() {
		return completionDate;
	}

	public void setCompletionDate(Date completionDate) {
		this.completionDate = completionDate;
	}

	public long getCreationUserID() {
		return creationUserID;
	}

	public void setCreationUserID(long creationUserID) {
		this.creationUserID = creationUserID;
	}

	public boolean getCustomerOwned() {
		return customerOwned;
	}

	public void setCustomerOwned(boolean customerOwned) {
		this.customerOwned = customerOwned;
	}

	public long getDialogID() {
		return dialogID;
	}

	public void setDialogID(long dialogID) {
		this.dialogID = dialogID;
	}

	public boolean getDirectInvoice() {
		return directInvoice;
	}

	public void setDirectInvoice(boolean directInvoice) {
		this.directInvoice = directInvoice;
	}

	public boolean getEmblemPickListPrinted() {
		return emblemPickListPrinted;
	}

	public void setEmblemPickListPrinted(boolean emblemPickListPrinted) {
		this.emblemPickListPrinted = emblemPickListPrinted;
	}

	public boolean getFixedStockRoom() {
		return fixedStockRoom;
	}

	public void setFixedStockRoom(boolean fixedStockRoom) {
		this.fixedStockRoom = fixedStockRoom;
	}

	public boolean getLabelsPrinted() {
		return labelsPrinted;
	}

	public void setLabelsPrinted(boolean labelsPrinted) {
		this.labelsPrinted = labelsPrinted;
	}

	public boolean getOffer() {
		return offer;
	}

	public void setOffer(boolean offer) {
		this.offer = offer;
	}

	public OrderPriority getOrderPriority() {
		return orderPriority;
	}

	public void setOrderPriority(OrderPriority orderPriority) {
		this.orderPriority = orderPriority;
	}

	public boolean getPickListPrinted() {
		return pickListPrinted;
	}

	public void setPickListPrinted(boolean pickListPrinted) {
		this.pickListPrinted = pickListPrinted;
	}

	public String getReferenceNumber() {
		return referenceNumber;
	}

	public void setReferenceNumber(String referenceNumber) {
		this.referenceNumber = referenceNumber;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public Date getRequestDate() {
		return requestDate;
	}

	public void setRequestDate(Date requestDate) {
		this.requestDate = requestDate;
	}

	public int getStartRentFrom() {
		return startRentFrom;
	}

	public void setStartRentFrom(int startRentFrom) {
		this.startRentFrom = startRentFrom;
	}

	public String getWebUserName() {
		return webUserName;
	}

	public void setWebUserName(String webUserName) {
		this.webUserName = webUserName;
	}

	public WorkOrderReferenceNumber getWorkOrderReferenceNumber() {
		return workOrderReferenceNumber;
	}

	public void setWorkOrderReferenceNumber(WorkOrderReferenceNumber workOrderReferenceNumber) {
		this.workOrderReferenceNumber = workOrderReferenceNumber;
	}

	/**
	 * A double with no stated scale; nothing here applies it to prices or limits its range.
	 */
	private double discountPercentage;
	/**
	 * plantDepartment, route and salesEmployee1 are plain references, null until set.
	 */
	private PlantDepartment plantDepartment;
	private Route route;
	private Employee salesEmployee1;

	public double getDiscountPercentage() {
		return discountPercentage;
	}

	public void setDiscountPercentage(double discountPercentage) {
		this.discountPercentage = discountPercentage;
	}

	public PlantDepartment getPlantDepartment() {
		return plantDepartment;
	}

	public void setPlantDepartment(PlantDepartment plantDepartment) {
		this.plantDepartment = plantDepartment;
	}

	public Route getRoute() {
		return route;
	}

	public void setRoute(Route route) {
		this.route = route;
	}

	public Employee getSalesEmployee1() {
		return salesEmployee1;
	}

	public void setSalesEmployee1(Employee salesEmployee1) {
		this.salesEmployee1 = salesEmployee1;
	}

	/**
	 * Defaults to false; set only through setExpressOrder.
	 */
	private boolean expressOrder;
	private BusinessUnit internalProcessingBU;

	/**
	 * Returns the same field as getCustomerOwned; either name may be used and both always agree.
	 */
	public boolean isCustomerOwned() {
		return customerOwned;
	}

	public boolean getExpressOrder() {
		return expressOrder;
	}

	public void setExpressOrder(boolean expressOrder) {
		this.expressOrder = expressOrder;
	}

	/**
	 * Third business unit reference, read and written independently of businessUnit and
	 * invoiceBusinessUnit.
	 */
	public BusinessUnit getInternalProcessingBU() {
		return internalProcessingBU;
	}

	public void setInternalProcessingBU(BusinessUnit internalProcessingBU) {
		this.internalProcessingBU = internalProcessingBU;
	}

}
