/*
 * Holds a supplier's master data: its number and name, a numeric type, its currency, a delivery
 * day, a pair of dates named for becoming active and inactive, and texts for the order form
 * remark, shipment type and supplying stockroom. It is a plain bean, and no method validates or
 * derives any value. Callers must keep the dates and the type consistent themselves.
 */
package obvatia.bl.product;

import obvatia.bl.PersistentObject;
import java.sql.Date;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.DeliveryDay;

/**
 * Supplier business object.
 */
public class Supplier extends PersistentObject
{
	private static final long serialVersionUID = 1L;

	/**
	 * Only a getter exists for this field, and the constructors leave it null.
	 */
	private DeliveryDay deliveryDay;
	private int supplierNumber;
	private String name;
	private int supplierType;
	private Currency currency;
	/**
	 * Both dates are java.sql.Date values and may be null, since the constructors set neither.
	 */
	private Date dateactive;
	private Date dateinactive;
	private String orderFormRemark;
	private String shipmentType;
	private String supplyingStockroom;

	public Supplier()
	{
		super();
	}

	public Supplier(long id)
	{
		super(id);
	}

	public DeliveryDay getDeliveryDay()
	{
		return deliveryDay;
	}

	public int getSupplierNumber()
	{
		return supplierNumber;
	}

	public void setSupplierNumber(int supplierNumber)
	{
		this.supplierNumber = supplierNumber;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public int getSupplierType()
	{
		return supplierType;
	}

	public void setSupplierType(int supplierType)
	{
		this.supplierType = supplierType;
	}

	public Currency getCurrency()
	{
		return currency;
	}

	public void setCurrency(Currency currency)
	{
		this.currency = currency;
	}

	public Date getDateactive()
	{
		return dateactive;
	}

	public void setDateactive(Date dateactive)
	{
		this.dateactive = dateactive;
	}

	public Date getDateinactive()
	{
		return dateinactive;
	}

	public void setDateinactive(Date dateinactive)
	{
		this.dateinactive = dateinactive;
	}

	public String getOrderFormRemark()
	{
		return orderFormRemark;
	}

	public void setOrderFormRemark(String orderFormRemark)
	{
		this.orderFormRemark = orderFormRemark;
	}

	public String getShipmentType()
	{
		return shipmentType;
	}

	public void setShipmentType(String shipmentType)
	{
		this.shipmentType = shipmentType;
	}

	public String getSupplyingStockroom()
	{
		return supplyingStockroom;
	}

	public void setSupplyingStockroom(String supplyingStockroom)
	{
		this.supplyingStockroom = supplyingStockroom;
	}
}
