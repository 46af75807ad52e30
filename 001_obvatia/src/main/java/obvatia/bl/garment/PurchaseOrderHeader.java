/*
 * Holds the header of a purchase order as plain fields with getters and setters. It covers the
 * customer, supplier, stock room, business unit and currency, the order and workflow dates, the
 * users who approved, cancelled, confirmed, exported and ordered, the amount, type codes,
 * priority, remarks and the list of lines. No method checks or derives anything, so every value is
 * stored exactly as given. Unset references stay null and unset primitive fields stay 0 or false.
 */
package obvatia.bl.garment;

import obvatia.bl.delivery.Status;
import obvatia.bl.customer.Currency;
import obvatia.bl.plant.BusinessUnit;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import obvatia.bl.customer.Customer;
import obvatia.bl.product.Supplier;
import obvatia.bl.PersistentObject;

/**
 * PurchaseOrderHeader business object.
 */
public class PurchaseOrderHeader extends PersistentObject {

	private static final long serialVersionUID = 1L;

	public PurchaseOrderHeader() {
	}

	public PurchaseOrderHeader(long id) {
		super(id);
	}

	/**
	 * Raw ArrayList with no element type, so readers must cast its elements. The setter stores the
	 * list it is given, not a copy, so changes made through the caller's reference show here.
	 */
	private ArrayList allPurchaseOrderLines;
	private Customer customer;
	private double orderAmount;
	/**
	 * purchaseorderType and ordertype are two separate int fields with their own accessors.
	 * Nothing in this class keeps them in step.
	 */
	private int purchaseorderType;
	private Date requestedDate;
	private Status status;
	private StockRoom stockRoom;
	private Supplier supplier;
	/**
	 * These user ids are int, while orderUser_id is long. Each reads 0 when no user was set.
	 */
	private int approvalUser_id;
	private int cancelUser_id;
	private int confirmedUser_id;
	/**
	 * A boxed Long, so it can be null when no delivery point is linked. Unboxing it into a long
	 * without a null check throws a NullPointerException.
	 */
	private Long deliveryPointLinkId;
	private int exportBatchnumber;
	private int exportUser_id;
	/**
	 * A Timestamp that keeps the time of day, unlike the other dates here, which are
	 * java.sql.Date.
	 */
	private Timestamp finExpDate;
	private String internalRemark;
	private Date orderDate;
	private int ordertype;
	private int origin;
	private int priority;
	/**
	 * The getter is named getProcessedToWorkOrder rather than isProcessedToWorkOrder. Bean tools
	 * accept either form for a primitive boolean property.
	 */
	private boolean processedToWorkOrder;
	private int purchaseOrderNumber;
	/**
	 * Declared as Object, so any value can be stored and readers must check its type and cast it.
	 */
	private Object supplyingStockroom;

	public ArrayList getAllPurchaseOrderLines() {
		return allPurchaseOrderLines;
	}

