/*
 * Extends a size definition with what one product needs in that size: a default stock room,
 * packing and cart limits, billing and provision groups, a sort address, area and weight,
 * dimension texts, flags, and the suppliers that deliver it. It points back to its Product. All
 * members are plain accessors, so no value is checked or derived here. Two supplier lists are kept
 * apart: the full list and the one to display.
 */
package obvatia.bl.product;

import java.util.ArrayList;
import obvatia.bl.garment.StockRoom;

/**
 * ProductSize business object.
 */
public class ProductSize extends SizeDefinition
{
	private static final long serialVersionUID = 1L;

	private StockRoom defaultStockRoom;
	private int executedBy;
	private String legacyCode;
	/**
	 * maxCartQty and packingAmount both stay 0 until set. No method here treats 0 as unlimited or
	 * as missing, so callers decide what it means.
	 */
	private long maxCartQty;
	/**
	 * May be null. When ProductService looks up a product size's billing group and finds none, it
	 * uses the standard size billing group instead.
	 */
	private SizeBillingGroup mySizeBillingGroup;
	private long packingAmount;
	private Product product;
	private ProvisionGroup provisionGroup;
	private SizeGroupingCode sizeGroupingCode;
	private String sortAddress;
	private double squareMeters;
	/**
	 * A per-size weight held apart from Product's own theoreticalWeight. Nothing here copies one
	 * into the other or chooses between them.
	 */
	private double theoreticalWeight;
	/**
	 * A separate flag. Setting a default stock room does not set it, nor the other way round.
	 */
	private boolean fixedStockRoom;
	private boolean specialSize;
	private boolean standardLength;
	private boolean customSize;
	private String description;
	/**
	 * Length and width are kept as strings, not numbers, so any arithmetic on them needs parsing
	 * by the caller.
	 */
	private String length;
	private boolean unfinishedLength;
	private boolean usedForEmblem;
	private String width;
	/**
	 * The display list is typed ArrayList, while the full supplier list is a general List. Both
	 * setters store the given list object, so later changes by the caller are seen here.
	 */
	private ArrayList<SupplierProduct> allSuppliersToDisplay;
	private java.util.List<SupplierProduct> allSuppliers;

	public ProductSize()
	{
		super();
	}

	public ProductSize(long id)
	{
		super(id);
	}

	public StockRoom getDefaultStockRoom()
	{
		return defaultStockRoom;
	}

	public void setDefaultStockRoom(StockRoom defaultStockRoom)
	{
		this.defaultStockRoom = defaultStockRoom;
	}

	public int getExecutedBy()
	{
		return executedBy;
	}

	public void setExecutedBy(int executedBy)
	{
		this.executedBy = executedBy;
	}

	public String getLegacyCode()
	{
		return legacyCode;
	}

	public void setLegacyCode(String legacyCode)
	{
		this.legacyCode = legacyCode;
	}

	public long getMaxCartQty()
	{
		return maxCartQty;
	}

	public void setMaxCartQty(long maxCartQty)
	{
		this.maxCartQty = maxCartQty;
	}

	public SizeBillingGroup getMySizeBillingGroup()
	{
		return mySizeBillingGroup;
	}

	public void setMySizeBillingGroup(SizeBillingGroup mySizeBillingGroup)
	{
		this.mySizeBillingGroup = mySizeBillingGroup;
	}

	public long getPackingAmount()
	{
		return packingAmount;
	}

	public void setPackingAmount(long packingAmount)
	{
		this.packingAmount = packingAmount;
	}

	public Product getProduct()
	{
		return product;
	}

	public void setProduct(Product product)
	{
		this.product = product;
	}

	public ProvisionGroup getProvisionGroup()
	{
		return provisionGroup;
	}

	public void setProvisionGroup(ProvisionGroup provisionGroup)
	{
		this.provisionGroup = provisionGroup;
	}

	public SizeGroupingCode getSizeGroupingCode()
	{
		return sizeGroupingCode;
	}

	public void setSizeGroupingCode(SizeGroupingCode sizeGroupingCode)
	{
		this.sizeGroupingCode = sizeGroupingCode;
	}

	public String getSortAddress()
	{
		return sortAddress;
	}

	public void setSortAddress(String sortAddress)
	{
		this.sortAddress = sortAddress;
	}

	public double getSquareMeters()
	{
		return squareMeters;
	}

	public void setSquareMeters(double squareMeters)
	{
		this.squareMeters = squareMeters;
	}

	public double getTheoreticalWeight()
	{
		return theoreticalWeight;
	}

	public void setTheoreticalWeight(double theoreticalWeight)
	{
		this.theoreticalWeight = theoreticalWeight;
	}

	public boolean isFixedStockRoom()
	{
		return fixedStockRoom;
	}

	public void setFixedStockRoom(boolean fixedStockRoom)
	{
		this.fixedStockRoom = fixedStockRoom;
	}

	public boolean isSpecialSize()
	{
		return specialSize;
	}

	public void setSpecialSize(boolean specialSize)
	{
		this.specialSize = specialSize;
	}

	public boolean isStandardLength()
	{
		return standardLength;
	}

	public void setStandardLength(boolean standardLength)
	{
		this.standardLength = standardLength;
	}

	public void setCustomSize(boolean customSize)
	{
		this.customSize = customSize;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public void setLength(String length)
	{
		this.length = length;
	}

	public void setUnfinishedLength(boolean unfinishedLength)
	{
		this.unfinishedLength = unfinishedLength;
	}

	public void setUsedForEmblem(boolean usedForEmblem)
	{
		this.usedForEmblem = usedForEmblem;
	}

	public void setWidth(String width)
	{
		this.width = width;
	}

	public ArrayList<SupplierProduct> getAllSuppliersToDisplay()
	{
		return allSuppliersToDisplay;
	}

	public void setAllSuppliersToDisplay(ArrayList<SupplierProduct> allSuppliersToDisplay)
	{
		this.allSuppliersToDisplay = allSuppliersToDisplay;
	}

	public java.util.List<SupplierProduct> getAllSuppliers()
	{
		return allSuppliers;
	}

	public void setAllSuppliers(java.util.List<SupplierProduct> allSuppliers)
	{
		this.allSuppliers = allSuppliers;
	}
}
