/*
 * Holds a supplier's offer of a product: the supplier's own codes and description, order and box
 * quantities, packing, delivery day, transport charge, priority and a preferred-supplier flag. The
 * row fields arrive together through setFields, while purchase prices, volume discount tiers and
 * product sizes are separate raw ArrayLists set on their own. getVolumeDiscountPriceForQuantity
 * reads the tier list to pick the price for a quantity. makeCopy gives a copy whose size and tier
 * lists can be edited apart from this one.
 */
package obvatia.bl.product;

import java.util.ArrayList;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.TurnoverGroup;
import obvatia.bl.customer.SupplierDelDays;

/**
 * SupplierProduct business object.
 */
public class SupplierProduct extends PersistentObject
{
	private static final long serialVersionUID = 1L;

	/**
	 * Raw list; every element must be a SupplierProdVolumeDiscountPrice, because the lookup casts
	 * each one to that type. Null means there are no tiers.
	 */
	private ArrayList allVolumeDiscountPrices;
	private long boxQuantity;
	private SupplierDelDays deliveryDay;
	private long minOrderQty;
	private int packing;
	private String remark;
	private Supplier supplier;
	private String supplierProductCode;
	private String supplierProductDescription;
	private String supplierSizeCode;
	private int transportchargepercentage;
	private TurnoverGroup turnoverGroup;
	private boolean active;
	/**
	 * Set only by the two-argument constructor; the other constructors leave it false, and there
	 * is no setter.
	 */
	private boolean detailsLoaded;
	private boolean unique;
	private SupplierProductPrice actualPrice;
	private ArrayList allPurchasePrices;
	private boolean preferedSupplier;
	private int prio;
	private long calculatedQty;
	private java.sql.Date startDate;
	private ArrayList allProductSizes;

	public SupplierProduct()
	{
		super();
	}

	public SupplierProduct(long id)
	{
		super(id);
	}

	/**
	 * @param withDetails whether the prices, volume discounts and product sizes are loaded with it
	 */
	public SupplierProduct(long id, boolean withDetails)
	{
		// Passes the id on exactly as the one-argument constructor does, then records withDetails.
		super(id);
		this.detailsLoaded = withDetails;
	}

	public boolean isDetailsLoaded()
	{
		return detailsLoaded;
	}

	/**
	 * Sets the fields read from the supplier product row at once.
	 */
	public void setFields(String supplierProductCode, String supplierProductDescription, String supplierSizeCode,
			SupplierDelDays deliveryDay, long minOrderQty, long boxQuantity, boolean unique, boolean active, String remark,
			Supplier supplier, int packing, int transportchargepercentage)
	{
		// Assigns the twelve row fields in one call. The lists, actualPrice, turnoverGroup, prio,
		// preferedSupplier, calculatedQty, startDate and detailsLoaded are left as they were.
		this.supplierProductCode = supplierProductCode;
		this.supplierProductDescription = supplierProductDescription;
		this.supplierSizeCode = supplierSizeCode;
		this.deliveryDay = deliveryDay;
		this.minOrderQty = minOrderQty;
		this.boxQuantity = boxQuantity;
		this.unique = unique;
		this.active = active;
		this.remark = remark;
		this.supplier = supplier;
		this.packing = packing;
		this.transportchargepercentage = transportchargepercentage;
	}

	public ArrayList getAllVolumeDiscountPrices()
	{
		return allVolumeDiscountPrices;
	}

	public void setAllVolumeDiscountPrices(ArrayList allVolumeDiscountPrices)
	{
		this.allVolumeDiscountPrices = allVolumeDiscountPrices;
	}

	public long getBoxQuantity()
	{
		return boxQuantity;
	}

	public void setBoxQuantity(long boxQuantity)
	{
		this.boxQuantity = boxQuantity;
	}

	public SupplierDelDays getDeliveryDay()
	{
		return deliveryDay;
	}

	public void setDeliveryDay(SupplierDelDays deliveryDay)
	{
		this.deliveryDay = deliveryDay;
	}

	public long getMinOrderQty()
	{
		return minOrderQty;
	}

	public void setMinOrderQty(long minOrderQty)
	{
		this.minOrderQty = minOrderQty;
	}

	public int getPacking()
	{
		return packing;
	}

	public void setPacking(int packing)
	{
		this.packing = packing;
	}

	public String getRemark()
	{
		return remark;
	}

	public void setRemark(String remark)
	{
		this.remark = remark;
	}

	public Supplier getSupplier()
	{
		return supplier;
	}

	public void setSupplier(Supplier supplier)
	{
		this.supplier = supplier;
	}

	public String getSupplierProductCode()
	{
		return supplierProductCode;
	}

	public void setSupplierProductCode(String supplierProductCode)
	{
		this.supplierProductCode = supplierProductCode;
	}