	public void setAllPurchaseOrderLines(ArrayList allPurchaseOrderLines) {
		this.allPurchaseOrderLines = allPurchaseOrderLines;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public double getOrderAmount() {
		return orderAmount;
	}

	public void setOrderAmount(double orderAmount) {
		this.orderAmount = orderAmount;
	}

	public int getPurchaseorderType() {
		return purchaseorderType;
	}

	public void setPurchaseorderType(int purchaseorderType) {
		this.purchaseorderType = purchaseorderType;
	}

	public Date getRequestedDate() {
		return requestedDate;
	}

	public void setRequestedDate(Date requestedDate) {
		this.requestedDate = requestedDate;
	}

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	public StockRoom getStockRoom() {
		return stockRoom;
	}

	public void setStockRoom(StockRoom stockRoom) {
		this.stockRoom = stockRoom;
	}

	public Supplier getSupplier() {
		return supplier;
	}

	public void setSupplier(Supplier supplier) {
		this.supplier = supplier;
	}

	public int getApprovalUser_id() {
		return approvalUser_id;
	}

	public void setApprovalUser_id(int approvalUser_id) {
		this.approvalUser_id = approvalUser_id;
	}

	public int getCancelUser_id() {
		return cancelUser_id;
	}

	public void setCancelUser_id(int cancelUser_id) {
		this.cancelUser_id = cancelUser_id;
	}

	public int getConfirmedUser_id() {
		return confirmedUser_id;
	}

	public void setConfirmedUser_id(int confirmedUser_id) {
		this.confirmedUser_id = confirmedUser_id;
	}

	public Long getDeliveryPointLinkId() {
		return deliveryPointLinkId;
	}

	public void setDeliveryPointLinkId(Long deliveryPointLinkId) {
		this.deliveryPointLinkId = deliveryPointLinkId;
	}

	public int getExportBatchnumber() {
		return exportBatchnumber;
	}

	public void setExportBatchnumber(int exportBatchnumber) {
		this.exportBatchnumber = exportBatchnumber;
	}

	public int getExportUser_id() {
		return exportUser_id;
	}

	public void setExportUser_id(int exportUser_id) {
		this.exportUser_id = exportUser_id;
	}

	public Timestamp getFinExpDate() {
		return finExpDate;
	}

	public void setFinExpDate(Timestamp finExpDate) {
		this.finExpDate = finExpDate;
	}

	public String getInternalRemark() {
		return internalRemark;
	}

	public void setInternalRemark(String internalRemark) {
		this.internalRemark = internalRemark;
	}

	public Date getOrderDate() {
		return orderDate;
	}

	public void setOrderDate(Date orderDate) {
		this.orderDate = orderDate;
	}

	public int getOrdertype() {
		return ordertype;
	}

	public void setOrdertype(int ordertype) {
		this.ordertype = ordertype;
	}

	public int getOrigin() {
		return origin;
	}

	public void setOrigin(int origin) {
		this.origin = origin;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public boolean getProcessedToWorkOrder() {
		return processedToWorkOrder;
	}

	public void setProcessedToWorkOrder(boolean processedToWorkOrder) {
		this.processedToWorkOrder = processedToWorkOrder;
	}

	public int getPurchaseOrderNumber() {
		return purchaseOrderNumber;
	}

	public void setPurchaseOrderNumber(int purchaseOrderNumber) {
		this.purchaseOrderNumber = purchaseOrderNumber;
	}

	public Object getSupplyingStockroom() {
		return supplyingStockroom;
	}

	public void setSupplyingStockroom(Object supplyingStockroom) {
		this.supplyingStockroom = supplyingStockroom;
	}

	private BusinessUnit businessUnit;
	private Currency currency;
	/**
	 * Each workflow date sits apart from the matching user id field above. The two are set
	 * independently, so a date may be present without its user, or a user without its date.
	 */
	private Date approvalDate;
	private Date cancelDate;
	private Date confirmDate;
	private Date exportDate;
	private Date firstReceivingDate;
	private Date lastReceivingDate;
	/**
	 * remark is a separate field from internalRemark, and each has its own accessors.
	 */
	private String remark;
	private String shipmentType;

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}

	public Currency getCurrency() {
		return currency;
	}

	public void setCurrency(Currency currency) {
		this.currency = currency;
	}

	public Date getApprovalDate() {
		return approvalDate;
	}

	public void setApprovalDate(Date approvalDate) {
		this.approvalDate = approvalDate;
	}

	public Date getCancelDate() {
		return cancelDate;
	}

	public void setCancelDate(Date cancelDate) {
		this.cancelDate = cancelDate;
	}

	public Date getConfirmDate() {
		return confirmDate;
	}

	public void setConfirmDate(Date confirmDate) {
		this.confirmDate = confirmDate;
	}

	public Date getExportDate() {
		return exportDate;
	}

	public void setExportDate(Date exportDate) {
		this.exportDate = exportDate;
	}

	public Date getFirstReceivingDate() {
		return firstReceivingDate;
	}

	public void setFirstReceivingDate(Date firstReceivingDate) {
		this.firstReceivingDate = firstReceivingDate;
	}

	public Date getLastReceivingDate() {
		return lastReceivingDate;
	}

	public void setLastReceivingDate(Date lastReceivingDate) {
		this.lastReceivingDate = lastReceivingDate;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getShipmentType() {
		return shipmentType;
	}

	public void setShipmentType(String shipmentType) {
		this.shipmentType = shipmentType;
	}

	/**
	 * Declared long, unlike the int user id fields above, so copying this value into one of them
	 * needs a narrowing cast.
	 */
	private long orderUser_id;

	public long getOrderUser_id() {
		return orderUser_id;
	}

	public void setOrderUser_id(long orderUser_id) {
		this.orderUser_id = orderUser_id;
	}
}
