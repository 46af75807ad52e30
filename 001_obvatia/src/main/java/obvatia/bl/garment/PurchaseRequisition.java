/*
 * Holds one purchase requisition: stock room, supplier, product, size and quality grade with a
 * quantity, requested date, delivery days and an ordering-term ID. The aggregated flag,
 * aggSupplierProductSizeID, createdByUserID and purchaseOrderLineID are kept as plain values, the
 * purchase order line held only as a long ID rather than an object. Each accessor stores or
 * returns its field directly with no checks.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

/**
 * PurchaseRequisition business object.
 */
public class PurchaseRequisition extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private StockRoom stockRoom;
	/**
	 * The product-package types are written fully qualified because this file imports none of
	 * them.
	 */
	private obvatia.bl.product.Supplier supplier;
	private obvatia.bl.product.Product product;
	private obvatia.bl.product.SizeDefinition sizeDefinition;
	private QualityGrade qualityGrade;
	/**
	 * Like supplierOrderingTermID, createdByUserID and purchaseOrderLineID, a bare long ID that
	 * starts at 0; no setter checks that the ID refers to anything.
	 */
	private long aggSupplierProductSizeID;
	private int quantity;
	/**
	 * java.sql.Date written out in full, since the file has no Date import.
	 */
	private java.sql.Date requestedDate;
	private long supplierOrderingTermID;
	private int deliveryDays;
	/**
	 * False until setAggregated(true) is called; no other member changes it.
	 */
	private boolean aggregated;
	private long createdByUserID;
	private long purchaseOrderLineID;

	public PurchaseRequisition() {
	}

	public PurchaseRequisition(long id) {
		super(id);
	}

	public StockRoom getStockRoom() {
		return stockRoom;
	}

	public void setStockRoom(StockRoom stockRoom) {
		this.stockRoom = stockRoom;
	}

	public obvatia.bl.product.Supplier getSupplier() {
		return supplier;
	}

	public void setSupplier(obvatia.bl.product.Supplier supplier) {
		this.supplier = supplier;
	}

	public obvatia.bl.product.Product getProduct() {
		return product;
	}

	public void setProduct(obvatia.bl.product.Product product) {
		this.product = product;
	}

	public obvatia.bl.product.SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	public void setSizeDefinition(obvatia.bl.product.SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}

	public QualityGrade getQualityGrade() {
		return qualityGrade;
	}

	public void setQualityGrade(QualityGrade qualityGrade) {
		this.qualityGrade = qualityGrade;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public java.sql.Date getRequestedDate() {
		return requestedDate;
	}

	public void setRequestedDate(java.sql.Date requestedDate) {
		this.requestedDate = requestedDate;
	}

	public long getSupplierOrderingTermID() {
		return supplierOrderingTermID;
	}

	public void setSupplierOrderingTermID(long supplierOrderingTermID) {
		this.supplierOrderingTermID = supplierOrderingTermID;
	}

	public int getDeliveryDays() {
		return deliveryDays;
	}

	public void setDeliveryDays(int deliveryDays) {
		this.deliveryDays = deliveryDays;
	}

	public boolean isAggregated() {
		return aggregated;
	}

	public void setAggregated(boolean aggregated) {
		this.aggregated = aggregated;
	}

	public long getCreatedByUserID() {
		return createdByUserID;
	}

	public void setCreatedByUserID(long createdByUserID) {
		this.createdByUserID = createdByUserID;
	}

	public long getPurchaseOrderLineID() {
		return purchaseOrderLineID;
	}

	public void setPurchaseOrderLineID(long purchaseOrderLineID) {
		this.purchaseOrderLineID = purchaseOrderLineID;
	}

	public long getAggSupplierProductSizeID() {
		return aggSupplierProductSizeID;
	}

	public void setAggSupplierProductSizeID(long aggSupplierProductSizeID) {
		this.aggSupplierProductSizeID = aggSupplierProductSizeID;
	}

}
