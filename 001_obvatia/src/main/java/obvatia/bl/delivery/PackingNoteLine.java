/*
 * Holds one line of a packing note: the product, size and finishing method packed, the note it
 * belongs to, and many quantity counters, all as plain fields with getters and setters and no
 * logic of their own. PackingNoteGenerator sets the standard amount from a standard delivery, adds
 * each matching variation into variationAmount and derives toBeDeliveredAmount from the two.
 * PackingNoteLineCreator fills the delivered, cog and no-delivery quantities from counted data,
 * and its emblem lines also set qtySold, price and origin. Nothing here checks ranges or nulls, so
 * every rule on these values lives in the callers.
 */
package obvatia.bl.delivery;

import java.util.ArrayList;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

/**
 * Business object: packing note line.
 */
public class PackingNoteLine extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Starts as an empty list, so the getter of a new line never returns null. The setter replaces
	 * the list itself and keeps a null passed in as it is.
	 */
	private ArrayList allDeliverySchemes = new ArrayList<>();
	/**
	 * A double, unlike the int quantities around it. Neither PackingNoteGenerator nor
	 * PackingNoteLineCreator sets it, so on the lines they build it stays 0.0.
	 */
	private double amount;
	private int autoReplacementQty;
	private int bundleQty;
	private int cleanLoadQty;
	private ReasonCode correctionReasonCode;
	/**
	 * Holds the char zero value until set. Every line built by PackingNoteGenerator and
	 * PackingNoteLineCreator is set to 'I', including the standard delivery lines the generator
	 * loads.
	 */
	private char dbFlag;
	/**
	 * PackingNoteLineCreator sets this and toBeDeliveredAmount to the same figure: a counter of 12
	 * gives 12 in both. Emblem lines use the issued quantity here, in toBeDeliveredAmount and in
	 * qtySold.
	 */
	private int deliveredAmount;
	/**
	 * Filled by PackingNoteLineCreator from the counted cog figure, next to deliveredAmount.
	 */
	private int deliveredCogQty;
	private int deliveredExclExcessQty;
	/**
	 * May be null. When PackingNoteGenerator matches a variation to a line, it compares finishing
	 * method ids with null counted as 0, so a line without a method matches a variation without
	 * one. Lines from createLine always get a FinishingMethod object built from the counted id,
	 * and emblem lines take the method of their work order line.
	 */
	private FinishingMethod finishingMethod;
	private ReasonCode freeOfChargeReason;
	private int heavySoilQty;
	private InvoiceHeader invoiceHeader;
	private int noChargeActiveSeason;
	private int noChargeFirstIssue;
	private int noChargeFirstIssueCog;
	private int noChargeGDDeliveryForPool;
	private int noChargeGDDeliveryForPoolCOG;
	private int noChargePrevRejected;
	private int noChargePrevShortage;
	/**
	 * PackingNoteLineCreator copies the counted no-delivery figure here, apart from the delivered
	 * amount.
	 */
	private int noDeliveryAmount;
	private int noDeliveryAmountCOG;
	/**
	 * Emblem lines copy the origin passed to createEmblemLine. The other lines built in this
	 * package leave it at 0.
	 */
	private int origin;
	private int outScanNoDelivery;
	/**
	 * Back reference to the owning note. Both builders set it right after creating a line, and the
	 * generator sets it again on the standard delivery lines it loads.
	 */
	private PackingNote packingNote;
	/**
	 * Together with sizeDefinition and finishingMethod, this identifies the line. The generator
	 * reads the product id and size id of each line in its list before it adds a new one, so every
	 * line there must carry both a product and a size.
	 */
	private Product product;
	private ProductListPerCustomer productListPerCustomer;
	private int qtyFreeCleanChange;
	/**
	 * On emblem lines, PackingNoteLineCreator sets this to the issued quantity. The other lines it
	 * builds leave it at 0.
	 */
	private int qtySold;
	private int reduceQuantity;
	private int replacementQty;
	private SizeDefinition sizeDefinition;
	/**
	 * The quantity from the standard delivery. PackingNoteGenerator copies it into
	 * toBeDeliveredAmount first, and a line it adds for a variation that has no standard line
	 * keeps 0 here.
	 */
	private int standardAmount;
	private long substituteProductID;
	private long substituteSizeID;
	/**
	 * In the generator this is standardAmount plus variationAmount, floored at 0. Standard 10 with
	 * variations of -4 and -8 gives 10 - 12 = -2, stored as 0; standard 0 with a variation of +3
	 * gives 3. In the line creator it equals the counted amount.
	 */
	private int toBeDeliveredAmount;
	/**
	 * Running sum of the amounts of the unprocessed variations matched to this line. The generator
	 * adds each one in sorted order and recomputes toBeDeliveredAmount after each, so only the
	 * final sum counts. It can be negative, unlike the derived delivery amount.
	 */
	private int variationAmount;
	/**
	 * A raw list, created empty for each line like allDeliverySchemes. Its element type is not
	 * fixed here, so every caller must agree on it.
	 */
	private ArrayList workOrderLineIds = new ArrayList();
	private boolean noDepartmentBudget;
	private ReasonCode adjustmentReason;
	private String customCode;
	private String customDesc;
	/**
	 * A Double wrapper, so an unset price stays null rather than 0.0. Emblem lines take the
	 * emblem's sales price, and priceCOG stays unset on them.
	 */
	private Double price;
	private Double priceCOG;
	private String taxGroupCode;

	/**
	 * Used by both builders. All counters start at 0 and all references at null, except the two
	 * lists, which start empty.
	 */
	public PackingNoteLine() {
	}

	public PackingNoteLine(long id) {
		super(id);
	}

	public ArrayList getAllDeliverySchemes() {
		return allDeliverySchemes;
	}

	public void setAllDeliverySchemes(ArrayList allDeliverySchemes) {
		this.allDeliverySchemes = allDeliverySchemes;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public int getAutoReplacementQty() {
		return autoReplacementQty;
	}

	public void setAutoReplacementQty(int autoReplacementQty) {
		this.autoReplacementQty = autoReplacementQty;
	}

	public int getBundleQty() {
		return bundleQty;
	}

	public void setBundleQty(int bundleQty) {
		this.bundleQty = bundleQty;
	}

	public int getCleanLoadQty() {
		return cleanLoadQty;
	}

	public void setCleanLoadQty(int cleanLoadQty) {
		this.cleanLoadQty = cleanLoadQty;
	}

	public ReasonCode getCorrectionReasonCode() {
		return correctionReasonCode;
	}

	public void setCorrectionReasonCode(ReasonCode correctionReasonCode) {
		this.correctionReasonCode = correctionReasonCode;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public int getDeliveredAmount() {
		return deliveredAmount;
	}

	public void setDeliveredAmount(int deliveredAmount) {
		this.deliveredAmount = deliveredAmount;
	}

	public int getDeliveredCogQty() {
		return deliveredCogQty;
	}

	public void setDeliveredCogQty(int deliveredCogQty) {
		this.deliveredCogQty = deliveredCogQty;
	}

	public int getDeliveredExclExcessQty() {
		return deliveredExclExcessQty;
	}

	public void setDeliveredExclExcessQty(int deliveredExclExcessQty) {
		this.deliveredExclExcessQty = deliveredExclExcessQty;
	}

	public FinishingMethod getFinishingMethod() {
		return finishingMethod;
	}

	public void setFinishingMethod(FinishingMethod finishingMethod) {
		this.finishingMethod = finishingMethod;
	}

	public ReasonCode getFreeOfChargeReason() {
		return freeOfChargeReason;
	}

	public void setFreeOfChargeReason(ReasonCode freeOfChargeReason) {
		this.freeOfChargeReason = freeOfChargeReason;
	}

	public int getHeavySoilQty() {
		return heavySoilQty;
	}

	public void setHeavySoilQty(int heavySoilQty) {
		this.heavySoilQty = heavySoilQty;
	}

	public InvoiceHeader getInvoiceHeader() {
		return invoiceHeader;
	}

	public void setInvoiceHeader(InvoiceHeader invoiceHeader) {
		this.invoiceHeader = invoiceHeader;
	}

	public int getNoChargeActiveSeason() {
		return noChargeActiveSeason;
	}

	public void setNoChargeActiveSeason(int noChargeActiveSeason) {
		this.noChargeActiveSeason = noChargeActiveSeason;
	}

	public int getNoChargeFirstIssue() {
		return noChargeFirstIssue;
	}

	public void setNoChargeFirstIssue(int noChargeFirstIssue) {
		this.noChargeFirstIssue = noChargeFirstIssue;
	}

	public int getNoChargeFirstIssueCog() {
		return noChargeFirstIssueCog;
	}

	public void setNoChargeFirstIssueCog(int noChargeFirstIssueCog) {
		this.noChargeFirstIssueCog = noChargeFirstIssueCog;
	}

	public int getNoChargeGDDeliveryForPool() {
		return noChargeGDDeliveryForPool;
	}

	public void setNoChargeGDDeliveryForPool(int noChargeGDDeliveryForPool) {
		this.noChargeGDDeliveryForPool = noChargeGDDeliveryForPool;
	}

	public int getNoChargeGDDeliveryForPoolCOG() {
		return noChargeGDDeliveryForPoolCOG;
	}

	public void setNoChargeGDDeliveryForPoolCOG(int noChargeGDDeliveryForPoolCOG) {
		this.noChargeGDDeliveryForPoolCOG = noChargeGDDeliveryForPoolCOG;
	}

	public int getNoChargePrevRejected() {
		return noChargePrevRejected;
	}

	public void setNoChargePrevRejected(int noChargePrevRejected) {
		this.noChargePrevRejected = noChargePrevRejected;
	}

	public int getNoChargePrevShortage() {
		return noChargePrevShortage;
	}

	public void setNoChargePrevShortage(int noChargePrevShortage) {
		this.noChargePrevShortage = noChargePrevShortage;
	}

	public int getNoDeliveryAmount() {
		return noDeliveryAmount;
	}

	public void setNoDeliveryAmount(int noDeliveryAmount) {
		this.noDeliveryAmount = noDeliveryAmount;
	}

	public int getNoDeliveryAmountCOG() {
		return noDeliveryAmountCOG;
	}

	public void setNoDeliveryAmountCOG(int noDeliveryAmountCOG) {
		this.noDeliveryAmountCOG = noDeliveryAmountCOG;
	}

	public int getOrigin() {
		return origin;
	}

	public void setOrigin(int origin) {
		this.origin = origin;
	}

	public int getOutScanNoDelivery() {
		return outScanNoDelivery;
	}

	public void setOutScanNoDelivery(int outScanNoDelivery) {
		this.outScanNoDelivery = outScanNoDelivery;
	}

	public PackingNote getPackingNote() {
		return packingNote;
	}

	public void setPackingNote(PackingNote packingNote) {
		this.packingNote = packingNote;
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public ProductListPerCustomer getProductListPerCustomer() {
		return productListPerCustomer;
	}

	public void setProductListPerCustomer(ProductListPerCustomer productListPerCustomer) {
		this.productListPerCustomer = productListPerCustomer;
	}

	public int getQtyFreeCleanChange() {
		return qtyFreeCleanChange;
	}

	public void setQtyFreeCleanChange(int qtyFreeCleanChange) {
		this.qtyFreeCleanChange = qtyFreeCleanChange;
	}

	public int getQtySold() {
		return qtySold;
	}

	public void setQtySold(int qtySold) {
		this.qtySold = qtySold;
	}

	public int getReduceQuantity() {
		return reduceQuantity;
	}

	public void setReduceQuantity(int reduceQuantity) {
		this.reduceQuantity = reduceQuantity;
	}

	public int getReplacementQty() {
		return replacementQty;
	}

	public void setReplacementQty(int replacementQty) {
		this.replacementQty = replacementQty;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}

	public int getStandardAmount() {
		return standardAmount;
	}

	public void setStandardAmount(int standardAmount) {
		this.standardAmount = standardAmount;
	}

	public long getSubstituteProductID() {
		return substituteProductID;
	}

	public void setSubstituteProductID(long substituteProductID) {
		this.substituteProductID = substituteProductID;
	}

	public long getSubstituteSizeID() {
		return substituteSizeID;
	}

	public void setSubstituteSizeID(long substituteSizeID) {
		this.substituteSizeID = substituteSizeID;
	}

	public int getToBeDeliveredAmount() {
		return toBeDeliveredAmount;
	}

	public void setToBeDeliveredAmount(int toBeDeliveredAmount) {
		this.toBeDeliveredAmount = toBeDeliveredAmount;
	}

	public int getVariationAmount() {
		return variationAmount;
	}

	public void setVariationAmount(int variationAmount) {
		this.variationAmount = variationAmount;
	}

	public ArrayList getWorkOrderLineIds() {
		return workOrderLineIds;
	}

	public void setWorkOrderLineIds(ArrayList workOrderLineIds) {
		this.workOrderLineIds = workOrderLineIds;
	}

	public boolean isNoDepartmentBudget() {
		return noDepartmentBudget;
	}

	public void setNoDepartmentBudget(boolean noDepartmentBudget) {
		this.noDepartmentBudget = noDepartmentBudget;
	}

	public ReasonCode getAdjustmentReason() {
		return adjustmentReason;
	}

	public void setAdjustmentReason(ReasonCode adjustmentReason) {
		this.adjustmentReason = adjustmentReason;
	}

	public String getCustomCode() {
		return customCode;
	}

	public void setCustomCode(String customCode) {
		this.customCode = customCode;
	}

	public String getCustomDesc() {
		return customDesc;
	}

	public void setCustomDesc(String customDesc) {
		this.customDesc = customDesc;
	}

	public Double getPrice() {
		return price;
	}

	public void setPrice(Double price) {
		this.price = price;
	}

	public Double getPriceCOG() {
		return priceCOG;
	}

	public void setPriceCOG(Double priceCOG) {
		this.priceCOG = priceCOG;
	}

	public String getTaxGroupCode() {
		return taxGroupCode;
	}

	public void setTaxGroupCode(String taxGroupCode) {
		this.taxGroupCode = taxGroupCode;
	}

	private int putUpType;

	public int getPutUpType() {
		return putUpType;
	}

	public void setPutUpType(int putUpType) {
		this.putUpType = putUpType;
	}

	private int quantity;

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

}
