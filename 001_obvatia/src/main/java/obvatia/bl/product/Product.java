/*
 * Holds a product's master data for the rest of the program: codes, descriptions, group, supplier,
 * colours, weights, packing settings, flags, and one turnover group per kind of transaction such
 * as sales, rent, wash, loss and replacement. Almost every member is a plain field accessor. The
 * only logic is addLongDescription, which creates the long-description list on first use and then
 * appends to it. A product can refer to other products as its parent and its emblem, and
 * legacyProductCode holds the code of another product.
 */
package obvatia.bl.product;

import java.util.ArrayList;
import java.util.List;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObjectDesc;
import obvatia.bl.billing.TurnoverGroup;

/**
 * Product business object.
 */
public class Product extends PersistentObjectDesc
{
	private static final long serialVersionUID = 1L;

	/**
	 * Starts null and stays null until addLongDescription is first called, so readers of
	 * getAllLongDescriptions must handle null.
	 */
	private List<DescriptionObject> allLongDescriptions;

	/**
	 * Each transaction kind has its own TurnoverGroup field. This class gives no fallback from one
	 * to another, so a null group stays null when it is read.
	 */
	private TurnoverGroup advanceTurnoverGroup;
	private Color borderColor;
	private String code;
	private TurnoverGroup correctionsTurnoverGroup;
	private obvatia.bl.garment.QualityGrade defaultSalesGrade;
	/**
	 * Both emblemProduct and parentProduct refer to other Product objects and are stored as given.
	 */
	private Product emblemProduct;
	/**
	 * Holds the code of another product. ProductProcessor maps every product by its code and looks
	 * this value up in that map to find the old product that the new one replaces.
	 */
	private String legacyProductCode;
	private TurnoverGroup loanTurnoverGroup;
	private TurnoverGroup lossTurnoverGroup;
	/**
	 * A product-wide value. PlantProductSettings keeps its own minApprovalQty per plant, and
	 * neither class copies one into the other.
	 */
	private int minApprovalQty;
	private int packType;
	private int packingSequence;
	private Product parentProduct;
	private ProductGroup productGroup;
	private ProductRanking productRanking;
	private TurnoverGroup rentNotRetTurnoverGroup;
	private TurnoverGroup rentTurnoverGroup;
	private TurnoverGroup replacementTurnoverGroup;
	private TurnoverGroup salesTurnoverGroup;
	/**
	 * ProductSizePerSupProduct's display constructor sets this from the description text of a
	 * code-and-description object, or to null when that object has no description.
	 */
	private String strDescription;
	private Supplier supplier;
	private Color textColor;
	private double theoreticalWeight;
	private int typeOfMerchandise;
	private float volumeUnits;
	private TurnoverGroup washCOGTurnoverGroup;
	private TurnoverGroup washTurnoverGroup;
	private WashingProcess washingProcess;
	private boolean active;
	private boolean model;
	private boolean recordPassiveStock;
	private boolean sizeBreakDown;
	private boolean uniquePoolItem;
	private String aBCCode;
	private boolean alternativeSizeReservation;
	private String materialMaintenanceProtection;
	/**
	 * A raw List, so the compiler does not check the element type; callers cast each entry
	 * themselves.
	 */
	private List allProductSizes;
	private String shortDescription;
	private boolean pack;

	public Product()
	{
		super();
	}

	public Product(long id)
	{
		super(id);
	}

	public TurnoverGroup getAdvanceTurnoverGroup()
	{
		return advanceTurnoverGroup;
	}

	public Color getBorderColor()
	{
		return borderColor;
	}

	public String getCode()
	{
		return code;
	}

	public void setCode(String code)
	{
		this.code = code;
	}

	public TurnoverGroup getCorrectionsTurnoverGroup()
	{
		return correctionsTurnoverGroup;
	}

	public obvatia.bl.garment.QualityGrade getDefaultSalesGrade()
	{
		return defaultSalesGrade;
	}

	public Product getEmblemProduct()
	{
		return emblemProduct;
	}

	public String getLegacyProductCode()
	{
		return legacyProductCode;
	}

	public void setLegacyProductCode(String legacyProductCode)
	{
		this.legacyProductCode = legacyProductCode;
	}

	public TurnoverGroup getLoanTurnoverGroup()
	{
		return loanTurnoverGroup;
	}

	public TurnoverGroup getLossTurnoverGroup()
	{
		return lossTurnoverGroup;
	}

	public int getMinApprovalQty()
	{
		return minApprovalQty;
	}

	public int getPackType()
	{
		return packType;
	}

	public int getPackingSequence()
	{
		return packingSequence;
	}