	public String getSupplierProductDescription()
	{
		return supplierProductDescription;
	}

	public void setSupplierProductDescription(String supplierProductDescription)
	{
		this.supplierProductDescription = supplierProductDescription;
	}

	public String getSupplierSizeCode()
	{
		return supplierSizeCode;
	}

	public void setSupplierSizeCode(String supplierSizeCode)
	{
		this.supplierSizeCode = supplierSizeCode;
	}

	public int getTransportchargepercentage()
	{
		return transportchargepercentage;
	}

	public void setTransportchargepercentage(int transportchargepercentage)
	{
		this.transportchargepercentage = transportchargepercentage;
	}

	public TurnoverGroup getTurnoverGroup()
	{
		return turnoverGroup;
	}

	public void setTurnoverGroup(TurnoverGroup turnoverGroup)
	{
		this.turnoverGroup = turnoverGroup;
	}

	public boolean isActive()
	{
		return active;
	}

	public void setActive(boolean active)
	{
		this.active = active;
	}

	public boolean isUnique()
	{
		return unique;
	}

	public void setUnique(boolean unique)
	{
		this.unique = unique;
	}

	/**
	 * The volume discount price for the ordered quantity: the one with the highest minimum
	 * quantity that the quantity reaches, or with exactMatch only one whose minimum equals it;
	 * null when none applies.
	 */
	public SupplierProdVolumeDiscountPrice getVolumeDiscountPriceForQuantity(double quantity, boolean exactMatch)
	{
		// Holds the tier chosen so far; it stays null when no tier fits, and that is also the
		// result for an empty list.
		SupplierProdVolumeDiscountPrice best = null;
		// A missing list means there are no tiers, so no price applies.
		if (allVolumeDiscountPrices == null)
			return null;
		for (Object o : allVolumeDiscountPrices)
		{
			// Any element of another type throws ClassCastException here.
			SupplierProdVolumeDiscountPrice p = (SupplierProdVolumeDiscountPrice) o;
			// Without exactMatch, a tier fits once the quantity reaches its minimum; with
			// exactMatch, only a minimum equal to the quantity fits. Example: with tiers from 0,
			// 10 and 50 and quantity 25, the 0 and 10 tiers fit and 10 wins. With exactMatch, 25
			// gives null, while 50 gives the 50 tier.
			boolean fits = exactMatch ? p.getFromQuantity() == quantity : p.getFromQuantity() <= quantity;
			// Only a strictly higher minimum replaces the choice, so among tiers with the same
			// minimum the first in list order is kept.
			if (fits && (best == null || p.getFromQuantity() > best.getFromQuantity()))
				best = p;
		}
		return best;
	}

	/**
	 * A copy whose lists can be changed without touching this supplier product.
	 */
	public SupplierProduct makeCopy()
	{
		// Starts from clone(); the two lines below give the copy its own size and tier lists.
		SupplierProduct copy = (SupplierProduct) clone();
		// A new ArrayList of the same elements, so adding or removing entries on the copy leaves
		// this object's list alone. The element objects themselves are still shared, and null
		// stays null.
		copy.allProductSizes = allProductSizes == null ? null : new ArrayList(allProductSizes);
		// Same for the tiers; allPurchasePrices is not replaced here.
		copy.allVolumeDiscountPrices = allVolumeDiscountPrices == null ? null : new ArrayList(allVolumeDiscountPrices);
		return copy;
	}

	public SupplierProductPrice getActualPrice()
	{
		return actualPrice;
	}

	public void setActualPrice(SupplierProductPrice actualPrice)
	{
		this.actualPrice = actualPrice;
	}

	public ArrayList getAllPurchasePrices()
	{
		return allPurchasePrices;
	}

	public void setAllPurchasePrices(ArrayList allPurchasePrices)
	{
		this.allPurchasePrices = allPurchasePrices;
	}

	public boolean isPreferedSupplier()
	{
		return preferedSupplier;
	}

	public void setPreferedSupplier(boolean preferedSupplier)
	{
		this.preferedSupplier = preferedSupplier;
	}

	public int getPrio()
	{
		return prio;
	}

	public void setPrio(int prio)
	{
		this.prio = prio;
	}

	public long getCalculatedQty()
	{
		return calculatedQty;
	}

	public void setCalculatedQty(long calculatedQty)
	{
		this.calculatedQty = calculatedQty;
	}

	public java.sql.Date getStartDate()
	{
		return startDate;
	}

	public void setStartDate(java.sql.Date startDate)
	{
		this.startDate = startDate;
	}

	public ArrayList getAllProductSizes()
	{
		return allProductSizes;
	}

	public void setAllProductSizes(ArrayList allProductSizes)
	{
		this.allProductSizes = allProductSizes;
	}
}
