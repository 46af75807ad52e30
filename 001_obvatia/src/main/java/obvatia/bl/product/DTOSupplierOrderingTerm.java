/*
 * Serializable carrier of three values, which are set and read through plain accessors. Unlike the
 * business objects, it does not extend PersistentObject, so it has no id of its own.
 */
package obvatia.bl.product;

import java.io.Serializable;

/**
 * DTOSupplierOrderingTerm data transfer object.
 */
public class DTOSupplierOrderingTerm implements Serializable
{
	private static final long serialVersionUID = 1L;

	/** The aggregated purchase requisition, its new ordering term and delivery days. */
	private long purchaseRequisitionID;
	private long supplierOrderingTermID;
	/**
	 * An int with no range check here, so zero or negative values are accepted as given.
	 */
	private int deliveryDays;

	public long getPurchaseRequisitionID()
	{
		return purchaseRequisitionID;
	}

	public void setPurchaseRequisitionID(long purchaseRequisitionID)
	{
		this.purchaseRequisitionID = purchaseRequisitionID;
	}

	public long getSupplierOrderingTermID()
	{
		return supplierOrderingTermID;
	}

	public void setSupplierOrderingTermID(long supplierOrderingTermID)
	{
		this.supplierOrderingTermID = supplierOrderingTermID;
	}

	public int getDeliveryDays()
	{
		return deliveryDays;
	}

	public void setDeliveryDays(int deliveryDays)
	{
		this.deliveryDays = deliveryDays;
	}

}