	public Product getParentProduct()
	{
		return parentProduct;
	}

	public ProductGroup getProductGroup()
	{
		return productGroup;
	}

	public ProductRanking getProductRanking()
	{
		return productRanking;
	}

	public TurnoverGroup getRentNotRetTurnoverGroup()
	{
		return rentNotRetTurnoverGroup;
	}

	public TurnoverGroup getRentTurnoverGroup()
	{
		return rentTurnoverGroup;
	}

	public TurnoverGroup getReplacementTurnoverGroup()
	{
		return replacementTurnoverGroup;
	}

	public TurnoverGroup getSalesTurnoverGroup()
	{
		return salesTurnoverGroup;
	}

	public String getStrDescription()
	{
		return strDescription;
	}

	public Supplier getSupplier()
	{
		return supplier;
	}

	public Color getTextColor()
	{
		return textColor;
	}

	public double getTheoreticalWeight()
	{
		return theoreticalWeight;
	}

	public int getTypeOfMerchandise()
	{
		return typeOfMerchandise;
	}

	public void setTypeOfMerchandise(int typeOfMerchandise)
	{
		this.typeOfMerchandise = typeOfMerchandise;
	}

	public float getVolumeUnits()
	{
		return volumeUnits;
	}

	public TurnoverGroup getWashCOGTurnoverGroup()
	{
		return washCOGTurnoverGroup;
	}

	public TurnoverGroup getWashTurnoverGroup()
	{
		return washTurnoverGroup;
	}

	public WashingProcess getWashingProcess()
	{
		return washingProcess;
	}

	public boolean isActive()
	{
		return active;
	}

	public void setActive(boolean active)
	{
		this.active = active;
	}

	public boolean isModel()
	{
		return model;
	}

	public boolean isRecordPassiveStock()
	{
		return recordPassiveStock;
	}

	public boolean isSizeBreakDown()
	{
		return sizeBreakDown;
	}

	public boolean isUniquePoolItem()
	{
		return uniquePoolItem;
	}

	public void setABCCode(String aBCCode)
	{
		this.aBCCode = aBCCode;
	}

	public void setAlternativeSizeReservation(boolean alternativeSizeReservation)
	{
		this.alternativeSizeReservation = alternativeSizeReservation;
	}

	public void setMaterialMaintenanceProtection(String materialMaintenanceProtection)
	{
		this.materialMaintenanceProtection = materialMaintenanceProtection;
	}

	public void setProductGroup(ProductGroup productGroup)
	{
		this.productGroup = productGroup;
	}

	public void setSupplier(Supplier supplier)
	{
		this.supplier = supplier;
	}

	public void setPackType(int packType)
	{
		this.packType = packType;
	}

	public void setPackingSequence(int packingSequence)
	{
		this.packingSequence = packingSequence;
	}

	public void setTheoreticalWeight(double theoreticalWeight)
	{
		this.theoreticalWeight = theoreticalWeight;
	}

	public void setModel(boolean model)
	{
		this.model = model;
	}

	public void setRecordPassiveStock(boolean recordPassiveStock)
	{
		this.recordPassiveStock = recordPassiveStock;
	}

	public void setUniquePoolItem(boolean uniquePoolItem)
	{
		this.uniquePoolItem = uniquePoolItem;
	}

	public void setStrDescription(String strDescription)
	{
		this.strDescription = strDescription;
	}

	public List getAllProductSizes()
	{
		return allProductSizes;
	}

	public void setAllProductSizes(List allProductSizes)
	{
		this.allProductSizes = allProductSizes;
	}

	public String getShortDescription()
	{
		return shortDescription;
	}

	public void setShortDescription(String shortDescription)
	{
		this.shortDescription = shortDescription;
	}

	public boolean isPack()
	{
		return pack;
	}

	public void setPack(boolean pack)
	{
		this.pack = pack;
	}
	/**
	 * Returns the stored list itself, not a copy, or null before the first addLongDescription
	 * call. Changes the caller makes to it show up in this product.
	 */
	public List<DescriptionObject> getAllLongDescriptions()
	{
		return allLongDescriptions;
	}

	/** Adds the long description of a language. */
	public void addLongDescription(DescriptionObject description)
	{
		// Creates the list lazily on the first add, so a product without long descriptions keeps a
		// null list rather than an empty one.
		if (allLongDescriptions == null)
			allLongDescriptions = new ArrayList<DescriptionObject>();
		// Appends without a duplicate or null check. Adding two descriptions for the same language
		// keeps both, in call order.
		allLongDescriptions.add(description);
	}
}
